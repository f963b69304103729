/*
 * Runs a Runnable on the main thread and returns only after it has finished. A call made off the
 * main thread wraps the Runnable in a BlockingRunnable, posts it to one shared TimeSliceHandler on
 * the main looper and waits on it.
 */
package com.gartalia.vrlauncher.geturls;

import android.os.Looper;

public final class MainThreadRunner {
    private static TimeSliceHandler instance = null;

    /**
     * 获取主线程上的TimeSliceHandler对象
     */
    private static TimeSliceHandler getHandler() {
        //Looper.getMainLooper() : return the main application looper
        if (instance == null) {
            synchronized(MainThreadRunner.class) {
                if (instance == null) {
                    // The handler is built once for the process; 20 is the slice in milliseconds
                    // that each drain of its queue may use before yielding.
                    instance = new TimeSliceHandler(Looper.getMainLooper(), 20);
                }
            }
        }
        return instance;
    }

    /**
     * 在主线程中执行runnable
     * 需要同步执行
     */
    public static void runOnMainThread(Runnable runnable) {
    	///调用者与执行者在相同的线程，调用run方法
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Running inline here is required, because posting and then waiting on the main thread
            // would block the very thread that has to run the task.
            runnable.run();
        } else {
        	///这里用一个BlockingRunnable对象封装此Runnable对象
            BlockingRunnable blockingRunnable = new BlockingRunnable(runnable);
            TimeSliceHandler handler = getHandler();
            /// 执行此阻塞Runnable对象
            handler.post(blockingRunnable);
            ///下面执行await方法，阻塞，等待执行完成
            blockingRunnable.await();
        }
    }
}
