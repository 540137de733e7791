/*
 * A dialog with no title bar that shows a thumbnail bitmap and two buttons. Close dismisses it.
 * Detail passes the image URL through UrlUtil.preUrl, opens ShowImgActivity with it under the
 * extra key larg_img_url, and then dismisses. The constructor only stores the bitmap and URL;
 * onCreate builds the views and wires the buttons.
 */
package com.sylefen.module.task.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.UrlUtil;

/**
 * 闯关首页弹出的活动介绍：显示缩略图，"查看详情"打开大图
 */
public class TaskIntroDialog extends Dialog {
	private Bitmap thumbImg;
	private String imgUrl;

	public TaskIntroDialog(Context context, Bitmap thumbImg, String imgUrl) {
		super(context);
		this.thumbImg = thumbImg;
		this.imgUrl = imgUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; once content is set, Android
		// refuses new window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_intro_dialog);
		((ImageView) findViewById(R.id.iv_intro)).setImageBitmap(thumbImg);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ShowImgActivity.class);
				intent.putExtra("larg_img_url", UrlUtil.preUrl(imgUrl));
				getContext().startActivity(intent);
				dismiss();
			}
		});
	}
}
