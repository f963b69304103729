package com.gartalia.user.member.task;

/**
 * Life of a MemberTask: waiting to run, sent, result dispatched, or canceled before it ran.
 */
public enum TaskState {
	/**
	 * execute() checks CANCELED before sending; DONE is set once a result has been reported.
	 */
	TS_IDLE, TS_DOING, TS_DONE, TS_CANCELED
}
