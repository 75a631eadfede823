/*
 * Pairs a status code and body bytes with the HttpRequestInfo that produced them. error stays null
 * unless assigned after construction.
 */
package com.renvelio.engine;

public class HttpResponse {
	public int responseCode;
	public byte[] responseData;
	public HttpRequestInfo request;
	public Exception error = null;
	
	public HttpResponse(HttpRequestInfo request, int responseCode, byte[] responseData) {
		this.request = request;
		this.responseCode = responseCode;
		this.responseData = responseData;
	}
}
