/*
 * Binds the rows of the user's own question list, like QAAdapter but with a badge for new answers.
 * Each row map gives the question, comment count, answer, answerer's head image and up count under
 * keys from Interface.QA_NEW_QUESTION_RESULT, plus a new-answer count under
 * QA_My_QUESTION_RESULT[15]. A row with a positive count gets a listener that first zeroes that
 * count, refreshes the list, lowers CheckNewMsg.newQACount and sends a broadcast. That listener
 * then opens QADetailActivity in the same way as the plain listener.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

public class QAAdapterMyQuestion extends MyBaseAdapter {
    
    private ListItemView listItemView = null;

    public QAAdapterMyQuestion(Context context, List<Map<String, Object>> listItems){
        super(context, listItems);
    }
    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        // No range check is made here, so position must be a valid index into listItems.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.weibo_forum_list_qa_my_question,null);
            listItemView.question = (TextView) convertView.findViewById(R.id.question);
            listItemView.answer_head_img = (ImageView) convertView.findViewById(R.id.answer_head_img);
            listItemView.answer = (TextView) convertView.findViewById(R.id.answer);
            listItemView.upNum = (TextView) convertView.findViewById(R.id.upNum);
            listItemView.answer_view = convertView.findViewById(R.id.answer_view);
            listItemView.noAnswerView = convertView.findViewById(R.id.noAnswerView);
            listItemView.newAnswer = (ImageView) convertView.findViewById(R.id.newAnswer);
            listItemView.commentNum = (TextView) convertView.findViewById(R.id.commentNum);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        // Unlike QAAdapter, the comment count is converted with toString, so a null value throws.
        // The up count below is cast to String, so it must be stored as a String.
        listItemView.commentNum.setText(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[15]).toString());
        listItemView.question.setText(StringUtil.getSpString(context,(String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[1])));
        
        // A row whose answer at index 13 is the empty string shows the no-answer view, and that
        // value must not be null. Both visibilities are set in each branch so that a recycled row
        // drops the previous row's state.
        if(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[13]).equals("")) {
            listItemView.answer_view.setVisibility(View.GONE);
            listItemView.noAnswerView.setVisibility(View.VISIBLE);
        } else {
            listItemView.answer_view.setVisibility(View.VISIBLE);
            listItemView.noAnswerView.setVisibility(View.GONE);
            
            ImageLoaderUtil.displayImage((String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[14]), 
                    listItemView.answer_head_img, R.drawable.head_small);
            listItemView.answer.setText(StringUtil.getSpString(context,(String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[13])));
            listItemView.upNum.setText((String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[12]));
        }
        
        //设置是否有新回答
        if((Integer)listItems.get(position).get(Interface.QA_My_QUESTION_RESULT[15]) > 0){
            // The new-answer count is cast to Integer, so it must be stored as an Integer. The
            // listener is replaced on every bind so that a recycled row never keeps the other
            // kind.
            listItemView.newAnswer.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new ClickUpdateQAActionssListener(position));//进入问题详情并更新该条记录信息
        }else{
            listItemView.newAnswer.setVisibility(View.GONE);
            convertView.setOnClickListener(new ClickListener(position));//进入问题详情
        }
        return convertView;
    }

    private class ListItemView { // 自定义控件集合
        public TextView question;
        public TextView answer;
        public TextView upNum;
        public TextView commentNum;
        public ImageView answer_head_img;
        public View answer_view;
        public View noAnswerView;
        public ImageView newAnswer;
    }
    
    class ClickListener implements View.OnClickListener{

        private int position;
        
        ClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, QADetailActivity.class);
            for(int i = 0; i < Interface.QA_NEW_QUESTION_RESULT.length; i++){
                intent.putExtra(Interface.QA_NEW_QUESTION_RESULT[i], String.valueOf(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[i])));
            }
            context.startActivity(intent);
            
        }
    }
    
    class ClickUpdateQAActionssListener implements View.OnClickListener{

        private int position;
        
        ClickUpdateQAActionssListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Storing the boxed int 0 keeps the value an Integer for the cast in getView.
            // notifyDataSetChanged then rebinds the row, which hides the badge and installs the
            // plain listener for later taps.
            listItems.get(position).put(Interface.QA_My_QUESTION_RESULT[15], 0);
            notifyDataSetChanged();
            // The shared new-answer counter drops by one for each cleared question. Receivers
            // registered for the action PACKAGE_NAME + ".QANewtActions" are then told that the
            // count changed.
            CheckNewMsg.newQACount--;
         Intent intent = new Intent();
         intent.setAction(ConstValue.PACKAGE_NAME + ".QANewtActions");
         context.sendBroadcast(intent);
            
            Intent intent11 = new Intent(context, QADetailActivity.class);
            // The extras are built after the count was zeroed, with the same keys and
            // String.valueOf, so they match what the plain listener sends.
            for(int i = 0; i < Interface.QA_NEW_QUESTION_RESULT.length; i++){
                intent11.putExtra(Interface.QA_NEW_QUESTION_RESULT[i], String.valueOf(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[i])));
            }
            context.startActivity(intent11);
            
        }
    }
}
