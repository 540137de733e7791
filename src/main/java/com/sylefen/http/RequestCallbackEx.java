/*
 * Wraps the library callback so that subclasses implement onYes and onFinish. Success runs onYes
 * and failure runs onNo. onFinish always follows either one, because any exception those methods
 * throw is caught and dropped, and the final overrides keep subclasses from changing this order.
 */
package com.sylefen.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.ContextUtil;

/**
 * 重新封装RequestCallBack
 */
public abstract class RequestCallbackEx<T> extends RequestCallBack<T> {

	@Override
	public final void onSuccess(ResponseInfo<T> responseInfo) {

		try {

			onYes(responseInfo);

		} catch (Exception e) {
		}

		onFinish();
	}

	@Override
	public final void onFailure(HttpException error, String msg) {

		try {

			onNo(error, msg);

		} catch (Exception e) {
		}

		onFinish();
	}

	public void onNo(HttpException error, String msg) {

		LogUtils.d("httpCode=" + error.getExceptionCode());

		// Code 801 calls AppUtil.exitLogin and code 811 calls AppUtil.overdue; any other code is
		// only logged. A subclass that overrides onNo loses this handling unless it calls super.
		switch (error.getExceptionCode()) {

		case 801:

			AppUtil.exitLogin(ContextUtil.getInstance());

			break;

		case 811:

			AppUtil.overdue(ContextUtil.getInstance());

			break;

		default:

			break;
		}
	}

	public abstract void onFinish();

	public abstract void onYes(ResponseInfo<T> responseInfo);

}
