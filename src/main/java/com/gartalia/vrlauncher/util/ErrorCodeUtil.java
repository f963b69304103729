package com.gartalia.vrlauncher.util;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Maps a request failure to the app's error codes (20001 no network and 30008 unreadable reply,
 * as the tasks use them).
 */
public class ErrorCodeUtil {
	public static final int NO_NETWORK = 20001;
	public static final int TIMEOUT = 20002;
	public static final int IO_ERROR = 20003;
	public static final int UNKNOWN = 30000;
	public static final int PARSE_ERROR = 30008;

	public static int getErrorCode(Throwable e) {
		// Order matters: the timeout and network exceptions are also IOExceptions, so they must be
		// checked before the IOException fallback.
		if (e instanceof SocketTimeoutException
				|| e instanceof org.apache.http.conn.ConnectTimeoutException) {
			return TIMEOUT;
		}
		if (e instanceof UnknownHostException || e instanceof ConnectException
				|| e instanceof NoRouteToHostException) {
			return NO_NETWORK;
		}
		if (e instanceof JSONException || e instanceof com.google.gson.JsonParseException) {
			return PARSE_ERROR;
		}
		if (e instanceof IOException) {
			return IO_ERROR;
		}
		// Any other throwable, and null, gives UNKNOWN.
		return UNKNOWN;
	}
}
