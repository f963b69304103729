package com.gartalia.vrlauncher.manager;

import android.content.Context;
import android.os.Build;

import com.gartalia.sweedee.downloadinterface.Engines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagePushReceiverTest {

    @Test
    @Config(qualifiers = "zh-rTW")
    public void appStartRegistersAndSubscribesVersionModelLoginAndCountryTopics() {
        Context app = RuntimeEnvironment.getApplication(); // started: its registration is answered later
        // The wait passes only once this topic is gone and country=tw, from the zh-rTW qualifier,
        // is there.
        com.xiaomi.mipush.sdk.MiPushClient.subscribe(app, "country=en", null); // left from an earlier locale
        // List equality also checks order: version, model, login state, then country.
        List<String> topics = Arrays.asList("version=1.0", "model=" + Build.MODEL, "unlogin", "country=tw");
        Engines.await(() -> topics.equals(com.xiaomi.mipush.sdk.MiPushClient.getAllTopic(app)));
    }
}
