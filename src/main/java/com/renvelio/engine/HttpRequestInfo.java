/*
 * Describes one HTTP request: its URL, a caller-chosen id, a sync flag, a timeout in seconds, an
 * optional body and headers. The raw HashMap parameter is stored unchecked.
 */
package com.renvelio.engine;

import java.util.HashMap;

public class HttpRequestInfo {
	public int requestId;
	public boolean isSync;
	public String url;
	public byte[] postData;
	public int timeoutSeconds;
	public HashMap<String, String> headers;
	
	public HttpRequestInfo(String url, int id, boolean isSync, int timeoutSec, byte[] postData, HashMap headers) {
		this.url = url;
		this.requestId = id;
		this.timeoutSeconds = timeoutSec;
		this.postData = postData;
		this.isSync = isSync;
		this.headers = headers;
	}
}
