// Stand-in for xUtils' ResponseInfo (xUtils is not served here): the body of a successful answer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final int statusCode;

	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
