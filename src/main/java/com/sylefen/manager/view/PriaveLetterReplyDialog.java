/*
 * Extends the read dialog with a reply step. The parent constructor fills the letter into the
 * reply layout, this constructor wires the switch from the letter view to the input view, and
 * Reply sends the text through HttpGetData.UpData with request code 1. The answer arrives at
 * handler on the thread that built the dialog. Only what 1 with obj "ok" counts as success and
 * closes the dialog; anything else shows a failure toast and keeps the dialog open so the reply
 * can be sent again.
 */
package com.sylefen.manager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 读一封收到的私信并回复：先显示来信（dialogView1），点“回复”换成输入框（dialogView2），
 * 发送时把回复作为新私信（SaveLetter.action）发给来信人。空的回复不发送。
 */
public class PriaveLetterReplyDialog extends PriaveLetterReadDialog {

	/**
	 * Kept here for toasts and the request, because the parent stores no reference to the context.
	 */
	private Context context;
	/**
	 * The letter's sender, who becomes the receiver of the reply.
	 */
	private int senderId;
	private EditText editText;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Calling equals on the constant also copes with a null obj, which counts as failure.
			if (msg.what == 1 && "ok".equals(msg.obj)) {
				ToastUtil.show(context, "回复成功！");
				dismiss();
			} else {
				ToastUtil.show(context, "回复失败！");
			}
		}
	};

	public PriaveLetterReplyDialog(final Context context, final int senderId, String headUrl, String name,
			String time, String company, String content) {
		// The parent fills the shared fields and wires head_img and cancle, which exist in this
		// layout too.
		super(context, R.layout.private_letter_reply_dialog, senderId, headUrl, name, time, company, content);
		this.context = context;
		this.senderId = senderId;

		final View dialogView1 = findViewById(R.id.dialogView1);
		final View dialogView2 = findViewById(R.id.dialogView2);
		editText = (EditText) findViewById(R.id.editText);
		((TextView) findViewById(R.id.reply2)).setText("回复 " + name + "：");

		// Only swaps the views; nothing is sent until submit is pressed.
		findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView1.setVisibility(View.GONE);
				dialogView2.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.cancle2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Reply();
			}
		});
	}

	private void Reply() {
		String text = editText.getText().toString();
		// Only an empty field is refused; text of spaces alone is sent.
		if (text.equals("")) {
			ToastUtil.show(context, "回复内容不能为空！");
			return;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Parameters 0, 1 and 2 carry the id from UserInfo.getUserId(), senderId and the typed
		// text; their order follows Interface.SEND_LETTER_PARAM.
		list.add(new BasicNameValuePair(Interface.SEND_LETTER_PARAM[0], UserInfo.getUserId()));
		list.add(new BasicNameValuePair(Interface.SEND_LETTER_PARAM[1], Integer.toString(senderId)));
		list.add(new BasicNameValuePair(Interface.SEND_LETTER_PARAM[2], text));
		// The 1 comes back as msg.what, the code the handler checks before accepting "ok".
		new HttpGetData(context, handler).UpData(list, Interface.SEND_LETTER, 1);
	}
}
