/*
 * Binds a list of note rows, each a string map, into recycled row views and handles three taps per
 * row: the avatar opens the author's profile, the count upvotes the note, and the reply button
 * hands the reply target to NoteActivity. An upvote is applied locally first, bumping both the
 * view text and the map, and is then posted to the server with the note id; the response is
 * ignored. A static id list, shared by every instance of this adapter, blocks repeat upvotes until
 * the process ends. When a note is a reply, its prefix carries a clickable span that opens the
 * replied-to user's profile.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.GetDrawable;
import com.sylefen.manager.util.IfMatched;
import com.sylefen.manager.util.PopWindowOfAndOne;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ListViewAdapter
 * 
 */
public class NoteListViewAdapter extends BaseAdapter
{
    /**
     * Used both to inflate rows and to start activities; the reply handler also casts it to
     * NoteActivity.
     */
    private Context context;
    // 视图容器
    private LayoutInflater layoutInflater;
    private List<Map<String, String>> listItems;// 数据源

    // 判断当前UP过的回答的ID的集合
    private static List<Object> haveUPAnswerIdList = new ArrayList<Object>();

    // 心情热点接口
    private static final String GET_NOTE_HIT = "AddNoteHit.action";

    /**
     * Keeps the caller's list object itself, so later changes to that list reach getCount and
     * getView.
     */
    public NoteListViewAdapter(Context context, List<Map<String, String>> listItems)
    {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);// 创建视图容器并设置布局
        this.listItems = listItems;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows, so the list view never asks getView for a position.
        return listItems != null ? listItems.size() : 0;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 自定义视图
        ViewHolder listItemView = null;

        // 复用已有的视图
        if (convertView == null)
        {
            // A holder is built only when there is no view to recycle; storing it as the view's
            // tag lets recycled views skip the findViewById lookups.
            listItemView = new ViewHolder();
            // 获取布局文件的视图
            convertView = layoutInflater.inflate(R.layout.note_listview, parent, false);
            // 获取控件对象
            listItemView.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
            listItemView.tvMind = (TextView) convertView.findViewById(R.id.tv_mind);
            listItemView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            listItemView.tvUp = (TextView) convertView.findViewById(R.id.tv_up);
            listItemView.tvResponse = (TextView) convertView.findViewById(R.id.tv_response);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ViewHolder) convertView.getTag();
        }

        // Each row map must hold myCommentThisTimeFlag, and also noteType when content is
        // non-empty, because equals is called on those values directly. A flag of "1" paints the
        // row a highlight colour and anything else paints it white; both branches are needed
        // because a recycled view keeps the previous row's colour.
        final Map<String, String> item = listItems.get(position);
        if (item.get("myCommentThisTimeFlag").equals("1"))
            convertView.setBackgroundColor(Color.parseColor("#fcf2ca"));
        else
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        listItemView.tvName.setText(item.get("name"));
        // A missing or empty level hides the label; otherwise it shows "lv" plus the value, so "3"
        // gives "lv3".
        if (TextUtils.isEmpty(item.get("lvl")))
        {
            listItemView.tvLevel.setVisibility(View.GONE);
        }
        else
        {
            listItemView.tvLevel.setVisibility(View.VISIBLE);
            listItemView.tvLevel.setText("lv" + item.get("lvl"));
        }

        // Cleared first because the note text below is added with append; on a recycled view the
        // previous row's note would otherwise stay in front.
        listItemView.tvMind.setText("");
        if (!TextUtils.isEmpty(item.get("content")))
        {
            // noteType "1" marks a reply. For a prefix such as "回复@Ann:" (length 7), the span
            // covers indices 2 to 6, which is "@Ann" without the colon, and a click on it opens
            // the profile of comment_on_id.
            if (item.get("noteType").equals("1"))
            {
                String str = "回复@" + item.get("comment_on_name") + ":";
                SpannableStringBuilder ss = new SpannableStringBuilder(str);
                ss.setSpan(new MyURLSpan(item.get("comment_on_id")), 2, str.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                listItemView.tvMind.setText(ss);
            }

            // The note body goes through GetDrawable and is appended after any reply prefix.
            SpannableString sp = new SpannableString(item.get("content"));
            GetDrawable getDrawable = new GetDrawable();
            sp = getDrawable.getDrawable(context, sp);
            listItemView.tvMind.append(sp);
        }

        listItemView.tvTime.setText(item.get("time"));

        // 使用ImageLoader加载图片
        ImageLoaderUtil.displayImage(item.get("headurl"), listItemView.ivHead, R.drawable.head_small);
        // Captures this row's item map; listeners are replaced on every bind, so on a recycled
        // view the tap opens the profile of the row currently shown.
        listItemView.ivHead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // 进入用户个人中心
                intent.putExtra("userID", item.get("userid"));
                context.startActivity(intent);
            }
        });
        // up
        listItemView.tvUp.setText(item.get("hit"));

        // A final copy of the holder lets the anonymous listener reach the count view.
        final ViewHolder holder = listItemView;
        listItemView.tvUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An id already upvoted in this process only shows a toast; nothing is sent.
                if (haveUPAnswerIdList.contains(item.get("id")))
                {
                    ToastUtil.show(context, "已顶！");
                }
                else
                {
                    // The count is read from the view, not the map, and non-numeric text makes the
                    // tap do nothing and leaves the id unrecorded. For "12", both the view and the
                    // map become "13", so a later rebind keeps the new count. The id is then
                    // recorded and the hit request is posted.
                    String strUpNum = holder.tvUp.getText().toString();
                    if (IfMatched.isNumeric(strUpNum))
                    {
                        int upNum = Integer.valueOf(strUpNum);
                        upNum++;
                        holder.tvUp.setText(upNum + "");
                        item.put("hit", upNum + "");

                        haveUPAnswerIdList.add(item.get("id"));
                        noteNumberUp(item.get("id"));

                        // The PopWindowOfAndOne is anchored at the tapped count view.
                        PopWindowOfAndOne pao = new PopWindowOfAndOne(context);
                        pao.addAndOneView(v);
                    }
                }
            }
        });

        // 回复
        listItemView.tvResponse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Static fields on NoteActivity receive the reply target before the comment area
                // opens. The cast fails unless the context is a NoteActivity; that exception is
                // caught and ignored, so in that case the tap only sets those fields.
                NoteActivity.comment_on_id = item.get("comment_on_id");
                NoteActivity.comment_on_userid = item.get("userid");
                String str = "回复@" + item.get("name") + ":";
                try
                {
                    ((NoteActivity) context).showCommentArea(str);
                }
                catch (Exception e)
                {
                }
            }
        });

        return convertView;
    }

    static class ViewHolder
    {
        ImageView ivHead;
        TextView tvName;
        TextView tvLevel;
        TextView tvMind;
        TextView tvTime;
        TextView tvUp;
        TextView tvResponse;
    }

    /**
     * Posts the note id as "notes.id" to the hit endpoint through the shared HttpUtilsSingleton.
     * Both callbacks are empty, so success or failure leaves the already incremented local count
     * as it is.
     */
    public void noteNumberUp(String id)
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("notes.id", id);
        HttpUtilsSingleton.getInstance().post(GET_NOTE_HIT, params, new RequestCallbackEx<String>()
        {
            @Override
            public void onYes(ResponseInfo<String> responseInfo)
            {
            }

            @Override
            public void onFinish()
            {
            }
        });
    }

    /**
     * Clickable span holding a user id; a tap opens that user's profile unless the id equals the
     * signed-in user's id from UserInfo.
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
}
