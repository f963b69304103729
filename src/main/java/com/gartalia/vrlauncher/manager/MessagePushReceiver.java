package com.gartalia.vrlauncher.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.gartalia.common.util.Logger2;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.BaseFragment;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.c;
import com.xiaomi.mipush.sdk.d;
import com.xiaomi.mipush.sdk.e;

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
    private Logger2 logger = new Logger2(BaseFragment.class);

    private String[] countryTags = new String[]{"country=tw","country=zh","country=en"};

    @Override
    public void a(Context context, e message) {
        logger.log("onReceivePassThroughMessage");

        messageId = message.c();

        if (!TextUtils.isEmpty(message.e())) {
            topic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            alias = message.d();
        }
    }

    @Override
    public void b(Context context, e message) {
        logger.log("onNotificationMessageClicked");

        messageId = message.c();

        if (!TextUtils.isEmpty(message.e())) {
            topic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            alias = message.d();
        }
    }

    @Override
    public void c(Context context, e message) {
        logger.log("onNotificationMessageArrived");

        messageId = message.c();

        if (!TextUtils.isEmpty(message.e())) {
            topic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            alias = message.d();
        }
    }

    @Override
    public void a(Context context, d message) {
        String cmd = message.a();
        List<String> arg = message.b();
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0) : null);
        String cmdArg2 = ((arg != null && arg.size() > 1) ? arg.get(1) : null);

        if ("register".equals(cmd)) {
            if (message.c() == 0) {
                regId = cmdArg1;
            }
        } else if ("set-alias".equals(cmd)) {
            if (message.c() == 0) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(cmd)) {
            if (message.c() == 0) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(cmd)) {
            if (message.c() == 0) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(cmd)) {
            if (message.c() == 0) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(cmd)) {
            if (message.c() == 0) {
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }

    }

    @Override
    public void b(Context context, d message) {
        String command = message.a();
        List<String> arg = message.b();
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0) : null);
        String cmdArg2 = ((arg != null && arg.size() > 1) ? arg.get(1) : null);
        if ("register".equals(command)) {
            if (message.c() == 0) {
                regId = cmdArg1;

                c.b(context, "version="+StorageUtil.getVersionName(), null);
                c.b(context, "model="+Build.MODEL, null);
                c.c(context,"login",null);
                c.b(context,"unlogin",null);
                String country = context.getResources().getConfiguration().locale.getCountry();
                String countryTag = country.toLowerCase().equals("tw")?"tw":(country.toLowerCase().equals("cn")?"zh":"en");
                if (!c.b(context).contains("country="+countryTag)) {
                    // drop any previously subscribed country topic before subscribing to the current one
                    for (int i=0;i<c.b(context).size();i++) {
                        if (((String) c.b(context).get(i)).startsWith("country")) {
                            c.c(context, (String) c.b(context).get(i), null);
                        }
                    }
                    c.b(context, "country="+countryTag, null);

                    logger.log("country="+countryTag);
                }

                logger.log("topic="+c.b(context).toString());
            }
        }
    }

}
