/*
 * Handler that runs queued work on its looper in time slices, so a long queue never holds the
 * looper in one stretch. post queues a BlockingRunnable and sends a taskWhat message only when
 * none is pending. handleMessage runs tasks until sliceMillis has passed and then re-sends itself,
 * or clears the pending flag once the queue is empty. The runnableWhat branch does the same with
 * runnableQueue and runnablesPending.
 */
package com.gartalia.vrlauncher.geturls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

final class TimeSliceHandler extends Handler {
	
	private final static int runnableWhat = 1; 
	private final static int taskWhat = 2;
	private boolean runnablesPending;
	private boolean tasksPending;
	private final int sliceMillis;
	private final Queue<Runnable> runnableQueue;
	private final Queue<BlockingRunnable> taskQueue;

	TimeSliceHandler(Looper looper, int sliceMillis) {
		super(looper);
		this.sliceMillis = sliceMillis;
		this.runnableQueue = new LinkedList<Runnable>();
		this.taskQueue = new LinkedList<BlockingRunnable>();
	}

	/**
	 * 将任务加入队列，由主线程依次执行
	 *
	 */
	void post(BlockingRunnable task) {
		synchronized (taskQueue) {
			taskQueue.offer(task);
			// tasksPending keeps at most one taskWhat message queued; tasks offered while it is
			// set are picked up by the drain loop already under way.
			if (!tasksPending) {
				tasksPending = true;
				if (!sendMessage(obtainMessage(taskWhat))) {
					throw new SendMessageException("Could not send handler message");
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == runnableWhat) {
			try {
				long now = SystemClock.uptimeMillis();
				Runnable runnable;
				do {
					 ///从运行队列中获取到第一个Runnable
					runnable = runnableQueue.poll();
					if (runnable == null) {
						synchronized (runnableQueue) {
							runnable = runnableQueue.poll();
							if (runnable == null) {
								runnablesPending = false;
								return;
							}
						}
					}
					/// 执行Run方法->
					runnable.run();
				} while (SystemClock.uptimeMillis() - now < sliceMillis);
				if (!sendMessage(obtainMessage(runnableWhat))) {
					throw new SendMessageException("Could not send handler message");
				}
				runnablesPending = true;
			} catch (Throwable e) {
				runnablesPending = false;
				throw e;
			}
		} else if (msg.what == taskWhat) {
			try {
				long now = SystemClock.uptimeMillis();
				BlockingRunnable task;
				// With sliceMillis at 20 and tasks taking 8 ms each, the tasks end at 8, 16 and 24
				// ms, so three run before the handler re-sends; every message runs at least one
				// task when the queue has one.
				do {
		            /// 从任务队列中获取到第一个task
					synchronized (taskQueue) { // post offers from other threads
						task = taskQueue.poll();
					}
					if (task == null) {
						synchronized (taskQueue) {
							task = taskQueue.poll();
							// Clearing the flag under the same lock that post uses means a new
							// offer either is polled here or finds the flag false and sends a
							// fresh message.
							if (task == null) {
								tasksPending = false;
								return;
							}
						}
					}
					///执行此task，超出时间片后重新发送消息继续执行
					task.run();
				} while (SystemClock.uptimeMillis() - now < sliceMillis);
				if (!sendMessage(obtainMessage(taskWhat))) {
					throw new SendMessageException("Could not send handler message");
				}
			    tasksPending = true;
			} catch (Throwable e) {
				// Clearing the flag before rethrowing lets the next post start a new drain, since
				// this one has stopped.
				tasksPending = false;
				throw e;
			}
		} else {
			super.handleMessage(msg);
		}
	}
}
