/*
 * Stand-in for the Xiaomi push SDK's client com.xiaomi.mipush.sdk.MiPushClient (not available
 * here). There is no push service: the topics this device is subscribed to are kept in the shared
 * preferences file "mipush_standin", in subscription order. registerPush(Context, appId, appKey)
 * registers the app: as the SDK does, it answers later, delivering the "register" command with
 * result 0 and a registration id computed from the package to the app's receiver (ACTION, limited
 * to the app's package). subscribe(Context, topic, category) subscribes, unsubscribe(Context,
 * topic, category) unsubscribes, getAllTopic(Context) lists the subscribed topics.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushClient {
    private static final String PREFS = "mipush_standin";
    private static final String TOPICS = "topics";

    /**
     * appId and appKey are ignored; the SDK registers with them.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        final ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toHexString(app.getPackageName().hashCode()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                        .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                        .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGS, args)
                        .putExtra(PushMessageReceiver.EXTRA_RESULT, 0L));
            }
        });
    }

    /**
     * Saves at once and delivers no result; the SDK reports subscribing to onCommandResult.
     */
    public static synchronized void subscribe(Context context, String topic, String category) {
        List<String> topics = getAllTopic(context);
        if (!TextUtils.isEmpty(topic) && !topics.contains(topic)) {
            topics.add(topic);
            save(context, topics);
        }
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        List<String> topics = getAllTopic(context);
        if (topics.remove(topic)) {
            save(context, topics);
        }
    }

    public static synchronized List<String> getAllTopic(Context context) {
        String stored = prefs(context).getString(TOPICS, "");
        List<String> topics = new ArrayList<String>();
        if (!stored.isEmpty()) {
            topics.addAll(Arrays.asList(stored.split("\n")));
        }
        return topics;
    }

    private static void save(Context context, List<String> topics) {
        prefs(context).edit().putString(TOPICS, TextUtils.join("\n", topics)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
