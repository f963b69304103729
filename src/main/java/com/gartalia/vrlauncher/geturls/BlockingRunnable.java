/*
 * Wraps a Runnable so another thread can wait until it has run: run executes it under the object's
 * lock, then sets done and wakes waiters, and await blocks until that happens.
 */
package com.gartalia.vrlauncher.geturls;

/**
 * 阻塞Runnable对象，将等待同步直到在主线程上执行完
 *
 */
final class BlockingRunnable {
    boolean done = false;
    Runnable runnable;

    BlockingRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public  void run() {
    	synchronized (this) {
		    try {
		    	runnable.run();
		    } finally { // the waiting caller is woken even when run throws
		        done = true;
		        /// 执行完成后，唤醒在 await() 中等待的线程
		        try{
		        	notifyAll();
		        }
		        catch(Exception e){
		        	e.printStackTrace();
		        }
		    }
    	}
    }

    public void await() {
        // Checking done again under the lock keeps a caller from waiting when run finished before
        // the caller got the monitor.
        if (!done) {
            synchronized (this) {
                if (!done) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
