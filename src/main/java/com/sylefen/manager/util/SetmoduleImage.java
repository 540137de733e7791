/*
 * Picks a background drawable for a View from a module tag and applies it with
 * setBackgroundResource. Each of the five static methods compares the tag with `equals` against
 * the same nine fixed tags, in the same order, and uses a default drawable when none matches.
 * Three methods draw from the module_* drawables and two from the bg_study_* drawables. Three
 * methods read the tag from the "moduleTag" key of a list entry and two take it directly. No state
 * is shared, so calls can come in any order.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.view.View;

import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

public class SetmoduleImage
{
    /**
     * Uses the tag as given, with no lookup. A null tag throws NullPointerException at the first
     * `equals` before any background is set. Matching is exact, so a tag with surrounding spaces
     * falls through to module_default.
     */
    public static void setModuleForDownLoadItem(String moduleTag, View v)
    {
        // The nine tags are all distinct, so the first match is the only match and the order of
        // the branches does not change the result.
        if (moduleTag.equals("漫画秀"))
        {
            v.setBackgroundResource(R.drawable.module_manhuaxiu);
        }
        else if (moduleTag.equals("百宝箱"))
        {
            v.setBackgroundResource(R.drawable.module_baibaoxiang);
        }
        else if (moduleTag.equals("映像馆"))
        {
            v.setBackgroundResource(R.drawable.module_yingxiangguan);
        }
        else if (moduleTag.equals("故事汇"))
        {
            v.setBackgroundResource(R.drawable.module_gushihui);
        }
        else if (moduleTag.equals("悦读慧"))
        {
            v.setBackgroundResource(R.drawable.module_yueduhui);
        }
        else if (moduleTag.equals("资讯台"))
        {
            v.setBackgroundResource(R.drawable.module_zixuntai);
        }
        else if (moduleTag.equals("公开课"))
        {
            v.setBackgroundResource(R.drawable.module_gongkaike);
        }
        else if (moduleTag.equals("企业课堂"))
        {
            v.setBackgroundResource(R.drawable.module_qiye);
        }
        else if (moduleTag.equals("校园资讯"))
        {
            v.setBackgroundResource(R.drawable.module_xiaoyuan);
        }
        else
        {
            // Reached for any tag outside the nine, including the empty string.
            v.setBackgroundResource(R.drawable.module_default);
        }
    }

    /**
     * Reads the tag from listItems.get(position) under the key "moduleTag" and turns the Object
     * value into a String with toString before matching against the module_* drawables.
     */
    public static void setmoduleforDownLoad(int position,
                                            List<Map<String, Object>> listItems, View v)
    {
        // Starts empty so that any failed lookup below still leaves a string that matches no tag
        // and selects module_default.
        String moduleTag = "";
        try
        {
            // An index out of range, a null map or a missing key (the null value then throws on
            // toString) all land in the empty catch, so moduleTag stays "" and the view always
            // gets some background.
            moduleTag = listItems.get(position).get("moduleTag").toString();
        }
        catch (Exception e)
        {
        }
        if (moduleTag.equals("漫画秀"))
        {
            v.setBackgroundResource(R.drawable.module_manhuaxiu);
        }
        else if (moduleTag.equals("百宝箱"))
        {
            v.setBackgroundResource(R.drawable.module_baibaoxiang);
        }
        else if (moduleTag.equals("映像馆"))
        {
            v.setBackgroundResource(R.drawable.module_yingxiangguan);
        }
        else if (moduleTag.equals("故事汇"))
        {
            v.setBackgroundResource(R.drawable.module_gushihui);
        }
        else if (moduleTag.equals("悦读慧"))
        {
            v.setBackgroundResource(R.drawable.module_yueduhui);
        }
        else if (moduleTag.equals("资讯台"))
        {
            v.setBackgroundResource(R.drawable.module_zixuntai);
        }
        else if (moduleTag.equals("公开课"))
        {
            v.setBackgroundResource(R.drawable.module_gongkaike);
        }
        else if (moduleTag.equals("企业课堂"))
        {
            v.setBackgroundResource(R.drawable.module_qiye);
        }
        else if (moduleTag.equals("校园资讯"))
        {
            v.setBackgroundResource(R.drawable.module_xiaoyuan);
        }
        else
        {
            v.setBackgroundResource(R.drawable.module_default);
        }
    }

    /**
     * Same lookup and module_* mapping as setmoduleforDownLoad, but the map values are already
     * Strings, so toString only guards the path where a missing key yields null.
     */
    public static void setmoduleforDownLoadDetail(int position,
                                                  List<Map<String, String>> listItems, View v)
    {
        String moduleTag = "";
        try
        {
            moduleTag = listItems.get(position).get("moduleTag").toString();
        }
        catch (Exception e)
        {
        }
        if (moduleTag.equals("漫画秀"))
        {
            v.setBackgroundResource(R.drawable.module_manhuaxiu);
        }
        else if (moduleTag.equals("百宝箱"))
        {
            v.setBackgroundResource(R.drawable.module_baibaoxiang);
        }
        else if (moduleTag.equals("映像馆"))
        {
            v.setBackgroundResource(R.drawable.module_yingxiangguan);
        }
        else if (moduleTag.equals("故事汇"))
        {
            v.setBackgroundResource(R.drawable.module_gushihui);
        }
        else if (moduleTag.equals("悦读慧"))
        {
            v.setBackgroundResource(R.drawable.module_yueduhui);
        }
        else if (moduleTag.equals("资讯台"))
        {
            v.setBackgroundResource(R.drawable.module_zixuntai);
        }
        else if (moduleTag.equals("公开课"))
        {
            v.setBackgroundResource(R.drawable.module_gongkaike);
        }
        else if (moduleTag.equals("企业课堂"))
        {
            v.setBackgroundResource(R.drawable.module_qiye);
        }
        else if (moduleTag.equals("校园资讯"))
        {
            v.setBackgroundResource(R.drawable.module_xiaoyuan);
        }
        else
        {
            v.setBackgroundResource(R.drawable.module_default);
        }
    }

    /**
     * Looks up the tag the same way as the list-based methods above, but maps it to the bg_study_*
     * drawables. A failed lookup therefore ends at bg_study_default.
     */
    public static void setmoduleString(int position,
                                       List<Map<String, String>> listItems, Context context, View v)
    {
        String moduleTag = "";
        try
        {
            moduleTag = listItems.get(position).get("moduleTag").toString();
        }
        catch (Exception e)
        {
        }
        if (moduleTag.equals("漫画秀"))
        {
            v.setBackgroundResource(R.drawable.bg_study_mhx);
        }
        else if (moduleTag.equals("百宝箱"))
        {
            v.setBackgroundResource(R.drawable.bg_study_bbx);
        }
        else if (moduleTag.equals("映像馆"))
        {
            v.setBackgroundResource(R.drawable.bg_study_yxg);
        }
        else if (moduleTag.equals("故事汇"))
        {
            v.setBackgroundResource(R.drawable.bg_study_gsh);
        }
        else if (moduleTag.equals("悦读慧"))
        {
            v.setBackgroundResource(R.drawable.bg_study_ydh);
        }
        else if (moduleTag.equals("资讯台"))
        {
            v.setBackgroundResource(R.drawable.bg_study_zxt);
        }
        else if (moduleTag.equals("公开课"))
        {
            v.setBackgroundResource(R.drawable.bg_study_gkk);
        }
        else if (moduleTag.equals("企业课堂"))
        {
            v.setBackgroundResource(R.drawable.bg_study_qy);
        }
        else if (moduleTag.equals("校园资讯"))
        {
            v.setBackgroundResource(R.drawable.bg_study_xy);
        }
        else
        {
            v.setBackgroundResource(R.drawable.bg_study_default);
        }
    }

    /**
     * Takes the tag directly and maps it to the bg_study_* drawables. A null tag is skipped
     * entirely, so the view keeps whatever background it already had, whereas
     * setModuleForDownLoadItem throws on null.
     */
    public static void setmodule(String moduleTag, Context context, View v)
    {
        if (moduleTag != null)
        {
            if (moduleTag.equals("漫画秀"))
            {
                v.setBackgroundResource(R.drawable.bg_study_mhx);
            }
            else if (moduleTag.equals("百宝箱"))
            {
                v.setBackgroundResource(R.drawable.bg_study_bbx);
            }
            else if (moduleTag.equals("映像馆"))
            {
                v.setBackgroundResource(R.drawable.bg_study_yxg);
            }
            else if (moduleTag.equals("故事汇"))
            {
                v.setBackgroundResource(R.drawable.bg_study_gsh);
            }
            else if (moduleTag.equals("悦读慧"))
            {
                v.setBackgroundResource(R.drawable.bg_study_ydh);
            }
            else if (moduleTag.equals("资讯台"))
            {
                v.setBackgroundResource(R.drawable.bg_study_zxt);
            }
            else if (moduleTag.equals("公开课"))
            {
                v.setBackgroundResource(R.drawable.bg_study_gkk);
            }
            else if (moduleTag.equals("企业课堂"))
            {
                v.setBackgroundResource(R.drawable.bg_study_qy);
            }
            else if (moduleTag.equals("校园资讯"))
            {
                v.setBackgroundResource(R.drawable.bg_study_xy);
            }
            else
            {
                // Applies only to a non-null tag that matches none of the nine.
                v.setBackgroundResource(R.drawable.bg_study_default);
            }
        }
    }
}
