// Stand-in for the com.lidroid.xutils library's ResponseInfo (not served by any registry):
// a successful reply: the body text (send) or the stored file (download), and the HTTP status.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result and the status code are kept in this stub, while xUtils's ResponseInfo also
	 * carries the reason phrase, headers and content length.
	 */
	public final T result;
	public final int statusCode;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
