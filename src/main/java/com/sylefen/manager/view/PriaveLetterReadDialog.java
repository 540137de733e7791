/*
 * Fills a dialog from plain values. The public constructor uses the read-only layout, while the
 * protected one takes any layout with the same view ids, so a subclass can add controls around the
 * letter. The head image opens UserInfoActivity for userId, and cancle only dismisses.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.util.FillHeadImg;

/**
 * 读一封已发出的私信：对方的头像、名字、单位，时间与内容。点头像打开对方的主页。
 */
public class PriaveLetterReadDialog extends Dialog {

	public PriaveLetterReadDialog(final Context context, final int userId, String headUrl, String name, String time,
			String company, String content) {
		// Delegates with the read-only layout; PriaveLetterReplyDialog calls the protected form
		// with its reply layout instead.
		this(context, R.layout.private_letter_read_dialog, userId, headUrl, name, time, company, content);
	}

	/** The letter shown in a layout that also holds its head_img, name, company, time, letterContent and cancle. */
	protected PriaveLetterReadDialog(final Context context, int layout, final int userId, String headUrl, String name,
			String time, String company, String content) {
		super(context, R.style.ConfirmDialog);
		setContentView(layout);

		ImageView head = (ImageView) findViewById(R.id.head_img);
		new FillHeadImg(context).FillOtherHeadImgNoClick(head, headUrl);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is not left over the profile screen.
				dismiss();
				Intent intent = new Intent(context, UserInfoActivity.class);
				// The id goes out as a decimal String, not an int, under the key "userID".
				intent.putExtra("userID", Integer.toString(userId));
				context.startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.company)).setText(company);
		((TextView) findViewById(R.id.time)).setText(time);
		((TextView) findViewById(R.id.letterContent)).setText(content);

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
