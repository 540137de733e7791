/*
 * Supplied by the caller; with no creator set, every row's menu is empty.
 */
package com.sylefen.manager.view.swipemenulistview;

/**
 * Fills the menu of each list row; called once for every row view the list creates.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
