/*
 * Stand-in for the Xiaomi push SDK's receiver base com.xiaomi.mipush.sdk.PushMessageReceiver (not
 * available here). There is no push service: a broadcast of ACTION with the extras below stands in
 * for what the SDK delivers, and is handed to the app's callbacks: a command result (EXTRA_COMMAND,
 * EXTRA_ARGS, EXTRA_RESULT) to onCommandResult, and for "register" also to
 * onReceiveRegisterResult; a message (EXTRA_MESSAGE_ID, EXTRA_ALIAS, EXTRA_TOPIC) to
 * onReceivePassThroughMessage, onNotificationMessageArrived or onNotificationMessageClicked, after
 * EXTRA_TYPE.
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
            MiPushCommandMessage message = new MiPushCommandMessage(command, intent.getStringArrayListExtra(EXTRA_ARGS),
                    intent.getLongExtra(EXTRA_RESULT, 0));
            onCommandResult(context, message);
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, message);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getStringExtra(EXTRA_ALIAS), intent.getStringExtra(EXTRA_TOPIC));
        String type = intent.getStringExtra(EXTRA_TYPE);
        if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    /** A pass-through message. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** A notification the user clicked. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A notification that arrived. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The result of any command. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /** The result of registering. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
