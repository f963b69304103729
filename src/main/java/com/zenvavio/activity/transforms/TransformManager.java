/*
 * Static front that forwards attach, enter and exit to one shared ScaleTransform, so every
 * activity uses the same transform and its single captured decor view.
 */
package com.zenvavio.activity.transforms;

import android.app.Activity;

public class TransformManager {
    private static Transform transform = new ScaleTransform();

    /**
     * enter
     * @param act
     */
    public static void enter(Activity act) {
        transform.enter(act);
    }

    /**
     * attach
     * @param act
     */
    public static void attach(Activity act) {
        transform.attach(act);
    }

    /**
     * exit
     * @param listener
     */
    public static void exit(Transform.TransitionEndListener listener) {
        transform.exit(listener);
    }
}
