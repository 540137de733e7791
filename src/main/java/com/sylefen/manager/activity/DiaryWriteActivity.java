/*
 * Edits diary text in an EditText where each picture is an ImageSpan laid over its own file path,
 * so the plain string sent to the server keeps the paths as text. picPaths collects those paths
 * and is seeded from the "pics" extra when editing. A new photo arrives as a Bitmap extra and is
 * first written to a JPEG under ConstValue.SCHO_TEMP. Save runs the upload on a worker thread and
 * reports through the handler, which closes the screen only on an "ok" reply.
 */
package com.sylefen.manager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.GetDrawable;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.SchoProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 写日记或编辑日记（isEdit）。拍照得到的图片（data，addIMG）存成文件，它的路径作为一段文字放进日记内容，
 * 上面显示图片，并记入 picPaths（",路径1,路径2"，DiaryListViewAdapter 按此读）。
 * 新日记由 SendService.UpLoadDiary 发出，编辑过的由 SendService.UpdateDiary；成功后以
 * DiaryActivity.ACTIVITY_UPDATE 返回，日记列表重新载入。
 */
public class DiaryWriteActivity extends BaseActivity {

	private EditText editText;
	private SchoProgress sp;
	private boolean isEdit;
	/**
	 * Server id of the diary being edited; null for a new diary.
	 */
	private String id;
	/**
	 * Each added picture appends "," plus its path, so a non-empty value always starts with a
	 * comma, e.g. ",/t/diary_1.jpg,/t/diary_2.jpg".
	 */
	private String picPaths = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sp.dismiss();
			if (msg.what == 1) {
				ToastUtil.show(DiaryWriteActivity.this, "日记已保存");
				setResult(DiaryActivity.ACTIVITY_UPDATE);
				finish();
			} else {
				ToastUtil.show(DiaryWriteActivity.this, "日记保存失败，请稍后再试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_diary);
		editText = (EditText) findViewById(R.id.editText);
		sp = SchoProgress.createDialog(this);
		sp.setMessage("保存中...");

		Intent intent = getIntent();
		isEdit = intent.getBooleanExtra("isEdit", false);
		if (isEdit) {
			((TextView) findViewById(R.id.title)).setText("编辑日记");
			id = intent.getStringExtra("id");
			// Must be set before ShowPictures, which looks for these paths inside the content.
			picPaths = intent.getStringExtra("pics");
			editText.setText(ShowPictures(intent.getStringExtra("contentText")));
		}
		// Runs after any loaded text is in place, so the photo is inserted into that text rather
		// than replaced by it.
		if (intent.getBooleanExtra("addIMG", false)) {
			AddPicture((Bitmap) intent.getParcelableExtra("data"));
		}
	}

	/** The content with each picture of picPaths that is still on the device shown over its path. */
	private SpannableString ShowPictures(String content) {
		SpannableString text = new SpannableString(content);
		for (String path : picPaths.split(",")) {
			// Only the first occurrence of a path gets an image; the empty piece before the
			// leading comma matches at 0 but is skipped because its bitmap is left null.
			int start = content.indexOf(path);
			Bitmap picture = path.equals("") ? null : BitmapFactory.decodeFile(path);
			if (start >= 0 && picture != null) {
				text.setSpan(new ImageSpan(this, picture), start, start + path.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return new GetDrawable().getDrawable(this, text);
	}

	/** Keeps the picture in a file and puts it, as its path, at the cursor. */
	private void AddPicture(Bitmap picture) {
		// The file name is "diary_" plus the current time in milliseconds from TimeHelp, with a
		// .jpg ending.
		File file = new File(ConstValue.SCHO_TEMP, "diary_" + TimeHelp.GetTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90; the saved file, not the in-memory bitmap, is what the inserted
			// path refers to.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			ToastUtil.show(this, "图片保存失败");
			// On a write failure nothing is inserted and picPaths stays unchanged.
			return;
		}
		String path = file.getAbsolutePath();
		picPaths = picPaths + "," + path;
		SpannableString image = new SpannableString(path);
		image.setSpan(new ImageSpan(this, picture), 0, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable text = editText.getText();
		// getSelectionStart gives -1 when there is no cursor, so it is clamped to 0 and the
		// picture goes at the start.
		int start = Math.max(editText.getSelectionStart(), 0);
		text.insert(start, image);
		// A line break right after the span, so typing continues below the picture.
		text.insert(start + path.length(), "\n");
	}

	public void Save(View v) {
		// Read on the main thread before the worker starts, since views must not be read from
		// another thread.
		final String content = editText.getText().toString();
		sp.show();
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					if (isEdit) {
						// isEdit picks UpdateDiary, which also needs the diary id; both calls send
						// picPaths along with the content.
						result = SendService.UpdateDiary(UserInfo.getUserId(), content, id, picPaths);
					} else {
						result = SendService.UpLoadDiary(UserInfo.getUserId(), content, picPaths);
					}
				} catch (Exception e) {
					// Any exception becomes "error", so the handler always gets a message and
					// always dismisses the progress dialog.
					result = "error";
				}
				// Only an exact "ok" reply counts as saved and sends 1; anything else sends 0.
				handler.sendEmptyMessage(result.equals("ok") ? 1 : 0);
			}
		}.start();
	}

	public void ChooseFace(View v) {
		// The dialog is given the EditText itself to insert into.
		new FaceDialog(this, R.style.ConfirmDialog, editText).show();
	}

	public void Back(View v) {
		finish();
	}
}
