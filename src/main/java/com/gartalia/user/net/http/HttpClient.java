package com.gartalia.user.net.http;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpEntity;

/**
 * The member service's HTTP client: JSON requests over the async client, replies to a
 * ResponseCallback.
 */
public class HttpClient {
	private final AsyncHttpClient mClient = new AsyncHttpClient();

	public HttpClient() {
		// The timeout is in milliseconds, so a request gives up after 30 seconds.
		mClient.setTimeout(30 * 1000);
	}

	public void post(String url, HttpEntity entity, ResponseCallback callback) {
		mClient.post(null, url, entity, "application/json", callback);
	}

	public void get(String url, ResponseCallback callback) {
		mClient.get(url, callback);
	}
}
