/*
 * Keeps a row's buttons in a plain list. The rows read this list only when they are built, so
 * items added after that are never drawn.
 */
package com.sylefen.manager.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown right of a list row when it is swiped left, in the order they were added;
 * a button's index here is the index the list's OnMenuItemClickListener receives.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
