package com.gartalia.vrlauncher.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagePushReceiverTest {

    @Test
    @Config(qualifiers = "zh-rTW")
    public void registrationSubscribesVersionModelLoginAndCountryTopics() {
        Context app = RuntimeEnvironment.getApplication();
        com.xiaomi.mipush.sdk.c.b(app, "country=en", null); // left from an earlier locale
        Intent registered = new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGS, new ArrayList<>(Arrays.asList("reg-1")))
                .putExtra(PushMessageReceiver.EXTRA_RESULT, 0L);
        new MessagePushReceiver().onReceive(app, registered);
        assertEquals(Arrays.asList("version=1.0", "model=" + Build.MODEL, "unlogin", "country=tw"),
                com.xiaomi.mipush.sdk.c.b(app));
    }
}
