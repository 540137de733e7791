package com.sylefen.module.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.GetDrawable;
import com.sylefen.module.task.entity.TaskComment;

import java.util.List;

public class TaskCommentAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<TaskComment> commentList;

	public TaskCommentAdapter(Context context, List<TaskComment> commentList) {
		this.context = context;
		this.commentList = commentList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList == null || position >= commentList.size() ? null : commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_discuss_comment_item, parent, false);
			viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_user_head);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.tvUserLevel = (TextView) convertView.findViewById(R.id.tv_user_level);
			viewHolder.tvCommentTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
			viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.btnExpand = (Button) convertView.findViewById(R.id.btn_expand);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is dropped and the row is returned as it stands, possibly
		// still showing a recycled comment.
		try {
			final TaskComment taskComment = commentList.get(position);
			ImageLoaderUtil.displayImage(taskComment.getUserAvatar(), viewHolder.ivUserHead, R.drawable.head_small);
			viewHolder.ivUserHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Parses the current user's id on every click; an unparsable id throws here,
					// outside the try in getView. Tapping your own avatar does nothing.
					if (taskComment.getUserId() != Integer.parseInt(UserInfo.getUserId())) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("userID", taskComment.getUserId() + "");
						context.startActivity(intent);
					}
				}
			});

			// 最多显示1000行即全部显示
			viewHolder.tvComment.setMaxLines(1000);
			viewHolder.tvUserName.setText(taskComment.getUserName());
			viewHolder.tvUserLevel.setText("lv" + taskComment.getPointLevel());
			viewHolder.tvCommentTime.setText(taskComment.getCreateTime());
			
			SpannableString sp = new SpannableString(taskComment.getContent());
			GetDrawable face = new GetDrawable();
			sp = face.getDrawable(context, sp);
			viewHolder.tvComment.setText(sp);
			final ViewHolder holder = viewHolder;
			viewHolder.btnExpand.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the expand flag stored on the comment, not the view, so a recycled row
					// shows each comment's own state.
					if (taskComment.isExpand()) {// 点击收缩
						holder.tvComment.setMaxLines(4);
						holder.btnExpand.setBackgroundResource(R.drawable.btn_unfold02_f);
					} else {
						holder.tvComment.setMaxLines(1000);
						holder.btnExpand.setBackgroundResource(R.drawable.btn_unfold02);
					}
					// The flag flips after the view change, so the branch above reads the state
					// before the click.
					taskComment.setExpand(!taskComment.isExpand());
				}
			});
			// 只有当内去显示出来，才可以判断行数
			viewHolder.tvComment.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removes itself first so it runs once per bind; otherwise every pre-draw
					// would reset the lines and the button again.
					holder.tvComment.getViewTreeObserver().removeOnPreDrawListener(this);
					// 所有文字不超过4行则不需要展开、收缩按钮
					if (holder.tvComment.getLineCount() <= 4) {
						holder.btnExpand.setVisibility(View.GONE);
					} else {
						holder.btnExpand.setVisibility(View.VISIBLE);
						if (taskComment.isExpand()) {
							holder.tvComment.setMaxLines(1000);
							holder.btnExpand.setBackgroundResource(R.drawable.btn_unfold02);
						} else {
							holder.tvComment.setMaxLines(4);
							holder.btnExpand.setBackgroundResource(R.drawable.btn_unfold02_f);
						}
					}
					// Returning true lets this frame draw with the new max lines already set.
					return true;
				}
			});

		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvUserName;
		ImageView ivUserHead;
		TextView tvUserLevel;
		TextView tvCommentTime;
		TextView tvComment;
		Button btnExpand;
	}
}
