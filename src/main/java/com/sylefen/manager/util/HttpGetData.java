/*
 * Wraps SendService calls for screens that talk to a Handler. Each public method starts one worker
 * thread. It sends the request there, judges the reply and reports through send. what means
 * success and 0 means failure. The list-filling variants replace the caller's list only on the
 * main thread and send the message from that same runnable. A handler on the main looper therefore
 * always sees the list complete. On failure the list is left untouched.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylefen.manager.service.SendService;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在工作线程中通过 SendService 请求服务器，结果回到 handler：成功发 what，失败（连接中断、空回复、
 * 无法解析）发 0。列表在主线程中填写，填好后才发消息。handler 为 null 时只发请求。
 */
public class HttpGetData {

	/**
	 * A reply equal to this text counts as failure, like null or empty.
	 */
	private static final String CONNECTION_INTERRUPTION = "connection interruption";

	private Context context;
	private Handler handler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpGetData(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Replaces the content of list with the reply's rows (a JSON array of objects). Each row map
	 * holds the given keys that the object has, with their JSON types (numbers stay Integer, Long
	 * or Double); text values are URL-decoded.
	 */
	public void FillData(final List<NameValuePair> params, final String action,
			final List<Map<String, Object>> list, final String[] keys, final int what) {
		new Thread() {
			@Override
			public void run() {
				final List<Map<String, Object>> rows = parseRows(SendService.receiveData(context, action, params), keys);
				// On failure the caller's list keeps its old content.
				if (rows == null) {
					send(0, null);
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing and filling inside the posted runnable means an adapter bound
						// to list never sees it half-filled.
						list.clear();
						list.addAll(rows);
						send(what, null);
					}
				});
			}
		}.start();
	}

	/**
	 * Like FillData, but the rows come in a new list as msg.obj.
	 */
	public void FillDataReturnObj(final List<NameValuePair> params, final String action, final String[] keys,
			final int what) {
		new Thread() {
			@Override
			public void run() {
				// A new list, handed over straight from the worker thread; the caller owns it.
				List<Map<String, Object>> rows = parseRows(SendService.receiveData(context, action, params), keys);
				if (rows == null) {
					send(0, null);
				} else {
					send(what, rows);
				}
			}
		}.start();
	}

	/**
	 * Replaces the content of list with the courses of the reply, parsed by
	 * CourseParseUtil.jsonToListArray (its keys are those the course adapters read).
	 */
	public void FillCourseData(final List<NameValuePair> params, final String action,
			final List<Map<String, String>> list, String[] keys, final int what) {
		new Thread() {
			@Override
			public void run() {
				String result = SendService.receiveData(context, action, params);
				try {
					// Parsed only to test that the reply is a JSON array. CourseParseUtil parses
					// the text again.
					new JSONArray(result);
				} catch (JSONException e) {
					send(0, null);
					return;
				}
				final List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
				// Filled on the worker thread into a private list, then copied over on the main
				// thread.
				CourseParseUtil.jsonToListArray(result, courses);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(courses);
						send(what, null);
					}
				});
			}
		}.start();
	}

	/**
	 * Sends params to action; the reply text comes as msg.obj.
	 */
	public void UpData(final List<NameValuePair> params, final String action, final int what) {
		new Thread() {
			@Override
			public void run() {
				reply(SendService.receiveData(context, action, params), what);
			}
		}.start();
	}

	/**
	 * Sends params and the file to action (SendService.upLoadFile); the reply text comes as msg.obj.
	 */
	public void UpLoadFile(final List<NameValuePair> params, final File file, final String action, final int what) {
		new Thread() {
			@Override
			public void run() {
				reply(SendService.upLoadFile(context, action, params, file), what);
			}
		}.start();
	}

	private void reply(String result, int what) {
		// An empty reply gives what 0 with obj null. Something like "{}" is passed on as text with
		// what.
		if (result == null || result.equals("") || result.equals(CONNECTION_INTERRUPTION)) {
			send(0, null);
		} else {
			send(what, result);
		}
	}

	/** The rows of a JSON array reply, or null when the reply is not one. */
	private static List<Map<String, Object>> parseRows(String result, String[] keys) {
		try {
			JSONArray array = new JSONArray(result);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws for a non-object element, so one bad element fails the
				// whole reply, not just its row.
				JSONObject item = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				for (String key : keys) {
					// A key the item lacks stays out of the map, while a JSON null is stored as a
					// Java null, so containsKey tells the two apart.
					if (item.has(key)) {
						Object value = item.isNull(key) ? null : item.get(key);
						// Only strings are decoded; numbers and booleans keep their JSON types.
						map.put(key, value instanceof String ? StringUtil.decodeUtf8((String) value) : value);
					}
				}
				rows.add(map);
			}
			return rows;
		} catch (JSONException e) {
			return null;
		}
	}

	private void send(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
