/*
 * Supplies BaseAdapter's count, item and id methods from a list of maps and leaves getView to
 * subclasses; the item id is just the row position.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器的基类：保存上下文、数据和视图容器，子类只写 getView。
 * 数据不在 listItems 中的子类用无参构造并自己实现 getCount。
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context context;
	protected List<Map<String, Object>> listItems;
	protected LayoutInflater listContainer;

	/**
	 * Leaves every field null; getCount then gives 0 and getItem null unless a subclass fills
	 * listItems or overrides them.
	 */
	public MyBaseAdapter() {
	}

	public MyBaseAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position still throws from List.get when the list is set.
		return listItems != null ? listItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
