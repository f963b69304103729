package com.gartalia.user.member.task;

import android.os.Bundle;

/**
 * A request to the member (sign-in and profile) service. execute() sends it; the result comes
 * back as a Bundle through TaskContext.dispatchResult, and handleResult hands it to a listener.
 */
public abstract class MemberTask {
	private final TaskContext mContext;
	/**
	 * volatile, so a state set on one thread is seen on the others.
	 */
	private volatile TaskState mState = TaskState.TS_IDLE;

	public MemberTask(TaskContext context) {
		mContext = context;
	}

	/**
	 * true when a request was sent; false when canceled, or when the result was already reported
	 * as a failure.
	 */
	public abstract boolean execute();

	public abstract boolean handleResult(MemberTaskListener listener, Bundle bundle);

	public TaskState getState() {
		return mState;
	}

	public void setState(TaskState state) {
		mState = state;
	}

	public TaskContext getContext() {
		return mContext;
	}
}
