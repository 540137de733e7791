// Stand-in for the com.lidroid.xutils library's HttpUtils (not served by any registry):
// sends requests and downloads files with HttpURLConnection on worker threads; each one is an
// HttpHandler that reports to its RequestCallBack on the main looper. There is no HTTP cache.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final int timeout;
	private String responseTextCharset = "UTF-8";

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** Nothing is cached, so every expiry is taken as given. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		// xUtils's HttpUtils keeps GET replies in a memory cache for this many milliseconds.
		return this;
	}

	/** Nothing is cached, so every expiry is taken as given. */
	public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		this.responseTextCharset = charSet;
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, responseTextCharset, timeout, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, timeout, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
