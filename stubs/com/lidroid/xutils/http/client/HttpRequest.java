// Stand-in for xUtils' HttpRequest (xUtils is not served here): only the method names the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
