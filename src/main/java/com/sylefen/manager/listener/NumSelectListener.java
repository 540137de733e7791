/*
 * One-method callback interface whose implementers receive a String through
 * NumSelectOnClickListener.
 */
package com.sylefen.manager.listener;

public interface NumSelectListener {
    void NumSelectOnClickListener(String num);
}
