package com.gartalia.vrlauncher.util;

import android.content.Context;
import android.content.Intent;

import com.gartalia.common.util.Logger;

/**
 * Starts an installed app's launcher activity.
 */
public class AppActionLauncher {
    private static final String TAG = AppActionLauncher.class.getSimpleName();

    /** From a store card or list: the store's app key and id come along for the log. */
    public static void launch(Context context, String appKey, String appId, String packageName, int type, int from) {
        Logger.logDebug(TAG, "launch appKey=" + appKey + " appId=" + appId);
        launch(context, packageName, type, from);
    }

    public static void launch(Context context, String packageName, int type, int from) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        Logger.logDebug(TAG, "launch " + packageName + " type=" + type + " from=" + from + " intent=" + intent);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
