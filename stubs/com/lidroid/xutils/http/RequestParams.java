// Stand-in for xUtils' RequestParams (xUtils is not served here): headers and the body of a
// request, either an HttpEntity as given or form fields sent url-encoded.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class RequestParams {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	private HttpEntity bodyEntity;

	public void setContentType(String contentType) {
		headers.put("Content-Type", contentType);
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void addBodyParameter(NameValuePair pair) {
		bodyParams.add(pair);
	}

	public Map<String, String> getHeaders() {
		Map<String, String> all = new LinkedHashMap<String, String>();
		if (bodyEntity == null && !bodyParams.isEmpty()) {
			all.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		all.putAll(headers);
		return all;
	}

	/** The bytes to send: the entity's, else the form fields, else none. */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bodyEntity != null) {
			bodyEntity.writeTo(out);
		} else {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair pair : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			out.write(sb.toString().getBytes("UTF-8"));
		}
		return out.toByteArray();
	}
}
