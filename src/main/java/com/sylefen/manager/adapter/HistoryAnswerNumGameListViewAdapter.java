/*
 * Lists past number-game rounds, one row per element of gameNumLists, each showing a game number
 * and a date. Tapping a row opens AnswerNumGameActivity with the historyLists element at the same
 * index and the row's title as "gameNum". Both arrays are indexed by the same position, so
 * historyLists must be at least as long as gameNumLists.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.AnswerNumGameActivity;
import com.sylefen.manager.activity.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HistoryAnswerNumGameListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private HistoryAnswerItem historyAnswerItem=null;
	private List<Map<String, Object>>[] gameNumLists;
	private List<Map<String, Object>>[] historyLists;
	public HistoryAnswerNumGameListViewAdapter(Context context,List<Map<String, Object>>[] gameNumLists2,List<Map<String, Object>>[] historyLists2) {
		this.context = context;
		this.gameNumLists = gameNumLists2;
		this.historyLists=historyLists2;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return gameNumLists != null ? gameNumLists.length : 0;
	}

	public Object getItem(int position) {
		return gameNumLists != null ? gameNumLists[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a fresh row are created on every call; convertView is not reused.
		historyAnswerItem = new HistoryAnswerItem();
		View layout_item = mInflater.inflate(R.layout.history_answer_nume_game_item, null);
		historyAnswerItem.title = (TextView) layout_item.findViewById(R.id.title);
		historyAnswerItem.datetime = (TextView) layout_item.findViewById(R.id.datetime);

		// Row i reads the map at index i inside list i, so row 2 uses gameNumLists[2].get(2), and
		// list i must hold at least i + 1 maps.
		historyAnswerItem.title.setText(gameNumLists[position].get(position).get("gameNum").toString());
		historyAnswerItem.datetime.setText(gameNumLists[position].get(position).get("datetime").toString());

		layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AnswerNumGameActivity.class);
				// The list is cast to Serializable, so its runtime class must implement it or the
				// cast throws.
				intent.putExtra("answerList", (Serializable) historyLists[position]);
				TextView textview=(TextView)v.findViewById(R.id.title);
				// gameNum is read back from the tapped row's title view rather than from the map.
				String gameNum=(String) textview.getText();
				intent.putExtra("gameNum", gameNum);
				context.startActivity(intent);
			}
		});
		layout_item.setTag(historyAnswerItem);

		return layout_item;
	}

	public final class HistoryAnswerItem {
		public TextView title;
		public TextView datetime;
	}
}
