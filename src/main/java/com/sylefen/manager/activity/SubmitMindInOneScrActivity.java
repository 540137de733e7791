/*
 * Lets the user write a comment and post it, tied to two ids taken from the starting intent.
 * publish checks the trimmed text, sends it, and its callbacks show and hide the progress dialog
 * made in onCreate, closing the screen only on success. chooseFace opens a dialog that is given
 * the same text field.
 */
package com.sylefen.manager.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.SchoProgress;

public class SubmitMindInOneScrActivity extends BaseActivity{
	private EditText mind;
	SchoProgress sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishminds);
		mind = (EditText)findViewById(R.id.mind);
		sp = SchoProgress.createDialog(this);
		sp.setMessage("正在提交评论...");
	}
	
	public void fanhui(View v){
		finish();
	}
	
	public void publish(View v){
		// The trimmed text must be 1 to 240 characters long; e.g. "  hi  " counts as 2, and the
		// trimmed form is what gets sent.
		if(mind.getText().toString().trim().length() == 0){
			ToastUtil.show(this, "评论不能为空");
		}else if(mind.getText().toString().trim().length() > 240){
			ToastUtil.show(this, "评论字数最多为240个");
		}else{

			RequestParams params = new RequestParams();
			params.addBodyParameter("notes.channelid", ConstValue.CHANNEL_ID);
			params.addBodyParameter("notes.userid", UserInfo.getUserId());
			params.addBodyParameter("notes.content", mind.getText().toString().trim());
			// Both ids come from the "module_id" and "module_content_ID" intent extras; an absent
			// extra yields null.
			params.addBodyParameter("notes.tableId", getIntent().getStringExtra("module_id"));
			//外键
			params.addBodyParameter("notes.fatherid", getIntent().getStringExtra("module_content_ID"));
			HttpUtilsSingleton.getInstance().post("SaveNote.action", params,new RequestCallbackEx<String>() {

				@Override
				public void onStart() {
					super.onStart();
					sp.show();
				}

				@Override
				public void onFinish() {
					sp.dismiss();
				}

				@Override
				public void onYes(ResponseInfo<String> responseInfo) {
					ToastUtil.show(SubmitMindInOneScrActivity.this, "评论发表成功！");
					finish();
				}

				@Override
				public void onNo(HttpException error, String msg) {
					// On failure the screen stays open with the text intact, so the user can tap
					// publish again.
					ToastUtil.show(SubmitMindInOneScrActivity.this, "评论发表失败！");
				}
			});
		}
	}
	
	/***
	 * 选择表情方法
	 * @param v
	 */
	public void chooseFace(View v){
		Dialog dialog = new FaceDialog(this,R.style.ConfirmDialog,mind);
		dialog.show();
	}

}
