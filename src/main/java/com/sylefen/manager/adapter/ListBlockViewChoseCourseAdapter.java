/*
 * Binds each map in listItems to a recycled row of a course list, filling titles, content, counts,
 * an optional thumbnail and a select button. getView inflates the row layout only when no view is
 * recycled and keeps the looked-up widgets in a ListItemView stored as the view's tag, then fills
 * them from the row map's keys. The fields radioButtonPos and selectedBtn hold the single chosen
 * row: MyClickListner sets them, GetCheckPos reads the position, and getView redraws each button
 * from it. Tapping a row opens NoteActivity with the row's fields as extras, unless the adapter's
 * context already is a NoteActivity.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.SetmoduleImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控件适配器
 */
public class ListBlockViewChoseCourseAdapter extends ListBlockViewAdapter {
    /**
     * Holds the widgets of the row most recently bound in getView; every call replaces it, so it
     * is not tied to any one row.
     */
    private ListItemView listItemView = null;// 自定义控件集合
    /**
     * Position of the row whose select button was last tapped; it stays -1 until the first tap,
     * and GetCheckPos returns it as it is.
     */
    private int radioButtonPos = -1;
    /**
     * Button last marked as selected, kept so the next tap can reset its background without
     * rebinding the list.
     */
    private ImageButton selectedBtn;

    /**
     * 实例化Adapter
     */
    public ListBlockViewChoseCourseAdapter(Context context, List<Map<String, String>> listItems) {
        super(context, listItems);
    }

    /**
     * 根据position绑定数据到控件，根据控件id绑定事件。
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When the list is empty nothing is bound and the given convertView, which may be null, is
        // returned unchanged.
        if (getCount() != 0) {
            // 自定义视图
            listItemView = new ListItemView();
            // Widgets are looked up only when a new row view is inflated; a recycled view brings
            // its widgets back through its tag, so findViewById runs once per view.
            if (convertView == null) {
                // 获取list_item布局文件的视图
                convertView = listContainer.inflate(R.layout.listblock_chose_course, null);

                // 获取控件对象
                listItemView.ModuleImg = (View) convertView.findViewById(R.id.module_img);
                listItemView.ModuleTitle = (TextView) convertView.findViewById(R.id.module_title);
                listItemView.MainTitle = (TextView) convertView.findViewById(R.id.maintitle);
                listItemView.SubTitle = (TextView) convertView.findViewById(R.id.subtitle);
                listItemView.Realtitle = (TextView) convertView.findViewById(R.id.realtitle);
                listItemView.Content = (TextView) convertView.findViewById(R.id.content);
                listItemView.ContentImg = (ImageView) convertView.findViewById(R.id.content_img);
                listItemView.book_comment_view = convertView.findViewById(R.id.book_comment_view);
                listItemView.book_comment = (TextView) convertView.findViewById(R.id.book_comment);
                listItemView.video_play_icon = (ImageView) convertView.findViewById(R.id.video_play_icon);
                listItemView.Time = (TextView) convertView.findViewById(R.id.time);

                listItemView.MoudleButton = (Button) convertView.findViewById(R.id.module_button);

                listItemView.NoteText = (TextView) convertView.findViewById(R.id.note);
                listItemView.FavoriteText = (TextView) convertView.findViewById(R.id.favorite);

                listItemView.line = (View) convertView.findViewById(R.id.listblock_line);
                listItemView.ModuleID = (TextView) convertView.findViewById(R.id.module_id);
                listItemView.Content_url = (TextView) convertView.findViewById(R.id.module_content_url);
                listItemView.ModuleContent_ID = (TextView) convertView.findViewById(R.id.module_content_ID);
                listItemView.ExtraImage = (TextView) convertView.findViewById(R.id.extra_img_url);
                listItemView.my_position = (TextView) convertView.findViewById(R.id.my_position);

                listItemView.showorhide = (ImageView) convertView.findViewById(R.id.showdetail_icon);

                listItemView.radioButton = (ImageButton) convertView.findViewById(R.id.selectButton);

                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                // A recycled view reuses the holder that setTag stored when the view was first
                // inflated.
                listItemView = (ListItemView) convertView.getTag();
            }

            // Rows with a "companyid" entry hide the module image with INVISIBLE, so it keeps its
            // space in the layout.
            if (listItems.get(position).get("companyid") != null) {
                listItemView.ModuleImg.setVisibility(View.INVISIBLE);
            }

            // 设置文字和图片
            listItemView.MoudleButton.setText(listItems.get(position).get("abilityTag"));

            listItemView.ModuleTitle.setText(listItems.get(position).get("moduleTag"));
            listItemView.MainTitle.setText(listItems.get(position).get("maintitle"));
            listItemView.SubTitle.setText(listItems.get(position).get("subtitle"));

            // The combined title is HTML: the main title in bold blue, then two tabs and the bold
            // subtitle, read back from the TextViews just filled. For maintitle "A" and subtitle
            // "B" it shows a blue bold "A" followed by a bold "B".
            String strs = "<font color= \"#0c79d2\"><b>" + listItemView.MainTitle.getText() + "</b></font>" + "\t\t<font size=\"12\"><b>"
                    + listItemView.SubTitle.getText() + "</b></font>";// 字符串形式的html标记
            listItemView.Realtitle.setText(Html.fromHtml(strs));

            // Empty content removes the text view with GONE; otherwise it is made visible again,
            // which matters when a recycled view was hidden for an earlier row.
            if (listItems.get(position).get("content").equals("")) {
                listItemView.Content.setVisibility(View.GONE);
            } else {
                listItemView.Content.setVisibility(View.VISIBLE);
                listItemView.Content.setText(listItems.get(position).get("content"));
            }

            listItemView.Time.setText(listItems.get(position).get("time"));

            // For note_count "4" this shows 评论(4).
            listItemView.NoteText.setText("评论(" + listItems.get(position).get("note_count") + ")");

            // Rows from the favorites list offer 取消收藏; all others show the count, so favo_count
            // "7" gives 收藏(7).
            if (listItems.get(position).get("from_favorite") != null && listItems.get(position).get("from_favorite").equals("yes")) {
                listItemView.FavoriteText.setText("取消收藏");
            } else {
                listItemView.FavoriteText.setText("收藏(" + listItems.get(position).get("favo_count") + ")");
            }

            // Ids and urls are copied into the row's own text views, so code holding only the view
            // can read them back.
            listItemView.ModuleID.setText(listItems.get(position).get("module_id"));
            listItemView.Content_url.setText(listItems.get(position).get("module_content_url"));
            listItemView.ModuleContent_ID.setText(listItems.get(position).get("module_content_ID"));
            listItemView.ExtraImage.setText(listItems.get(position).get("extraImgUrl"));

            // 记录position
            listItemView.my_position.setText(Integer.toString(position));

            int p = 15;
            int Lineplace = 10;
            int dp = DipToPixels(context, p);
            int place = DipToPixels(context, Lineplace);

            // 未展开详情时，内容最多显示三行
            if (listItems.get(position).get("showdetial") == null) {
                // Only rows without a "showdetial" key get the three-line cap; rows with that key
                // keep whatever limit the view already has.
                listItemView.Content.setMaxLines(3);
            }

            // 设置模块图标
            SetmoduleImage.setmoduleString(position, listItems, context, listItemView.ModuleTitle);

            // "图+文"的内容如果包含视频,就再显示一个播放标志。
            if (listItems.get(position).get("videourl") != null && !listItems.get(position).get("videourl").equals("")
                    && listItems.get(position).get("extraImgUrl") != null && !listItems.get(position).get("extraImgUrl").equals("")) {
                // The play icon needs both videourl and extraImgUrl to be non-null and non-empty,
                // so a video without a thumbnail shows no icon.
                listItemView.video_play_icon.setVisibility(View.VISIBLE);
            } else {
                listItemView.video_play_icon.setVisibility(View.GONE);
            }

            listItemView.ContentImg_url = (String) listItems.get(position).get("extraImgUrl");

            // 快速设置图片
            if (!"".equals(listItemView.ContentImg_url)) {
                // The placeholder goes in first, so a recycled view does not show the previous
                // row's picture while the new one loads. Only "" is tested, so a null URL also
                // takes this branch.
                listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
                ImageLoaderUtil.displayImage(listItemView.ContentImg_url, listItemView.ContentImg);
                listItemView.ContentImg.setVisibility(View.VISIBLE);
            } else {
                // An empty URL removes the image view with GONE.
                listItemView.ContentImg.setVisibility(View.GONE);
            }

            // 悦读慧和故事汇在展开详情时显示书评
            listItemView.book_comment_view.setVisibility(View.GONE);
            // The book comment is reset to GONE above for every row, then shown with the remarks
            // text only for 悦读慧 or 故事汇 rows that carry "showdetial", so recycled views never carry
            // it over.
            if (listItems.get(position).get("moduleTag").equals("悦读慧") || listItems.get(position).get("moduleTag").equals("故事汇")) {
                if (listItems.get(position).get("showdetial") != null) {
                    listItemView.book_comment_view.setVisibility(View.VISIBLE);
                    listItemView.book_comment.setText(listItems.get(position).get("remarks"));
                }
            }

            // Inside NoteActivity rows are made non-clickable and non-focusable, matching
            // CourseClickListner, which does nothing there. The exact class is compared, so a
            // subclass of NoteActivity does not match.
            if (context.getClass() == NoteActivity.class) {
                convertView.setClickable(false);
                convertView.setFocusable(false);
                convertView.setFocusableInTouchMode(false);
            }

            // The button's background is set from radioButtonPos on every bind, so the selected
            // mark follows the position rather than the recycled view.
            if (radioButtonPos == position) {
                listItemView.radioButton.setBackgroundResource(R.drawable.search_btn_select_f);
            } else {
                listItemView.radioButton.setBackgroundResource(R.drawable.search_btn_select);
            }
            // Each bind attaches new listeners that capture the current position, replacing those
            // a recycled view had for another row.
            listItemView.radioButton.setOnClickListener(new MyClickListner(position));
            convertView.setOnClickListener(new CourseClickListner(position));
        }
        return convertView;
    }

    /**
     * Marks the tapped row as the one selected row: it records the position, resets the previously
     * selected button and highlights the tapped one. Tapping row 2 and then row 5 leaves
     * radioButtonPos at 5 with only row 5's button highlighted.
     */
    class MyClickListner implements View.OnClickListener {

        private int position;

        public MyClickListner(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {

            radioButtonPos = position;
            // selectedBtn is null until the first tap, so there is nothing to reset then.
            if (selectedBtn != null)
                selectedBtn.setBackgroundResource(R.drawable.search_btn_select);
            v.setBackgroundResource(R.drawable.search_btn_select_f);
            // In the shown code this listener is attached only to radioButton, an ImageButton,
            // which is what the cast expects.
            selectedBtn = (ImageButton) v;
        }
    }

    /**
     * Returns the selected row position, or -1 when no button has been tapped.
     */
    public int GetCheckPos() {
        return radioButtonPos;
    }

    /**
     * Opens NoteActivity with the row's fields as string extras under the same key names as the
     * row map; a key missing from the map gives a null extra.
     */
    class CourseClickListner implements View.OnClickListener {

        private int position;

        public CourseClickListner(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // The exact class is compared, so taps inside NoteActivity itself start nothing.
            if (context.getClass() != NoteActivity.class) {
                Intent intent = new Intent(context, NoteActivity.class);
                // 传递首页对应模块对应课程的信息
                intent.putExtra("abilityTag", listItems.get(position).get("abilityTag"));
                intent.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
                intent.putExtra("maintitle", listItems.get(position).get("maintitle"));
                intent.putExtra("subtitle", listItems.get(position).get("subtitle"));
                intent.putExtra("content", listItems.get(position).get("content"));
                intent.putExtra("time", listItems.get(position).get("time"));
                intent.putExtra("note_count", listItems.get(position).get("note_count"));
                intent.putExtra("favo_count", listItems.get(position).get("favo_count"));
                intent.putExtra("betweennow", listItems.get(position).get("betweennow"));
                intent.putExtra("extraImgUrl", listItems.get(position).get("extraImgUrl"));
                intent.putExtra("module_id", listItems.get(position).get("module_id"));
                intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
                intent.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
                intent.putExtra("videourl", listItems.get(position).get("videourl"));
                intent.putExtra("remarks", listItems.get(position).get("remarks"));
                intent.putExtra("introduce", listItems.get(position).get("introduce"));
                intent.putExtra("resType", listItems.get(position).get("resType"));
                intent.putExtra("imgUrlArr", listItems.get(position).get("imgUrlArr"));
                intent.putExtra("wordUrl", listItems.get(position).get("wordUrl"));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Widgets looked up once per inflated row, plus the thumbnail URL of the row last bound into
     * them.
     */
    static class ListItemView { // 自定义控件集合
        public View ModuleImg;
        public TextView ModuleTitle;
        public TextView MainTitle;
        public TextView SubTitle;
        public TextView Realtitle;
        public TextView Content;
        public ImageView ContentImg;
        public View book_comment_view;
        public TextView book_comment;
        /**
         * The only non-widget field; getView sets it from extraImgUrl on every bind.
         */
        public String ContentImg_url;
        public ImageView video_play_icon;
        public TextView Time;
        public Button MoudleButton;

        public TextView NoteText;
        public TextView FavoriteText;
        public TextView Content_url;

        public View line;
        public TextView ModuleID;
        public TextView ModuleContent_ID;
        public TextView ExtraImage;
        public TextView my_position;
        public ImageView showorhide;

        public ImageButton radioButton;
    }

    /**
     * Toggles one row's content between its full height and a five-line cap and swaps the arrow
     * icon to match. isShow starts true, so the first tap expands; each listener keeps its own
     * state for the holder it was given.
     */
    class ShowOrHideOnClickListener implements View.OnClickListener {

        boolean isShow = true;

        ListItemView listItemView;

        ShowOrHideOnClickListener(ListItemView listItemView) {
            this.listItemView = listItemView;
        }

        @Override
        public void onClick(View v) {
            if (isShow) {
                listItemView.showorhide.setImageResource(R.drawable.hide_selector);
                // getLineCount gives the line count of the current text layout, so the cap becomes
                // exactly the full text.
                listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
                isShow = false;
            } else {
                listItemView.showorhide.setImageResource(R.drawable.show_selector);
                // The collapsed cap here is five lines, while getView caps unexpanded rows at
                // three.
                listItemView.Content.setMaxLines(5);
                isShow = true;
            }
        }

    }

    /**
     * Copies the row's fields into a new map under the key names passed to
     * CourseUtil.courseThumbImageClick; for example module_content_ID becomes courseId and
     * introduce becomes bookIntro.
     */
    class ImageClickListner implements View.OnClickListener {

        private int position;

        public ImageClickListner(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Map<String, String> itemMap = listItems.get(position);
            Map<String, String> dataMap = new HashMap<String, String>();

            dataMap.put("resType", itemMap.get("resType"));
            dataMap.put("courseId", itemMap.get("module_content_ID"));
            dataMap.put("coueseTitle", itemMap.get("maintitle"));
            dataMap.put("moduleTag", itemMap.get("moduleTag"));
            dataMap.put("moduleId", itemMap.get("module_id"));
            dataMap.put("videoUrl", itemMap.get("videourl"));
            dataMap.put("largeImageUrl", itemMap.get("maximageurl"));
            dataMap.put("imgUrlArr", itemMap.get("imgUrlArr"));
            dataMap.put("wordUrl", itemMap.get("wordUrl"));
            dataMap.put("bookIntro", itemMap.get("introduce"));
            CourseUtil.courseThumbImageClick(context, dataMap);
        }
    }
}
