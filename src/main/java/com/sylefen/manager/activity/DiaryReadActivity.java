/*
 * Fills a read-only diary screen from intent extras: time, content, comma-separated local picture
 * paths, an id and a list of server images. Each local path is cut out of the text before
 * GetDrawable turns it into a spannable, and each server image gets its own full-width ImageView
 * loaded by ImageLoaderUtil. Edit hands the raw content, pics and id on to DiaryWriteActivity; if
 * that returns ACTIVITY_UPDATE, this screen passes the same code back to its own caller and
 * closes.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.GetDrawable;
import com.sylefen.manager.util.TimeHelp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 读一篇日记：时间、文字（图片路径从文字中去掉）与服务器上的图片（imageList 的 image）。
 * 可以转去编辑；编辑保存后以 DiaryActivity.ACTIVITY_UPDATE 返回日记列表。
 */
public class DiaryReadActivity extends BaseActivity {

	/**
	 * Request code for the edit screen, checked in onActivityResult.
	 */
	private static final int ACTIVITY_EDIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_read);
		Intent intent = getIntent();

		((TextView) findViewById(R.id.diary_time)).setText(TimeHelp.LongTOFormat(intent.getStringExtra("time")));

		String content = intent.getStringExtra("content");
		// pics begins with a comma, so splitting ",/a.jpg,/b.jpg" gives "", "/a.jpg" and "/b.jpg";
		// the empty piece is skipped below.
		for (String path : intent.getStringExtra("pics").split(",")) {
			if (!path.equals("")) {
				// Removes every occurrence of the path, so a picture marker never shows as a raw
				// file path in the text.
				content = content.replace(path, "");
			}
		}
		((TextView) findViewById(R.id.diary_content)).setText(new GetDrawable().getDrawable(this,
				new SpannableString(content.trim())));

		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("imageList");
		LinearLayout pictures = (LinearLayout) findViewById(R.id.llayout);
		// imageList may be absent; the screen then shows only the text.
		if (imageList != null) {
			for (HashMap<String, Object> image : imageList) {
				ImageView picture = new ImageView(this);
				// With full width and wrap-content height, this keeps each image's aspect ratio.
				picture.setAdjustViewBounds(true);
				pictures.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// The placeholder drawable shows until the image at the map's "image" URL has
				// loaded.
				ImageLoaderUtil.displayImage((String) image.get("image"), picture, R.drawable.daily_bg_smallphoto_);
			}
		}
	}

	public void Edit(View v) {
		Intent intent = new Intent(this, DiaryWriteActivity.class);
		// Passes the unstripped content, so the editor can still find the picture paths in it and
		// show them as images.
		intent.putExtra("contentText", getIntent().getStringExtra("content"));
		intent.putExtra("pics", getIntent().getStringExtra("pics"));
		intent.putExtra("id", getIntent().getStringExtra("id"));
		intent.putExtra("isEdit", true);
		startActivityForResult(intent, ACTIVITY_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a save in the editor closes this screen; backing out of the editor leaves it open
		// on the old text.
		if (requestCode == ACTIVITY_EDIT && resultCode == DiaryActivity.ACTIVITY_UPDATE) {
			setResult(DiaryActivity.ACTIVITY_UPDATE);
			finish();
		}
	}

	public void Back(View v) {
		finish();
	}
}
