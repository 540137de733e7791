/*
 * Builds one map per face index, holding GetDrawable.faceResId(i) under "id", as data for
 * FaceGridViewAdapter. A tap turns the face code for the tapped position into a SpannableString
 * through GetDrawable and puts it into the given EditText. The grid position is used directly as
 * the face index, so the grid's order must match GetDrawable's index order.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.FaceGridViewAdapter;
import com.sylefen.manager.util.GetDrawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表情选择框：点一个表情，就在输入框的光标处插入它的表情代码（GetDrawable.faceCode），并显示为图片。
 * 可连续选择，关闭按钮关闭。
 */
public class FaceDialog extends Dialog {

	public FaceDialog(Context context, int theme, final EditText editText) {
		super(context, theme);
		setContentView(R.layout.facedialog);

		ArrayList<HashMap<String, Object>> faceList = new ArrayList<HashMap<String, Object>>();
		// Covers indices 0 to FACE_COUNT - 1, the same range the tap handler passes to faceCode.
		for (int i = 0; i < GetDrawable.FACE_COUNT; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", GetDrawable.faceResId(i));
			faceList.add(map);
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new FaceGridViewAdapter(context, faceList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpannableString face = new GetDrawable().getDrawable(getContext(),
						new SpannableString(GetDrawable.faceCode(position)));
				Editable text = editText.getText();
				int start = editText.getSelectionStart();
				// getSelectionStart returns -1 when the field has no cursor or selection; the face
				// then goes at the end.
				if (start < 0) {
					text.append(face);
				} else {
					// Inserting at the start of a selection puts the face before the selected text
					// rather than replacing it; example: cursor at 3 in "abcdef" puts the face
					// after "abc".
					text.insert(start, face);
				}
			}
		});

		findViewById(R.id.dismiss_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
