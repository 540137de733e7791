/*
 * Uses the hot-list adapter unchanged except for the no-margin layout.
 */
package com.sylefen.manager.adapter;

import android.content.Context;

import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: HotListBlockViewNoMarginAdapter
*/
public class HotListBlockViewNoMarginAdapter extends HotListBlockViewAdapter
{

	public HotListBlockViewNoMarginAdapter(Context context, List<Map<String, String>> list, int paddingLeft) {
		super(context, list,paddingLeft);
		// Runs after the parent constructor has set hotcourse_listblock, so this later assignment
		// is the one that stays.
		layoutID = R.layout.hotcourse_listblock_no_margin;
	}

	
}
