// Stand-in for xUtils' HttpRequest: only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	public enum HttpMethod {
		POST
	}

	private HttpRequest() {
	}
}
