/*
 * Reuses the base adapter's behaviour but selects the hotcourse_listblock layout.
 */
package com.sylefen.manager.adapter;

import android.content.Context;

import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

/**
 * hotcourse_listblock布局的adapter
 * @ClassName: HotListBlockViewAdapter
 */
public class HotListBlockViewAdapter extends ListBlockViewHomePageAdapter {
	public HotListBlockViewAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);

		// Set after super returns, so it replaces any value the base constructor left in layoutID.
		layoutID = R.layout.hotcourse_listblock;
	}
	
	public HotListBlockViewAdapter(Context context, List<Map<String, String>> list,int paddingLeft) {
		super(context, list);

		layoutID = R.layout.hotcourse_listblock;
	}
}
