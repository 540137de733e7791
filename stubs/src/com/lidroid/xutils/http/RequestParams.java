// Stand-in for the com.lidroid.xutils library's RequestParams (not served by any registry):
// the headers and body of one request. The body is the entity set with setBodyEntity, else the body
// parameters, form-urlencoded (UTF-8).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private HttpEntity bodyEntity;
	private String contentType;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	boolean hasBody() {
		return bodyEntity != null || !bodyParams.isEmpty();
	}

	/** Builds the entity that is sent: the one set, or a form-urlencoded one. */
	HttpEntity buildEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		StringBuilder form = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new StringEntity(form.toString(),
				ContentType.create("application/x-www-form-urlencoded", StandardCharsets.UTF_8));
	}

	/** Content-Type of the body: the one set with setContentType, else the entity's own. */
	String bodyContentType(HttpEntity entity) {
		if (contentType != null) {
			return contentType;
		}
		return entity.getContentType() == null ? null : entity.getContentType().getValue();
	}

}
