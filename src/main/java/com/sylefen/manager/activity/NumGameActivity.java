/*
 * Runs a weekly number-guessing game shown as a grid of image cells. A worker thread fetches the
 * game from QueryGames.action, jsonToList turns it into per-cell maps in the shared list, and a
 * main-thread Handler builds the grid adapter once message 1 arrives. Tapping a cell opens a
 * picker that writes the chosen number into that cell's map. Submit requires every cell filled
 * with distinct numbers, counts matches against each cell's "num", and after confirmation posts
 * only that count to SaveGameHistory.action. On an "ok" reply the answers are stored per user and
 * the answer screen opens.
 */
package com.sylefen.manager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.NumGameGridViewAdapter;
import com.sylefen.manager.listener.NumSelectListener;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.NumGameMenuDialog;
import com.sylefen.manager.view.NumSelectDialog;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumGameActivity extends BaseActivity {

	private GridView gvNumGame;
	/**
	 * One map per grid cell, shared by the loader thread, the adapter, the picker dialog and
	 * submit; "num" holds the correct value, "answer" the user's pick and "isSetNum" whether a
	 * pick was made.
	 */
	List<Map<String, Object>> list;
	private String numGameId;
	private Button btnSubmit;
	private NumGameGridViewAdapter adapter;
	SchoProgress sp;
	/**
	 * Filled in grid order at submit time and written to preferences only after the server replies
	 * "ok".
	 */
	String userAnswers[];
	/**
	 * Per-user file "num_game_" + user id, holding the last game id and the submitted answers
	 * under keys answer0, answer1 and so on.
	 */
	SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.num_game);
		// Must be opened before the loader thread starts, because jsonToList reads and writes it
		// on that thread.
		sharedPreferences = getSharedPreferences("num_game_" + UserInfo.getUserId(), MODE_PRIVATE);
		// Clears the new-game counter and then broadcasts the chatNewActions action.
		CheckNewMsg.newNum_Game = 0;
		Intent intentBr = new Intent();
		intentBr.setAction(ConstValue.PACKAGE_NAME + ".chatNewActions");
		sendBroadcast(intentBr);
		list = new ArrayList<Map<String, Object>>();
		gvNumGame = (GridView) findViewById(R.id.numgridview);
		gvNumGame.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Once the game is marked as played, cells can no longer be changed and only a
				// notice is shown.
				if (isPlay) {
					SchoDialog dialog = new SchoDialog(NumGameActivity.this, 1, "您这周的数字密码已提交！");
					dialog.show();
				} else {
					Dialog dialog = new NumSelectDialog(list, position, NumGameActivity.this, R.style.numSelectDialog, new NumSelectListener() {

						public void NumSelectOnClickListener(String num) {

							// A null pick from the dialog clears the cell; updateView then redraws
							// only that position.
							if (num != null) {

								list.get(position).put("isSetNum", true);
								list.get(position).put("answer", num);

							} else {
								list.get(position).put("isSetNum", false);
								list.get(position).put("answer", "");
							}

							adapter.updateView(position);

						}
					});
					dialog.show();
				}

			}
		});
		btnSubmit = (Button) findViewById(R.id.submit_button);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Does nothing before loading has finished or when loading produced no cells.
				if (adapter == null || list.isEmpty()) {
					return;
				}
				if (!isPlay) {
					boolean isFinish = true;
					for (int i = 0; i < list.size(); i++) {

						// isSetNum starts false for every cell, so each one must have been picked
						// at least once.
						if (!((Boolean) (list.get(i).get("isSetNum")))) {
							isFinish = false;
							break;
						}
					}
					if (isFinish) {

						// Duplicate check: picks 1, 2, 2, 3 give a set of size 3 against 4 cells,
						// so the repeated-number dialog is shown.
						Set<String> set = new HashSet<String>();
						for (int i = 0; i < list.size(); i++) {
							set.add((String) list.get(i).get("answer"));
						}
						if (set.size() == list.size()) {
							userAnswers = new String[list.size()];
							int rightNum = 0;
							// Example: picks 1, 2, 3, 4 against nums 1, 3, 2, 4 give rightNum 2;
							// only this count goes to the server.
							for (int i = 0; i < list.size(); i++) {
								String answer = (String) list.get(i).get("answer");
								userAnswers[i] = answer;
								String num = (String) list.get(i).get("num");
								if (answer.equals(num)) {
									rightNum++;
								}
							}
							submit(rightNum);
						} else {
							SchoDialog dialog = new SchoDialog(NumGameActivity.this, 1, "您的密码有重复的数字哦，请重新选择！！");
							dialog.show();
						}

					} else {
						SchoDialog dialog = new SchoDialog(NumGameActivity.this, 1, "您还有密码没填出来哦！！");
						dialog.show();
					}
				} else {
					SchoDialog dialog = new SchoDialog(NumGameActivity.this, 1, "您这周的数字密码已提交！");
					dialog.show();
				}
			}
		});

		// Without a network nothing is loaded, the list stays empty and the submit button does
		// nothing.
		if (new CheckNetwork(this).CheckNetworkAvailable()) {
			sp = SchoProgress.createDialog(this);
			sp.setMessage("读取图片中，请稍后...");
			sp.show();
			new Thread() {
				public void run() {

					List<NameValuePair> ps = new ArrayList<NameValuePair>();
					ps.add(new BasicNameValuePair("game.userid", UserInfo.getUserId()));
					ps.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));

					String numGameContent = SendService.receiveData(NumGameActivity.this, "QueryGames.action", ps);
					// The list is filled on this worker thread; the grid sees it only after
					// message 1 is handled on the main thread.
					jsonToList(numGameContent);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				}
			}.start();
		}

	}

	private void jsonToList(String numGameContent) {
		list.clear();
		try {
			JSONArray jsonArray = new JSONArray(numGameContent);
			// Only the first game in the array is read; its "isPlay" tells whether this user has
			// already submitted this game.
			JSONObject gameJson = jsonArray.getJSONObject(0);
			String gameNum = (String) gameJson.get("num");
			numGameId = gameJson.get("id").toString();
			isPlay = (Boolean) gameJson.get("isPlay");
			Editor edit = sharedPreferences.edit();
			edit.putString("num_game_id", numGameId);
			edit.commit();
			jsonArray = gameJson.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				String number = jsonObject.getString("number");
				String maximagePath = jsonObject.getString("maximage");
				String minimagePath = jsonObject.getString("minimage");

				map.put("gameNum", gameNum);
				// For a game already played, stored answers are restored by index, so answer i
				// matches cell i only while the server returns cells in the same order.
				if (isPlay) {
					String answer = sharedPreferences.getString("answer" + String.valueOf(i), "");
					map.put("answer", answer);
				} else {
					map.put("answer", "");
				}
				map.put("num", number);
				map.put("maximage", maximagePath);
				map.put("minimage", minimagePath);
				map.put("isSetNum", false);
				map.put("minimagePath", UrlUtil.preUrl(minimagePath));
				map.put("maximagePath", UrlUtil.preUrl(maximagePath));

				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void submit(final int rightNum) {

		final SchoDialog submitDialog = new SchoDialog(this, "确认提交？");
		submitDialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// sp is still null here when the initial load was skipped for lack of network.
				if (sp == null) {
					sp = SchoProgress.createDialog(NumGameActivity.this);
				}
				sp.setMessage("正在提交答案...");
				sp.show();
				new Thread() {
					public void run() {
						List<NameValuePair> ps = new ArrayList<NameValuePair>();
						ps.add(new BasicNameValuePair("game.gameid", numGameId));
						ps.add(new BasicNameValuePair("game.userid", UserInfo.getUserId()));
						ps.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
						ps.add(new BasicNameValuePair("game.channelid", ConstValue.CHANNEL_ID));
						ps.add(new BasicNameValuePair("game.num", String.valueOf(rightNum)));
						String result = SendService.receiveData(NumGameActivity.this, "SaveGameHistory.action",
								ps);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);

					}

				}.start();

				submitDialog.dismiss();

			}
		});

		submitDialog.show();

	}

	/**
	 * Created on the main thread; message 1 means loading finished, message 2 carries the submit
	 * reply in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sp.dismiss();
				adapter = new NumGameGridViewAdapter(NumGameActivity.this, list);
				adapter.setGridView(gvNumGame);
				gvNumGame.setAdapter(adapter);
				break;
			case 2:
				sp.dismiss();
				// "connection interruption" gives a network toast, "ok" saves the answers, opens
				// AnswerNumGameActivity2 and closes this screen, and any other reply shows a
				// failure toast and leaves the picks in place for another try.
				if (msg.obj.equals("connection interruption")) {
					ToastUtil.show(NumGameActivity.this, "无法连接到网络，请检查网络配置！");
				} else {
					if (msg.obj.equals("ok")) {
						if (userAnswers != null) {
							Editor edit = sharedPreferences.edit();
							for (int i = 0; i < userAnswers.length; i++) {
								edit.putString("answer" + String.valueOf(i), userAnswers[i]);
							}
							edit.commit();
						}
						ToastUtil.show(NumGameActivity.this, "亲，您本周的密码已提交！！请留意答案的公布");
						startActivity(new Intent(NumGameActivity.this, AnswerNumGameActivity2.class));
						finish();
					} else {
						ToastUtil.show(NumGameActivity.this, "提交密码失败,谢谢");
					}
				}
				break;
			}

		}
	};

	/**
	 * Set from the server reply in jsonToList and read by both click handlers to block changes
	 * after submission.
	 */
	boolean isPlay = false;

	/**
	 * The View parameter matches the signature Android requires for methods bound through a
	 * layout's onClick attribute.
	 */
	public void ShowNumGameMenu(View v) {
		NumGameMenuDialog dlg = new NumGameMenuDialog(this);
		dlg.show();
	}

	public void back(View v) {
		this.finish();
	}

}
