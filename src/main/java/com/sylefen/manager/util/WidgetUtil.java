/*
 * Marks an empty EditText by setting its hint to a fixed message and playing the anim_right_left
 * animation, which is loaded through ContextUtil.getInstance().
 */
package com.sylefen.manager.util;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.sylefen.manager.activity.R;

public class WidgetUtil
{

    public static void alertNotNull(EditText widget)
    {
        Animation anim = AnimationUtils.loadAnimation(ContextUtil.getInstance(), R.anim.anim_right_left);
        widget.setHint("不能为空");
        widget.startAnimation(anim);

    }

}
