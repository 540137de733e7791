/*
 * One-method callback interface whose implementers receive an int through pickphotoListener.
 */
package com.sylefen.manager.listener;

public interface PickPhotoListener {
    void pickphotoListener(int i);
}
