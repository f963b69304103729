/*
 * Base for activity transitions: attach a view, enter, then exit with a completion callback;
 * duration is in milliseconds.
 */
package com.zenvavio.activity.transforms;

import android.app.Activity;

public abstract class Transform {

    public interface TransitionEndListener {
        public void onEnd();
    }
    protected int duration = 500;

    public abstract void enter(Activity act);
    public abstract void exit(TransitionEndListener listener);
    public abstract void attach(Activity act);

}
