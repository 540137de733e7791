/*
 * Binds each question row of a Q&A list. A row with an answer shows the question, the comment
 * count, the answer text, the answerer's head image and the up count; a row without one shows a
 * placeholder view instead. Every value is read from a row map in the inherited listItems by a key
 * from Interface.QA_NEW_QUESTION_RESULT. Tapping a row opens QADetailActivity, with each of those
 * keys copied into the Intent as a string extra.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class QAAdapter extends MyBaseAdapter {
    
    /**
     * Holds the views of the row being bound. It is reassigned on every getView call, so it refers
     * to the current row only while that call runs.
     */
    private ListItemView listItemView = null;
    
    public QAAdapter(Context context, List<Map<String, Object>> listItems){
        super(context, listItems);
    }
    
    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        
        // Only a position from 0 to getCount() - 1 is bound; for any other position the passed
        // convertView, even a null one, is returned unchanged.
        if (getCount() != 0
                && position <= getCount() - 1) {

            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.weibo_forum_list_qa,null);
                listItemView.question = (TextView) convertView.findViewById(R.id.question);
                listItemView.answer_head_img = (ImageView) convertView.findViewById(R.id.answer_head_img);
                listItemView.answer = (TextView) convertView.findViewById(R.id.answer);
                listItemView.upNum = (TextView) convertView.findViewById(R.id.upNum);
                listItemView.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
                listItemView.answer_view = convertView.findViewById(R.id.answer_view);
                listItemView.noAnswerView = convertView.findViewById(R.id.noAnswerView);

                // The holder is kept in the tag so that a recycled row takes the else branch and
                // skips the findViewById lookups.
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            
            listItemView.question.setText(StringUtil.getSpString(context,(String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[1])));
            
            if (getCount() != 0
                    && position <= getCount() - 1) {
                // String.valueOf turns a missing count into the text "null" instead of throwing.
                listItemView.commentNum.setText(String.valueOf(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[15])));
                
                // An empty answer string at index 13 means the question is unanswered, and that
                // value must not be null because equals is called on it. Both visibilities are set
                // in each branch because a recycled row may still show the previous row's state.
                if(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[13]).equals("")) {
                    listItemView.answer_view.setVisibility(View.GONE);
                    listItemView.noAnswerView.setVisibility(View.VISIBLE);
                } else {
                    listItemView.answer_view.setVisibility(View.VISIBLE);
                    listItemView.noAnswerView.setVisibility(View.GONE);
                    
                    // Index 14 is the head image of the one who answered, as in the my-question
                    // adapter.
                    ImageLoaderUtil.displayImage((String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[14]), 
                            listItemView.answer_head_img, R.drawable.head_small);
                    listItemView.answer.setText(StringUtil.getSpString(context,(String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[13])));
                    listItemView.upNum.setText(String.valueOf(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[12])));
                }
                
                // A new listener is set on every bind, so a recycled row opens the detail for its
                // current position rather than the one it was first built for.
                convertView.setOnClickListener(new ClickListener(position));
            } else {
                ToastUtil.show(context, "!!!!!!!!!!");
            }

        }
        return convertView;
    }

    private class ListItemView { // 自定义控件集合
        public TextView question;
        public TextView answer;
        public TextView  commentNum;
        public ImageView answer_head_img;
        public TextView upNum;
        public View answer_view;
        public View noAnswerView;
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
                // "" + value turns an absent key into the text "null", so the detail screen
                // receives that string for such keys.
                intent.putExtra(Interface.QA_NEW_QUESTION_RESULT[i], "" + listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[i]));
            }
            context.startActivity(intent);
        }
    }

}
