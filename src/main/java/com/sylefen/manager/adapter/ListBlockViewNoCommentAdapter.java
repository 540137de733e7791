/*
 * Reuses the base list adapter unchanged except for the row layout, listblock_no_comment. Both
 * constructors pass context and items to the base and set that same layout.
 */
package com.sylefen.manager.adapter;

import android.content.Context;

import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

public class ListBlockViewNoCommentAdapter extends ListBlockViewAdapter {

	public ListBlockViewNoCommentAdapter(Context context, List<Map<String, String>> listItems) {
		super(context, listItems);
		layoutID = R.layout.listblock_no_comment;
	}

	/**
	 * @param state
	 *            无意义，区分构造参数
	 */
	public ListBlockViewNoCommentAdapter(Context context, List<Map<String, String>> listItems, int state) {
		super(context, listItems);
		layoutID = R.layout.listblock_no_comment;
	}
}
