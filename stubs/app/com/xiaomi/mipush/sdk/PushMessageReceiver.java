/*
 * Stand-in for the Xiaomi push SDK's receiver base com.xiaomi.mipush.sdk.PushMessageReceiver (not
 * available here; the app's build of the SDK is obfuscated, hence the one-letter names). There is no
 * push service: a broadcast of ACTION with the extras below stands in for what the SDK delivers,
 * and is handed to the app's callbacks under the SDK's obfuscated names: a command result
 * (EXTRA_COMMAND, EXTRA_ARGS, EXTRA_RESULT) to a(Context, d), and for "register" also to
 * b(Context, d); a message (EXTRA_MESSAGE_ID, EXTRA_ALIAS, EXTRA_TOPIC) to a (pass-through),
 * c (arrived) or b (clicked) of (Context, e), after EXTRA_TYPE.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ARGS = "args";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TOPIC = "topic";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (command != null) {
            d message = new d(command, intent.getStringArrayListExtra(EXTRA_ARGS),
                    intent.getLongExtra(EXTRA_RESULT, 0));
            a(context, message);
            if ("register".equals(command)) {
                b(context, message);
            }
            return;
        }
        e message = new e(intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getStringExtra(EXTRA_ALIAS), intent.getStringExtra(EXTRA_TOPIC));
        String type = intent.getStringExtra(EXTRA_TYPE);
        if ("clicked".equals(type)) {
            b(context, message);
        } else if ("arrived".equals(type)) {
            c(context, message);
        } else {
            a(context, message);
        }
    }

    /** A pass-through message. */
    public void a(Context context, e message) {
    }

    /** A notification the user clicked. */
    public void b(Context context, e message) {
    }

    /** A notification that arrived. */
    public void c(Context context, e message) {
    }

    /** The result of any command. */
    public void a(Context context, d message) {
    }

    /** The result of registering. */
    public void b(Context context, d message) {
    }
}
