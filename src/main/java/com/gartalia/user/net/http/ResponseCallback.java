package com.gartalia.user.net.http;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * The reply of one request sent through HttpClient: the body text on a 2xx status, otherwise the
 * error (an HTTP error status arrives as org.apache.http.client.HttpResponseException).
 */
public abstract class ResponseCallback extends TextHttpResponseHandler {

	@Override
	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	public abstract void onFailure(Throwable e);

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Status, headers and body are dropped here, so a subclass sees only the throwable.
		onFailure(throwable);
	}
}
