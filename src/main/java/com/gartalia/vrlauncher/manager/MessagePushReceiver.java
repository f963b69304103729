/*
 * Receives push SDK callbacks and keeps the latest registration id, message id, topic, alias and
 * accept-time window in instance fields. The three message callbacks each store the message id and
 * the topic, or the alias only when the topic is empty. onCommandResult copies the arguments of
 * successful commands into those fields. onReceiveRegisterResult, after a successful registration,
 * subscribes to topics for the app version, device model, logged-out state and country, replacing
 * any earlier country topic.
 */
package com.gartalia.vrlauncher.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.BaseFragment;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

/**
 * Callback when something occurs during the service period. So far, this function is mainly
 * to: 1. register; 2. receive message; 3. Notify bar click response; 4. Command results. Through a virtual class heirs to handle these events.
 * Among them the heavy processing procedures should be opened to avoid blocking the main thread, resulting in anr.
 */
public class MessagePushReceiver extends PushMessageReceiver {
    private long lastReceivedTime = -1;
    private String regId;
    private String messageId;
    private String topic;
    private String alias;
    private String acceptTimeStart;
    private String acceptTimeEnd;
    private ClassLogger logger = new ClassLogger(BaseFragment.class);

    private String[] countryTags = new String[]{"country=tw","country=zh","country=en"};

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        logger.log("onReceivePassThroughMessage");

        messageId = message.getMessageId();

        // The topic takes precedence. A message with both set leaves the stored alias unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        logger.log("onNotificationMessageClicked");

        messageId = message.getMessageId();

        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        logger.log("onNotificationMessageArrived");

        messageId = message.getMessageId();

        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String cmd = message.getCommand();
        List<String> arg = message.getCommandArguments();
        // Holds the first and second command arguments, or null when the list is null or too
        // short. A one-element list gives cmdArg2 null.
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0) : null);
        String cmdArg2 = ((arg != null && arg.size() > 1) ? arg.get(1) : null);

        if ("register".equals(cmd)) {
            // Each branch changes fields only when the result code is 0. Any other code leaves the
            // previous values in place.
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
            }
        } else if ("set-alias".equals(cmd)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(cmd)) {
            // Unsetting stores the argument in alias exactly as setting does, and the topic
            // branches below behave the same way.
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(cmd)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(cmd)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(cmd)) {
            // The window start and end come from the first and second arguments.
            if (message.getResultCode() == 0) {
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arg = message.getCommandArguments();
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0) : null);
        String cmdArg2 = ((arg != null && arg.size() > 1) ? arg.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                regId = cmdArg1;

                MiPushClient.subscribe(context, "version="+StorageUtil.getVersionName(), null);
                MiPushClient.subscribe(context, "model="+Build.MODEL, null);
                // Moves the device from the "login" topic to the "unlogin" topic.
                MiPushClient.unsubscribe(context,"login",null);
                MiPushClient.subscribe(context,"unlogin",null);
                String country = context.getResources().getConfiguration().locale.getCountry();
                // Lower-cases the locale country and maps "tw" to "tw", "cn" to "zh" and anything
                // else to "en". For example, a locale country of "US" gives "country=en".
                String countryTag = country.toLowerCase().equals("tw")?"tw":(country.toLowerCase().equals("cn")?"zh":"en");
                // When the current country topic is already in the list, no country subscription
                // changes.
                if (!MiPushClient.getAllTopic(context).contains("country="+countryTag)) {
                    // drop any previously subscribed country topic before subscribing to the current one
                    for (int i=0;i<MiPushClient.getAllTopic(context).size();i++) {
                        // getAllTopic is read again on each pass for both the size and the
                        // element.
                        if (MiPushClient.getAllTopic(context).get(i).startsWith("country")) {
                            MiPushClient.unsubscribe(context, MiPushClient.getAllTopic(context).get(i), null);
                        }
                    }
                    MiPushClient.subscribe(context, "country="+countryTag, null);

                    logger.log("country="+countryTag);
                }

                // Logs the topic list after all the subscription requests have been made.
                logger.log("topic="+MiPushClient.getAllTopic(context).toString());
            }
        }
    }

}
