/*
 * One-method callback interface whose implementers receive an int through OnViewChange.
 */
package com.sylefen.manager.listener;

public interface OnViewChangeListener {
    void OnViewChange(int view);
}
