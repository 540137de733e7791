// Stand-in for the com.lidroid.xutils library's HttpRequest (not served by any registry):
// only its HttpMethod enum is used, naming the methods HttpUtils.send is called with.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST exist in this stub, while xUtils's HttpMethod also has PUT, DELETE,
		 * HEAD and others.
		 */
		GET, POST
	}
}
