/*
 * Reuses ListBlockViewAdapter unchanged except for the row layout, which it swaps after the parent
 * constructor has run.
 */
package com.sylefen.manager.adapter;

import android.content.Context;

import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

/**
 * Block list adapter for the course a "my note" row belongs to, on the note lesson layout.
 */
public class ListBlockViewStudyCommentAdapter extends ListBlockViewAdapter {

	public ListBlockViewStudyCommentAdapter(Context context, List<Map<String, String>> listItems) {
		super(context, listItems);
		// Set after super(), so it overrides whatever layout the parent constructor chose.
		layoutID = R.layout.listblock_note_lesson;
	}
}
