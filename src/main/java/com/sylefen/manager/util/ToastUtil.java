/*
 * Shows short-duration toasts through one static helper; the private constructor stops
 * instantiation.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
