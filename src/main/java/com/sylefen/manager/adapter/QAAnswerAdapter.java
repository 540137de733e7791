/*
 * Binds each answer row on a question's detail screen and handles the taps inside it. getView
 * fills a new or recycled row from a map keyed by Interface.QA_ANSWER_RESULT: the author's name
 * and level or an anonymous label, the head image, content with drawables, the time, the up count,
 * a recommended mark and an optional embedded course list parsed from JSON. One ClickListener
 * class serves the up view, the reply button and the head image, and it chooses what to do by the
 * tapped view's id. Answer ids that were already upvoted are kept in a static list shared by every
 * instance.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CourseParseUtil;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.GetDrawable;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.IfMatched;
import com.sylefen.manager.util.PopWindowOfAndOne;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.HeadStaticEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QAAnswerAdapter extends MyBaseAdapter {

    /**
     * Static, so the list outlives any single adapter: an answer upvoted once stays blocked for
     * the rest of the process, even after the screen builds a new adapter. Entries are only ever
     * added.
     */
    private static List<Object> haveUPAnswerIdList = new ArrayList<Object>();
    private ListItemView listItemView = null;
    /**
     * The reply box the reply button writes into. It must be non-null whenever a reply button is
     * visible.
     */
    private HeadStaticEditText mind_edit;
    private FillHeadImg fillHeadImg;
    
    public QAAnswerAdapter(Context context, List<Map<String, Object>> listItems,
            HeadStaticEditText mind_edit){
        super(context, listItems);
        this.mind_edit = mind_edit;
        fillHeadImg = new FillHeadImg(context);
    }
    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.qa_answer_detail_list,null);
            listItemView.up = (TextView) convertView.findViewById(R.id.up);
            listItemView.up_view = convertView.findViewById(R.id.up_view);
            listItemView.tuijian = (ImageView) convertView.findViewById(R.id.tuijian);
            listItemView.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
            listItemView.user_level = (ImageView) convertView.findViewById(R.id.user_level);
            listItemView.user_level_icon = (ImageView) convertView.findViewById(R.id.user_level_icon);
            listItemView.user_name = (TextView) convertView.findViewById(R.id.user_name);
            listItemView.user_level_name = (TextView) convertView.findViewById(R.id.user_level_name);
            listItemView.content = (TextView) convertView.findViewById(R.id.content);
            listItemView.time = (TextView) convertView.findViewById(R.id.time);
            listItemView.listBlockView = (ListView)convertView.findViewById(R.id.listBlockView);
            listItemView.course_view = (View) convertView.findViewById(R.id.course_view);
            listItemView.comment = (Button) convertView.findViewById(R.id.comment);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        //回答头像地址
        try{
            // The cast fails for a non-String value, and the URL then falls back to the empty
            // string. Only anonymous rows use this URL.
            listItemView.head_img_url = (String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[4]);
        }catch(Exception e){
            listItemView.head_img_url = "";
        }

        //判断是否匿名
        if(listItems.get(position).get(Interface.QA_ANSWER_RESULT[14]).equals(1)){
            //设为匿名
            listItemView.user_name.setText("匿名");
            // The anonymity flag at index 14 is compared with the Integer 1, so a String "1"
            // counts as not anonymous. Anonymous rows hide the level views and the reply button,
            // and they drop the head click listener so that a recycled row cannot open a profile.
            listItemView.user_level.setVisibility(View.GONE);
            listItemView.user_level_icon.setVisibility(View.GONE);
            listItemView.user_level_name.setVisibility(View.GONE);
            //匿名回答不可回复
            listItemView.comment.setVisibility(View.GONE);
            
            //匿名不能查看用户主页
            listItemView.user_head_img.setOnClickListener(null);
            // The anonymous head image comes from the index 4 URL through FillHeadImg, not from
            // the "headurl" key used for named authors.
            fillHeadImg.FillOtherHeadImgNoClick(listItemView.user_head_img, listItemView.head_img_url);
            
        }else{
            listItemView.user_level.setVisibility(View.VISIBLE);
            listItemView.user_level_icon.setVisibility(View.GONE);
            listItemView.user_level_name.setVisibility(View.VISIBLE);
            listItemView.comment.setVisibility(View.VISIBLE);//可以回复
            
            //非匿名，显示内容
            listItemView.user_name.setText((String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[2]));
            listItemView.user_level_name.setText((String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[8]));
            
            //设置用户等级和徽章图片
            String str = (String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[9]);
            // The level text at index 9 is applied only when it is numeric. If it is not numeric,
            // or the level is outside 1 to 18, the level backgrounds keep whatever the recycled
            // view last showed.
            if(IfMatched.isNumeric(str)){
                int lvl = Integer.valueOf(str);
                SetUserLevelIcon(lvl, listItemView.user_level, listItemView.user_level_icon);
            }
            
            // Named authors' head images are read from the "headurl" key, with head_small as the
            // placeholder, and the image then gets a listener that opens the profile.
            ImageLoaderUtil.displayImage((String) listItems.get(position).get("headurl"), 
                listItemView.user_head_img, R.drawable.head_small);
                
            //加onClick监听
            listItemView.user_head_img.setOnClickListener(new ClickListener(position));

        }
        
        
        // Index 13 holds course JSON. An empty string hides the block; otherwise a new list and a
        // new HotListBlockViewNoMarginAdapter are built on every bind.
        if(listItems.get(position).get(Interface.QA_ANSWER_RESULT[13]).equals("")) {
            listItemView.course_view.setVisibility(View.GONE);
        } else {
            listItemView.course_view.setVisibility(View.VISIBLE);
            
            List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
            // The return value is not used; listMap, as filled by jsonToList, backs the nested
            // list.
            CourseParseUtil.jsonToList(listItems.get(position).get(Interface.QA_ANSWER_RESULT[13]).toString(), listMap);
            
            HotListBlockViewNoMarginAdapter adapter = new HotListBlockViewNoMarginAdapter(context, listMap, -1);
            listItemView.listBlockView.setAdapter(adapter);
        }
        
        // The recommended mark shows for any value at index 12 other than the String "0", and that
        // value must not be null.
        if (listItems.get(position).get(Interface.QA_ANSWER_RESULT[12]).equals("0")) {
            listItemView.tuijian.setVisibility(View.GONE);
        } else {
            listItemView.tuijian.setVisibility(View.VISIBLE);
        }
        
        //内容
        String mind = (String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[0]);
        // Null content leaves the TextView unchanged, so a recycled row keeps the previous
        // answer's text.
        if (mind != null) {
            SpannableString sp = new SpannableString(mind);
            GetDrawable getDrawable = new GetDrawable();
            sp = getDrawable.getDrawable(context, sp);
            listItemView.content.setText(sp);
        }
        
        //时间
        listItemView.time.setText((String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[3]));
        
        String upNum = (String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[11]);
        // A non-numeric up count leaves the old text in place. The click handler later reads this
        // same text, so the up view only counts when it shows a number.
        if(IfMatched.isNumeric(upNum)){
            listItemView.up.setText(upNum);
        }
        //顶 
        listItemView.up_view.setOnClickListener(new ClickListener(position));
        
        // A fresh listener per bind keeps the position current for recycled rows, and onClick
        // tells the three targets apart by view id.
        listItemView.comment.setOnClickListener(new ClickListener(position));
        
        // The row itself is neither clickable nor focusable, so only the up, reply and head views
        // respond to taps.
        convertView.setClickable(false);
        convertView.setFocusable(false);
        return convertView;
    }

    private class ListItemView { // 自定义控件集合
        public TextView up;
        public View up_view;
        public ImageView tuijian;
        public ImageView user_head_img;
        public ImageView user_level;
        public ImageView user_level_icon;
        public TextView user_name;
        public TextView user_level_name;
        public TextView content;
        public TextView time;
        public ListView listBlockView;
        public View course_view;
        public Button comment;
        public String head_img_url;
    }
    
    class ClickListener implements View.OnClickListener{
        private int position;
        /**
         * This value is recomputed from haveUPAnswerIdList on every up tap, so its previous value
         * never matters.
         */
        private boolean isUp = false;
        
        ClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if(vid == R.id.up_view){
                //判断是否已顶
                if(haveUPAnswerIdList.contains(listItems.get(position).get(Interface.QA_ANSWER_RESULT[1])))
                    isUp = true;
                else
                    isUp = false;
                
                // The answer id at index 1 is the key. For example, a count text of "7" becomes 8
                // on screen and "8" in the row map, so a rebind keeps the new count. The id is
                // recorded, so a second tap shows the already-upvoted toast.
                if(!isUp){
                    // findViewById is called on the tapped up view, so the count TextView must sit
                    // inside it, and its text must be a String for the cast.
                    TextView upNumView = (TextView)v.findViewById(R.id.up);
                    String num = (String)upNumView.getText();
                    if(IfMatched.isNumeric(num)){
                        int i_num = Integer.valueOf(num);
                        ++i_num;
                        upNumView.setText(Integer.toString(i_num));
                        
                        //增加点赞 后台服务器
                        listItems.get(position).put(Interface.QA_ANSWER_RESULT[11], Integer.toString(i_num));
                        haveUPAnswerIdList.add(listItems.get(position).get(Interface.QA_ANSWER_RESULT[1]));
                        HttpGetData data = new HttpGetData(context, null);
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair(Interface.QA_UP_PARAM[0],  (String) listItems.get(position).get(Interface.QA_ANSWER_RESULT[1])));
                        // The server request carries only the answer id under QA_UP_PARAM[0], sent
                        // after the local count and the id list have already been updated.
                        data.UpData(list, "AddCommentHit.action", 0);
                        
                        //显示点赞动画
                        PopWindowOfAndOne pao = new PopWindowOfAndOne(context);
                        pao.addAndOneView(v);
                    }
                }else{
                    ToastUtil.show(context, "已顶！");
                }                   
                
            }else if(vid == R.id.comment){
                //回复
                mind_edit.requestFocus();//EditText获取焦点
                // The prefix comes from the row's "Name" key. For the name abc it is "回复@abc:",
                // seven characters, so setSelection puts the cursor at 7, right after the prefix.
                // clearHead runs before setText, and setHead then receives the same prefix.
                String str = "回复@"+listItems.get(position).get("Name")+":";
                mind_edit.clearHead();
                mind_edit.setText(str);
                mind_edit.setSelection(str.length());
                mind_edit.setHead(str);
                
                //自动弹出输入法
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard and keeps it up until the user closes it
                // explicitly.
                imm.showSoftInput(mind_edit, InputMethodManager.SHOW_FORCED);  
            }else if(vid == R.id.user_head_img){
                // Tapping one's own head image does nothing. The author id at index 6 is compared
                // with UserInfo.getUserId() by equals, so both must be the same type to match.
                // That id is passed on as the userID extra.
                if(!listItems.get(position).get(Interface.QA_ANSWER_RESULT[6]).equals(UserInfo.getUserId())){
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userID", (String)listItems.get(position).get(Interface.QA_ANSWER_RESULT[6]));
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Maps a level from 1 to 18 to its badge lvN, and to a medal shared by each run of three
     * levels, numbered (level + 2) / 3 in integer division. For level 8 that gives lv8 and (8 + 2)
     * / 3 = 3, so medal_03. Any other level matches no case and changes nothing.
     */
    private void SetUserLevelIcon(int level, ImageView user_level, ImageView user_level_icon) {
        
        switch(level){
        case 1:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv1);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_01);
            break;
        case 2:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv2);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_01);
            break;
        case 3:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv3);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_01);
            break;
        case 4:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv4);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_02);
            break;
        case 5:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv5);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_02);
            break;
        case 6:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv6);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_02);
            break;
        case 7:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv7);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_03);
            break;
        case 8:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv8);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_03);
            break;
        case 9:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv9);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_03);
            break;
        case 10:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv10);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_04);
            break;
        case 11:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv11);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_04);
            break;
        case 12:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv12);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_04);
            break;
        case 13:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv13);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_05);
            break;
        case 14:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv14);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_05);
            break;
        case 15:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv15);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_05);
            break;
        case 16:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv16);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_06);
            break;
        case 17:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv17);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_06);
            break;
        case 18:
            user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv18);
            user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_06);
            break;
        }
    }

}
