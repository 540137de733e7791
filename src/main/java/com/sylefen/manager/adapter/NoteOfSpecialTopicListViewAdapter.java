/*
 * Builds rows of a topic's note list, each from a string map, inflating a fresh view for every
 * position so that no state carries over between rows. Depending on the adapter's state string and
 * each row's type, avatar badges mark hosts and winners, and long notes start collapsed to five
 * lines behind a fold button. One click listener class dispatches on the clicked view's id: the
 * fold button expands or collapses that row's text, and the avatar opens the poster's profile.
 * Because listItemView and noteDetailListItemView are reassigned on each getView call, the
 * handler, setInvisible and the unfold_image branch act on whichever row was bound last.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.GetDrawable;

import java.util.List;
import java.util.Map;

public class NoteOfSpecialTopicListViewAdapter extends BaseAdapter
{
    /**
     * This is the same list object the caller passed in, so clear empties the caller's list in
     * place.
     */
    private List<Map<String, String>> listItems;
    private LayoutInflater listContainer; // 视图容器

    private Context context;
    /**
     * Holds only the controls of the most recently bound row, since getView replaces it on each
     * call.
     */
    private ListItemView listItemView = null;
    private NoteDetailListItemView noteDetailListItemView = null;
    /**
     * Fold state of the detail header's unfold image; each comment button keeps its own state in
     * its tag.
     */
    private boolean unfold = true;
    /**
     * A value of "0" skips all badge handling in getView; any other value shows the host or winner
     * badge according to each row's type.
     */
    private String state;
    private List<Map<String, String>> listItems2;
    private BitmapDrawable content_bg;
    int favo_position;

    // 创建Handler并重写handleMessage方法，在该方法内更新图片
    private Handler handler = new Handler()
    {
        // On a message with what == 1, sets content_bg as the avatar background of listItemView,
        // which is the last row bound and not necessarily the row that caused the message.
        // Messages with any other code are ignored.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                // 设置头像背景
                listItemView.pic.setBackgroundDrawable(content_bg);
            }
        }
    };

    /**
     * state must be non-null, because getView calls equals on it for every row.
     */
    public NoteOfSpecialTopicListViewAdapter(Context context, List<Map<String, String>> listItems, String state)
    {
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.listItems = listItems;
        this.context = context;
        this.state = state;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows, so getView is never asked for a position.
        return (listItems != null) ? listItems.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Empties the caller's list in place, since the adapter holds that same object. Nothing is
     * redrawn here; the list view shows the change on its next data refresh.
     */
    public void clear()
    {
        if (null != listItems)
        {
            listItems.clear();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is always replaced by a new inflation, so the row carries no earlier row's
        // text, fold tag or listeners; this is why mind can be filled with append without being
        // cleared first.
        listItemView = new ListItemView();// 自定义视图
        noteDetailListItemView = new NoteDetailListItemView();
        convertView = listContainer.inflate(R.layout.note_of_special_topic_listview, null); // 获取布局文件的视图
        listItemView.pic = (ImageView) convertView.findViewById(R.id.pic); // 头像
        listItemView.mark = (ImageView) convertView.findViewById(R.id.mark); // 头像角标
        listItemView.mark_winner_and_host = (ImageView) convertView.findViewById(R.id.mark_winner_and_host); // 获奖者和主持人角标
        listItemView.comment = (ImageView) convertView.findViewById(R.id.comment); // 折叠/展开按钮
        listItemView.name = (TextView) convertView.findViewById(R.id.name); // 名字
        listItemView.mind = (TextView) convertView.findViewById(R.id.mind);
        listItemView.time = (TextView) convertView.findViewById(R.id.time);
        listItemView.my_position = (TextView) convertView.findViewById(R.id.my_position);
        // Rows start collapsed to five lines; the fold listener switches between 5 and 200.
        listItemView.mind.setMaxLines(5);

        // When state is not "0", the row's type must be non-null. Type "2" shows the host badges,
        // "1" shows the winner badges, and "0" hides the second badge; any other type leaves it
        // visible with the layout's own background.
        ImageLoaderUtil.displayImage(listItems.get(position).get("headurl"), listItemView.pic, R.drawable.head_small);
        String type = listItems.get(position).get("type");
        if (!state.equals("0"))
        {
            listItemView.mark_winner_and_host.setVisibility(View.VISIBLE);
            if (type.equals("2"))
            {
                listItemView.mark.setBackgroundResource(R.drawable.icon_host); // 头像角标
                listItemView.mark_winner_and_host.setBackgroundResource(R.drawable.icon_host02);
            }
            else if (type.equals("1"))
            {
                listItemView.mark.setBackgroundResource(R.drawable.icon_winner); // 头像角标
                listItemView.mark_winner_and_host.setBackgroundResource(R.drawable.icon_winner02);
            }
            else if (type.equals("0"))
            {
                listItemView.mark_winner_and_host.setVisibility(View.GONE);
            }
        }
        listItemView.name.setText((String) listItems.get(position).get("name"));
        if (listItems.get(position).get("content") != null)
        {
            String mindcontent = listItems.get(position).get("content");
            // Notes shorter than 85 characters hide the fold button, so 84 characters hide it and
            // 85 keep it. INVISIBLE keeps the button's space in the layout, unlike GONE.
            if (mindcontent.length() < 85)
            {
                listItemView.comment.setVisibility(View.INVISIBLE);
            }
            // The content passes through GetDrawable before being appended.
            SpannableString sp = new SpannableString(listItems.get(position).get("content"));
            GetDrawable getDrawable = new GetDrawable();
            sp = getDrawable.getDrawable(context, sp);
            listItemView.mind.append(sp);
        }
        listItemView.mind.setClickable(true);
        listItemView.mind.setFocusable(true);
        listItemView.time.setText((String) listItems.get(position).get("time"));
        listItemView.head_img_url = listItems.get(position).get("headurl");
        // Only the exact empty string takes the default-avatar branch; a null url also goes to
        // FillHeadImg.
        if (!"".equals(listItemView.head_img_url))
        {
            FillHeadImg fillHeadImg = new FillHeadImg(context);
            fillHeadImg.FillOtherHeadImg2(listItemView.pic, listItemView.head_img_url, listItems.get(position).get("userid"));
        }
        else
        {
            listItemView.pic.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_small));
        }
        // Stores the row's position as text in the my_position view.
        listItemView.my_position.setText(Integer.toString(position));

        // 折叠/展开
        listItemView.comment.setOnClickListener(new MyClickListner(position));
        // 进入用户个人中心
        listItemView.pic.setOnClickListener(new MyClickListner(position));

        convertView.setTag(listItemView);

        return convertView;
    }

    /**
     * Handles clicks for one row by the clicked view's id. Its lookups climb from the clicked view
     * to its parent, grandparent and great-grandparent, so they depend on the row layout's
     * nesting. The fold button's grandparent must contain mind, and the great-grandparent of
     * unfold_image must contain both unfold_image and content.
     */
    class MyClickListner implements View.OnClickListener
    {
        private int position;

        public MyClickListner(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            View v1 = (View) v.getParent();
            View v2 = (View) v1.getParent();
            View v3 = (View) v2.getParent();
            int id = v.getId(); // 获取按钮信息
            switch (id)
            {
                case R.id.comment:
                    // 变化
                    if (!Boolean.TRUE.equals(v.getTag(R.id.comment)))
                    {
                        v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_unfold02));
                        unfold = false;
                        v.setTag(R.id.comment, Boolean.TRUE);
                        TextView mind = (TextView) v2.findViewById(R.id.mind);
                        mind.setMaxLines(200);
                    }
                    else
                    {
                        v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_unfold02_f));
                        unfold = true;
                        v.setTag(R.id.comment, Boolean.FALSE);
                        TextView mind = (TextView) v2.findViewById(R.id.mind);
                        mind.setMaxLines(5);
                    }
                    break;
                case R.id.pic:
                    // Tapping your own avatar does nothing; any other userid opens that user's
                    // profile. The row's userid must be non-null.
                    if (!listItems.get(position).get("userid").equals(UserInfo.getUserId()))
                    {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        // 进入用户个人中心
                        intent.putExtra("userID", listItems.get(position).get("userid"));
                        context.startActivity(intent);
                    }
                    break;
                case R.id.unfold_image:
                    // Uses the adapter-wide unfold flag rather than a per-view tag. When the flag
                    // is true, content expands to 200 lines with btn_unfold_f; when false, it
                    // collapses to 5 lines with btn_unfold. The views found are stored in
                    // noteDetailListItemView, replacing those of earlier clicks.
                    noteDetailListItemView.unfold_image = (ImageView) v3.findViewById(R.id.unfold_image);
                    noteDetailListItemView.content = (TextView) v3.findViewById(R.id.content);
                    Drawable d = context.getResources().getDrawable(R.drawable.btn_unfold_f);
                    // 变化
                    if (unfold == true)
                    {
                        noteDetailListItemView.unfold_image.setBackgroundDrawable(d);
                        unfold = false;
                        noteDetailListItemView.content.setMaxLines(200);
                    }
                    else
                    {
                        noteDetailListItemView.unfold_image.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.btn_unfold));
                        unfold = true;
                        noteDetailListItemView.content.setMaxLines(5);
                    }
                    break;
            }

        }

    }

    /**
     * Finds mind in v's parent and stores it in the shared listItemView. It then hides the fold
     * button of the last row bound by getView when that text has fewer than 6 lines.
     */
    public void setInvisible(View v)
    {
        View v1 = (View) v.getParent();
        listItemView.mind = (TextView) v1.findViewById(R.id.mind);
        if (listItemView.mind.getLineCount() < 6)
        {
            listItemView.comment.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts dip to pixels by the screen density, adding 0.5 so that the int cast rounds to the
     * nearest value. For example, density 1.5 and 15 dip give 22.5 + 0.5 = 23.0, which is 23 px.
     */
    public int DipToPixels(Context context, int dip)
    {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        final float valueDips = dip;
        final int valuePixels = (int) (valueDips * SCALE + 0.5f);
        return valuePixels;
    }

    private class ListItemView
    { // 自定义控件集合
        public TextView time;
        public ImageView comment;
        public ImageView pic;
        // 头像角标
        public ImageView mark;
        // 获奖者和主持人角标
        public ImageView mark_winner_and_host;
        public TextView mind;
        public TextView name;
        public TextView my_position;
        public String head_img_url;
    }

    /**
     * Holder for a detail header's controls; the unfold_image click branch fills its unfold_image
     * and content.
     */
    public class NoteDetailListItemView
    { // 自定义控件集合
        public TextView realtitle;
        public TextView time;
        public ImageView unfold_image;
        public TextView content;
        public View line;
    }

    /**
     * Clickable span holding a user id; a click opens that user's profile unless the id is the
     * signed-in user's.
     */
    public class MyURLSpan extends ClickableSpan
    {

        private String userid;

        public MyURLSpan(String url)
        {
            this.userid = url;
        }

        @Override
        public void onClick(View widget)
        {
            if (!userid.equals(UserInfo.getUserId()))
            {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // 进入用户个人中心
                intent.putExtra("userID", userid);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Sends the REFRESH_FAVORITE broadcast, with needfresh set to "yes", through the adapter's
     * context.
     */
    private void SendRefreshFavoriteMsg()
    {
        Intent mIntent = new Intent("REFRESH_FAVORITE");
        mIntent.putExtra("needfresh", "yes");
        // 发送广播
        context.sendBroadcast(mIntent);
    }

}
