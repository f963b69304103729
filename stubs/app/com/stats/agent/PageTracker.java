/*
 * Stand-in for the page-time analytics agent com.stats.agent.PageTracker (not available here):
 * measures how long each page stays in front and logs it instead of uploading it.
 */
package com.stats.agent;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PageTracker {
    private static final Map<String, Long> sResumedAt = new HashMap<String, Long>();

    public static synchronized void onResume(Activity activity) {
        sResumedAt.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Activity activity) {
        Long start = sResumedAt.remove(activity.getClass().getName());
        if (start != null) {
            Log.i("PageTracker", activity.getClass().getSimpleName() + " shown "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
