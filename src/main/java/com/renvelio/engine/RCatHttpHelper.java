/*
 * Performs HTTP requests for native code and hands each result back through native callbacks.
 * sendRequest builds a request record and either runs the connection on the calling thread when
 * isSyncRequest is set, or posts to the GL thread, which starts a UrlTask so the connection runs
 * in the background. Both paths end in openUrlConnection, which returns a response holding either
 * the body bytes or the caught exception. retrieveResponse then routes it to the data or error
 * callback with the request id and sync flag.
 */
package com.renvelio.engine;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class RCatHttpHelper { 
	private final static String TAG = "RCatHttpHelper";

	private static native void nativeRetrieveResponseData(int requestId, int responseCode, boolean isSyncRequest, int dataLength, byte responseData[]);
	private static native void nativeRetrieveResponseError(int requestId, int responseCode, boolean isSyncRequest, String error);

	/**
	 * Shared object used only to reach the instance methods openUrlConnection and startUrlTask
	 * from static code.
	 */
	private static RCatHttpHelper instance = new RCatHttpHelper();
	private static boolean DEBUG = false;

	static void retrieveResponse(HttpResponse response) {
		if (response != null) {
			if (response.error == null) {
				retrieveResponseData(response.request.requestId, response.responseCode, response.request.isSync, response.responseData.length, response.responseData);
			} else {
				// Errors always carry response code 0, even when a status was read before the
				// failure.
				retrieveResponseError(response.request.requestId, 0, response.request.isSync, response.error.toString());
			}
		}
	}

	private static void retrieveResponseData(int requestId, int responseCode, boolean isSyncRequest, int dataLength, byte responseData[]) {
		nativeRetrieveResponseData(requestId, responseCode, isSyncRequest, dataLength, responseData);
	}

	private static void retrieveResponseError(int requestId, int responseCode, boolean isSyncRequest, String error) {
		nativeRetrieveResponseError(requestId, responseCode, isSyncRequest, error);
	}

	static void sendRequest(String url, boolean isSyncRequest, int requestId, int timeout, int postDataLength, byte postData[], HashMap headers) {
		// With DEBUG set, postData must be non-null here, because its length and contents are
		// logged.
		if (DEBUG) {
			Log.d(TAG, "isSyncRequest "	+ isSyncRequest);
			Log.d(TAG, "sendRequest "	+ url);
			Log.d(TAG, "timeout "		+ timeout);
			Log.d(TAG, "requsetId "		+ requestId);
			Log.d(TAG, "postDataLength "+ postDataLength + " " + postData.length);
			Log.d(TAG, "postData "		+ new String(postData));
		}

		HttpRequestInfo requestInfo = new HttpRequestInfo(url, requestId, isSyncRequest, timeout, postData, headers);
		if (isSyncRequest) {
			HttpResponse response = instance.openUrlConnection(requestInfo);
			retrieveResponse(response);
		} else {
			instance.startUrlTask(requestInfo);
		}	
	}

	HttpResponse openUrlConnection(HttpRequestInfo requestInfo) {
		int responseCode = 0;
		try {
			URL url = new URL(requestInfo.url);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// Only the connect timeout is set from the seconds value; for example 15 becomes 15000
			// ms.
			connection.setConnectTimeout(requestInfo.timeoutSeconds * 1000); // milliseconds 
			// postData must not be null. An empty array sends a plain request with no body. Custom
			// headers are applied to every request.
			for (String key: requestInfo.headers.keySet()) {
				connection.setRequestProperty(key, requestInfo.headers.get(key));
			}
			// A non-empty body switches the request to POST with an explicit Content-Length, so a
			// 120-byte body sends "120". Headers are set above this, because HttpURLConnection
			// takes request properties only before the output stream is opened.
			if (requestInfo.postData.length != 0) {
				connection.setDoOutput(true); 
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Length", Integer.toString(requestInfo.postData.length));
				connection.setUseCaches(false);
				OutputStream wr = connection.getOutputStream();
				wr.write(requestInfo.postData);
				wr.close();
			}
			responseCode = connection.getResponseCode();
			InputStream in = connection.getInputStream();
			BufferedInputStream bufferedIn = new BufferedInputStream(in);
			ByteArrayBuffer receivedData = new ByteArrayBuffer(50);
			int read = 0; 
			int bufSize = 512;
			byte[] buf = new byte[bufSize];
			// Reads at most 512 bytes per pass into the growing buffer until end of stream, so a
			// 1200-byte body arrives as several chunks whose sizes sum to 1200.
			while(true) {
				read = bufferedIn.read(buf);
				if (read == -1) {
					break;
				}
				receivedData.append(buf, 0, read);
			}
			bufferedIn.close();
			return new HttpResponse(requestInfo, responseCode, receivedData.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			// The body is null on failure; responseCode is still 0 if the exception came before
			// the status was read.
			HttpResponse errorResponse = new HttpResponse(requestInfo, responseCode, null);
			errorResponse.error = e;
			return errorResponse;
		}
	}

	class UrlTask extends AsyncTask<HttpRequestInfo, Void, HttpResponse> {
		@Override
		protected HttpResponse doInBackground(HttpRequestInfo... requestInfo) {
			// Only the first request is used; a call with no arguments yields null, which
			// retrieveResponse ignores.
			final int count = requestInfo.length;
			if (count > 0) {
				return	openUrlConnection(requestInfo[0]);
			} else {
				return null;
			}
		}
		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			retrieveResponse(result);
		}
	}

	void startUrlTask(final HttpRequestInfo requestInfo) {
		RCatGLSurfaceView.runToGLThread(
			new Runnable() {
				@Override
				public void run() {
					new UrlTask().execute(requestInfo);
				}
		});	
	}
}
