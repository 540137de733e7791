/*
 * Runs the version check off the main thread and handles the reply on it. StartUpdate sends the
 * current version and posts the raw reply to onReply. onReply parses it, compares versions with
 * isNewer, and then either opens the update dialog or, for a manual check, shows a toast with the
 * outcome. Each StartUpdate starts its own thread, so two calls can show two dialogs.
 */
package com.sylefen.manager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.service.SendService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查新版本：把当前版本号发给服务器，服务器回复最新版本 {"version", "url", "content"}。
 * 有更新时弹出更新对话框（dialog_update），“立即更新”用浏览器打开下载地址。
 * from 为 "login" 时（启动时自动检查）没有更新就什么也不说；从“关于我们”手动检查时会提示结果。
 */
public class CheckUpdate {

	private static final String ACTION = "CheckUpdate.action";

	private Context context;
	private String from;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public CheckUpdate(Context context, String from) {
		this.context = context;
		this.from = from;
	}

	public void StartUpdate() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("version", ConstValue.VERSION));
				final String result = SendService.receiveUpdateData(ACTION, params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onReply(result);
					}
				});
			}
		}.start();
	}

	private void onReply(String result) {
		// The reply may arrive after the screen has closed. Showing a dialog on a finishing
		// Activity can throw, so the result is dropped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Any from other than exactly "login", null included, counts as manual.
		boolean manual = !"login".equals(from);
		JSONObject reply;
		try {
			reply = new JSONObject(StringUtil.decodeUtf8(result));
		} catch (JSONException e) {
			if (manual) {
				ToastUtil.show(context, "检查更新失败，请稍后重试");
			}
			return;
		}
		// A reply without version gives "", whose one part reads as 0. Against any current
		// version, that is never newer.
		if (isNewer(reply.optString("version"), ConstValue.VERSION)) {
			showUpdateDialog(reply.optString("version"), reply.optString("content"), reply.optString("url"));
		} else if (manual) {
			ToastUtil.show(context, "当前已是最新版本");
		}
	}

	private void showUpdateDialog(String version, String content, final String url) {
		final Dialog dialog = new Dialog(context, R.style.ConfirmDialog);
		dialog.setContentView(R.layout.dialog_update);
		((TextView) dialog.findViewById(R.id.msg_text)).setText("发现新版本 " + version
				+ (content.length() > 0 ? "\n" + content : ""));
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Whether the dotted version reported is higher than the current one, e.g. "1.10" > "1.9". */
	private static boolean isNewer(String reported, String current) {
		String[] r = reported.split("\\.");
		String[] c = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(r.length, c.length); i++) {
			// Missing parts count as 0 and non-numeric ones too. "2.0" equals "2" and is not
			// newer. "1.10" against "1.9" compares 1 with 1, then 10 with 9, so it is newer.
			int a = i < r.length ? toInt(r[i]) : 0;
			int b = i < c.length ? toInt(c[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static int toInt(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
