// Stand-in for the com.lidroid.xutils library's RequestParams (not served by any registry):
// the headers and body of one request. The body is the entity set with setBodyEntity, else the body
// parameters: form-urlencoded (UTF-8), or multipart/form-data when a File is among them.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private HttpEntity bodyEntity;
	private String contentType;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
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

	/** Builds the entity that is sent: the one set, a multipart one, or a form-urlencoded one. */
	HttpEntity buildEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		boolean multipart = false;
		for (Object[] p : bodyParams) {
			multipart |= p[1] instanceof File;
		}
		if (multipart) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
			for (Object[] p : bodyParams) {
				if (p[1] instanceof File) {
					builder.addBinaryBody((String) p[0], (File) p[1]);
				} else {
					builder.addTextBody((String) p[0], p[1] == null ? "" : (String) p[1],
							ContentType.create("text/plain", StandardCharsets.UTF_8));
				}
			}
			return builder.build();
		}
		StringBuilder form = new StringBuilder();
		try {
			for (Object[] p : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
						.append(p[1] == null ? "" : URLEncoder.encode((String) p[1], "UTF-8"));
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
