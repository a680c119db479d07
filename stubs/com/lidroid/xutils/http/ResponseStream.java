// Stand-in for xUtils' ResponseStream (xUtils is not served here): the answer of a synchronous
// request, its HTTP status and its body.
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {

	private final int statusCode;

	private final byte[] body;

	public ResponseStream(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String readString() throws IOException {
		return new String(body, "UTF-8");
	}
}
