package com.gartalia.user.member.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.gartalia.user.net.http.HttpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What member tasks run in: the HTTP client they send with, and the listeners their results go
 * to. Results are handed over on the main thread, since listeners update views.
 */
public class TaskContext {
	private final HttpClient mHttpClient = new HttpClient();
	/**
	 * Copy-on-write, so listeners may add or remove themselves while a result is being dispatched.
	 */
	private final List<MemberTaskListener> mListeners = new CopyOnWriteArrayList<MemberTaskListener>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public void addListener(MemberTaskListener listener) {
		// Added once only, so a listener is never called twice for one result.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(MemberTaskListener listener) {
		mListeners.remove(listener);
	}

	public void dispatchResult(final MemberTask task, final Bundle result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (MemberTaskListener listener : mListeners) {
					// Every listener is offered every result and each task filters by its action
					// tag; return values are ignored.
					task.handleResult(listener, result);
				}
			}
		});
	}
}
