/*
 * Shares one configured HTTP client across the app. getInstance builds it lazily, and both post
 * and get route through send. send stamps the auth and app-info headers, prefixes the URL, and
 * hands the request to the client with the caller's callback.
 */
package com.sylefen.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.UrlUtil;

/**
 * 重新封装Http请求
 */
public class HttpUtilsSingleton {

	private HttpUtils httpUtils = null;
	private static HttpUtilsSingleton instance = null;

	private HttpUtilsSingleton() {

		// 30 * 1000 gives a 30,000 ms timeout. The cache expiry of 0 on the next lines keeps
		// responses from being served out of the client cache.
		httpUtils = new HttpUtils(30 * 1000);

		httpUtils.configCurrentHttpCacheExpiry(0);

		httpUtils.configDefaultHttpCacheExpiry(0);

		httpUtils.configResponseTextCharset("UTF-8");
	}

	public static HttpUtilsSingleton getInstance() {

		if (instance == null) {

			synchronized (HttpUtilsSingleton.class) {

				if (instance == null) {

					instance = new HttpUtilsSingleton();
				}
			}
		}

		return instance;
	}

	private <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallbackEx<T> callBack) {

		// params must be non-null, which is why get builds an empty one. The token header carries
		// whatever UserInfo.getEncode returns, which is "0" when nothing is saved.
		params.setHeader("X-Auth-Token", UserInfo.getEncode());

		params.setHeader("Scho-App-Info", AppUtil.getAppInfo());

		url = UrlUtil.preUrl(url);

		return httpUtils.send(method, url, params, callBack);
	}

	public <T> HttpHandler<T> post(String url, RequestParams params, RequestCallbackEx<T> callBack) {

		return send(HttpMethod.POST, url, params, callBack);
	}

	public <T> HttpHandler<T> get(String url, RequestCallbackEx<T> callBack) {

		RequestParams params = new RequestParams();

		return send(HttpMethod.GET, url, params, callBack);
	}

}
