/*
 * Shows a small popup just above a given view and closes it again one second later. Each call
 * cancels any pending close and dismisses the popup already showing before making a new one, so
 * the newest popup always gets its full second. The delayed message goes to handler, which closes
 * the popup only while the Activity behind the context is not finishing.
 */
package com.sylefen.manager.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sylefen.manager.activity.R;

public class PopWindowOfAndOne  {

	private Context context;
	private PopupWindow mPopupWindow;
	private long startTime;

	public PopWindowOfAndOne(Context context) {
		this.context = context;
	}

	public void addAndOneView(View v) {
		LayoutInflater mLayoutInfalter = LayoutInflater.from(context);
		View menuView = mLayoutInfalter.inflate(R.layout.pop_andone, null);
		handler.removeCallbacksAndMessages(null);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation_andone);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mPopupWindow.update();
		// Gravity 0 uses screen coordinates; moving y up by the view's height places the popup's
		// top-left one view height above the view.
		mPopupWindow.showAtLocation(v, 0, location[0],location[1]-v.getHeight());

		startTime = System.currentTimeMillis();
		// 一秒后自动关闭弹窗
		handler.sendMessageDelayed(new Message(), 1000);
	}



	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mPopupWindow != null && mPopupWindow.isShowing()){
				// The context is cast to Activity, so this class needs an Activity context.
				if (!((Activity)context).isFinishing()) {
					mPopupWindow.dismiss();
				}
			}
		}
	};
	
	
}
