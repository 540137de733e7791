// Stand-in for the com.lidroid.xutils library's HttpHandler (not served by any registry):
// one request or download started by HttpUtils. It runs on a worker thread with HttpURLConnection,
// reports to its RequestCallBack on the main looper, tells its State and can be cancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs as a plain Runnable that the caller must execute on a worker thread, unlike the xUtils
 * HttpHandler, which is an asynchronous task that the library schedules and runs itself.
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, SUCCESS, FAILURE, CANCELLED
	}

	private static final long LOADING_INTERVAL_MS = 200;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String charset;
	private final int timeout;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;

	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** A request whose reply text is the result (HttpUtils.send). */
	public HttpHandler(HttpMethod method, String url, RequestParams params, String charset, int timeout,
			RequestCallBack<T> callBack) {
		this(method, url, params, charset, timeout, null, false, false, callBack);
	}

	/** A download into the file target, which is the result (HttpUtils.download). */
	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, int timeout,
			RequestCallBack<T> callBack) {
		this(HttpMethod.GET, url, null, null, timeout, target, autoResume, autoRename, callBack);
	}

	private HttpHandler(HttpMethod method, String url, RequestParams params, String charset, int timeout,
			String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.charset = charset;
		this.timeout = timeout;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onCancelled();
				}
			}
		});
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		post(State.STARTED, new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			try {
				if (target == null) {
					send(conn);
				} else {
					download(conn);
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			fail(new HttpException(e));
		}
	}

	private void send(HttpURLConnection conn) throws IOException {
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
				if (header.getValue() != null) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
		}
		if (method == HttpMethod.POST) {
			HttpEntity entity = (params != null ? params : new RequestParams()).buildEntity();
			String contentType = params != null ? params.bodyContentType(entity) : null;
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
		}
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			failStatus(conn, code);
			return;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		@SuppressWarnings("unchecked")
		T text = (T) new String(body.toByteArray(), charset);
		succeed(code, text);
	}

	private void download(HttpURLConnection conn) throws IOException {
		File file = new File(target);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		long start = autoResume && file.isFile() ? file.length() : 0;
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int code = conn.getResponseCode();
		if (code == 416 && start > 0) {
			// nothing left past what is stored: the file is complete
			succeedWithFile(code, file);
			return;
		}
		if (code < 200 || code >= 300) {
			failStatus(conn, code);
			return;
		}
		boolean append = code == 206 && start > 0;
		if (!append) {
			start = 0;
		}
		long length = conn.getContentLengthLong();
		final long total = length < 0 ? -1 : start + length;
		long current = start;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file, append);
		try {
			loading(total, current);
			long lastReport = System.currentTimeMillis();
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					return;
				}
				out.write(buf, 0, n);
				current += n;
				if (System.currentTimeMillis() - lastReport >= LOADING_INTERVAL_MS) {
					loading(total, current);
					lastReport = System.currentTimeMillis();
				}
			}
		} finally {
			out.close();
			in.close();
		}
		loading(total, current);
		if (autoRename) {
			String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
			if (name != null) {
				File renamed = new File(file.getParentFile(), name);
				if (!renamed.exists() && file.renameTo(renamed)) {
					file = renamed;
				}
			}
		}
		succeedWithFile(code, file);
	}

	private static String fileNameOf(String contentDisposition) {
		if (contentDisposition == null) {
			return null;
		}
		int i = contentDisposition.indexOf("filename=");
		if (i < 0) {
			return null;
		}
		String name = contentDisposition.substring(i + "filename=".length());
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = name.trim().replace("\"", "");
		name = new File(name).getName();
		return name.length() == 0 ? null : name;
	}

	@SuppressWarnings("unchecked")
	private void succeedWithFile(int code, File file) {
		succeed(code, (T) file);
	}

	private void succeed(int code, T result) {
		final ResponseInfo<T> info = new ResponseInfo<T>(code, result);
		post(State.SUCCESS, new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void failStatus(HttpURLConnection conn, int code) throws IOException {
		String reason = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
		fail(new HttpException(code, reason));
	}

	private void fail(final HttpException error) {
		post(State.FAILURE, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private void loading(final long total, final long current) {
		post(State.LOADING, new Runnable() {
			@Override
			public void run() {
				// The isUploading argument is always false in this stub, so no upload progress is
				// ever reported; the xUtils handler also reports progress while a request body is
				// being sent, passing true.
				callBack.onLoading(total, current, false);
			}
		});
	}

	/** On the main looper, unless cancelled by then: the state becomes newState, then the callback runs. */
	private void post(final State newState, final Runnable call) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = newState;
				if (callBack != null) {
					call.run();
				}
			}
		});
	}
}
