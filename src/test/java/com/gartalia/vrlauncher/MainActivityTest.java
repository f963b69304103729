package com.gartalia.vrlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.report.sdk.ReportManager;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.manager.AccountManager;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.model.GalleryStartParams;
import com.gartalia.vrlauncher.reveiver.MyAppInstallerReceiver;
import com.gartalia.vrlauncher.model.PlayerStartParams;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * VR mode tests: intents from 2D screens and calls from Unity pass through MainActivity, and each
 * check reads UnityPlayer's message log.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> vr;
    private int seen;

    /**
     * Tears down the one VR activity a test built, if any.
     */
    @After
    public void leaveVr() {
        if (vr != null) {
            vr.pause().stop().destroy();
        }
    }

    /** Enters VR mode through the bridge, as the 2D screens do. */
    private MainActivity enter(int type, Bundle extras) {
        // Marks the log size before entering, so sent() only sees messages from this entry on.
        seen = UnityPlayer.getMessages().size();
        Intent bridge = new Intent(app, UnityBridgeActivity.class).putExtras(extras)
                .putExtra(MainActivity.INTENT_PAR_TYPE, type);
        // The bridge hands off and finishes itself at once.
        assertTrue(Robolectric.buildActivity(UnityBridgeActivity.class, bridge).setup().get().isFinishing());
        Intent next = null; // the bridge's own start, the earliest (a running VR also redirects)
        // Started intents come out newest first, so the last one popped is the earliest. The loop
        // also empties the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            next = i;
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first entry builds MainActivity. Later entries reach the same instance through
        // newIntent, as they do when VR is already running.
        if (vr == null) {
            vr = Robolectric.buildActivity(MainActivity.class, next).setup();
        } else {
            vr.newIntent(next);
        }
        return vr.get();
    }

    /** The argument of the latest message to that method since the last enter/mark, or null. */
    private String sent(String method) {
        // Each entry is {object, method, argument}. The scan runs newest to oldest and stops at
        // seen, and every match must be addressed to MainActivity.UnityGameObject.
        List<String[]> all = UnityPlayer.getMessages();
        for (int i = all.size() - 1; i >= seen; i--) {
            if (all.get(i)[1].equals(method)) {
                assertEquals(MainActivity.UnityGameObject, all.get(i)[0]);
                return all.get(i)[2];
            }
        }
        return null;
    }

    @Test
    public void bridgeHandsTabPlayAndGalleryLaunchesToUnity() {
        Bundle tab = new Bundle();
        tab.putInt("position", 2);
        enter(MainActivity.LAUNCHER_ACTION_COMMON, tab);
        // The tab position reaches Unity as a string, "2" for position 2.
        assertEquals("2", sent("ReqHomeSwitchTab"));

        PlayerStartParams play = new PlayerStartParams();
        play.vName = "Glacier Walk";
        play.albumId = "201";
        play.videoId = 2011;
        Bundle b = new Bundle();
        b.putSerializable(PlayerStartParams.class.getSimpleName(), play);
        enter(MainActivity.LAUNCHER_ACTION_PLAY, b);
        String json = sent("notifyStartOnlinePlayer");
        assertTrue(json, json.contains("\"vName\":\"Glacier Walk\"") && json.contains("\"videoId\":2011"));

        String[] methods = {"notifyStartLocalGallery", "notifyOnlineGallery", "notifyOnlineGalleryWithSearch"};
        // from 0, 1 and 2 select, in that order, the local, online and online-with-search gallery
        // methods.
        for (int from = 0; from < 3; from++) {
            Bundle g = new Bundle();
            g.putInt("from", from);
            g.putSerializable(GalleryStartParams.class.getSimpleName(), new GalleryStartParams(1, from, "link" + from));
            enter(MainActivity.LAUNCHER_ACTION_GALLERY, g);
            json = sent(methods[from]);
            assertTrue(methods[from] + " " + json, json.contains("\"picIndex\":" + from) && json.contains("link" + from));
        }
        // The static extras are cleared once handled, so a later entry cannot replay them.
        assertNull(MainActivity.mExtras);
    }

    @Test
    public void loginBridgeGivesStatesMemberLoginScreenAndLogout() {
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        UserManager um = UserManager.getInstance();
        // Logout state reads 2, a pending login reads 1 and a completed login reads 0. Each change
        // is also pushed to Unity as the same digit.
        um.logout(false);
        assertEquals(2, ma.onUnityGetLoginState());
        assertNull(ma.onUnityGetMemberInfo());
        String mobile = Members.register("secret");
        um.login(mobile, "secret");
        assertEquals(1, ma.onUnityGetLoginState());
        assertEquals("1", sent("notifyUnityLoginStateChange"));
        Engines.await(um::isLoggedIn);
        // The "1" above is sent while the login is still pending. "0" only follows once isLoggedIn
        // holds.
        assertEquals("0", sent("notifyUnityLoginStateChange"));
        assertEquals(0, ma.onUnityGetLoginState());
        assertTrue(ma.onUnityGetMemberInfo().contains("\"mobile\":\"" + mobile + "\""));

        ma.onUnityReqLogin();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromUnity", false));

        ma.onUnityReqLogout();
        // The logged-out state reaches Unity only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ma.onUnityGetLoginState());
        assertEquals("2", sent("notifyUnityLoginStateChange"));
    }

    @Test
    public void walletAmountReachesUnity() {
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        String mobile = Members.signIn();
        StandInServer.onServer("Accounts.recharge", mobile, 6, 500, "VC");
        AccountManager.getInstance().requestAccount();
        // requestAccount answers asynchronously, so this polls until the amount arrives as the
        // string "500".
        Engines.await(() -> "500".equals(sent("notifyUnityAccountChange")));
        assertEquals(500, ma.onUnityGetVirtualAccount());
        UserManager.getInstance().logout(true);
        // After logout the wallet reads 0 again.
        assertEquals(0, ma.onUnityGetVirtualAccount());
    }

    @Test
    public void shutdownReportsRunDurationEvenWithoutVr() {
        StandInServer.ensureStarted();
        ReportManager.getInstance().start();
        // Counts earlier entries first, so a run_duration left by another test cannot satisfy the
        // wait.
        int before = runDurations().size();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        Engines.await(() -> runDurations().size() > before);
        long ms = runDurations().get(runDurations().size() - 1);
        // The duration must be non-negative and under 600000 ms, which is ten minutes.
        assertTrue("duration " + ms, ms >= 0 && ms < 600000);
    }

    /**
     * The run_duration values in StandInServer's report log, oldest first.
     */
    private static List<Long> runDurations() {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString((String) StandInServer.onServer("Accounts.reports")).getAsJsonArray()) {
            if ("run_duration".equals(e.getAsJsonObject().get("action").getAsString())) {
                out.add(e.getAsJsonObject().getAsJsonObject("data").get("duration").getAsLong());
            }
        }
        return out;
    }

    @Test
    public void downloadFinishedAndInstallReachUnity() throws Exception {
        StandInServer.ensureStarted();
        // Gives the storage root ample free blocks so the download's space check passes.
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 100000, 100000);
        enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle()); // Unity in front
        assertEquals(0, ApkDownloadMgr.getInstance().createPhotoTask("{id:304,title:'Old Square',mAuthorId:50,"
                + "authorName:'Ana',description:'',type:'IMAGE',mode:17,url:'http://files.example/files/photo304.jpg',"
                + "filesize:34500,tags:'City'}"));
        Engines.await(() -> sent("notifyDownloadFinished") != null);
        // The arguments go as a JSON array of strings: the photo id "304", then "4".
        assertEquals("[\"304\",\"4\"]", sent("notifyDownloadFinished"));

        AppDownloadInfo apk = new AppDownloadInfo();
        apk.pkgName = "com.demo.calmbeach";
        apk.path = StorageUtil.getDownloadDir();
        apk.fileName = "Calm Beach.apk";
        new File(apk.path).mkdirs();
        new File(apk.path, apk.fileName).createNewFile();
        InstallManager.getInstance().installApk(apk);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // keeps this test's folders: drop them
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        assertEquals("com.demo.calmbeach", sent("notifyAppInstallStart"));
        new MyAppInstallerReceiver().onReceive(app, // the system reports the new package
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.calmbeach")));
        assertEquals("[\"com.demo.calmbeach\",\"0\",\"Calm Beach\"]", sent("notifyAppInstallState"));
    }

    @Test
    public void otherScreenOpenedInVrIsRedirectedBackToVr() {
        enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        // Any other screen started while VR runs sends MainActivity back to the front with
        // LAUNCHER_ACTION_RESUMETHIS.
        Robolectric.buildActivity(Activity.class).setup();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(MainActivity.LAUNCHER_ACTION_RESUMETHIS, back.getIntExtra(MainActivity.INTENT_PAR_TYPE, 0));
    }

    @Test
    public void recreatedVrRedirectsOtherScreensOnlyOnce() {
        enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        vr.recreate();
        // Drains the starts caused by recreation, so only the ones triggered by the next screen
        // are counted.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Robolectric.buildActivity(Activity.class).setup();
        int back = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            back++;
        }
        // Exactly one redirect is allowed: the destroyed instance must not redirect as well.
        assertEquals(1, back);
    }

    @Test
    public void playAndCacheModesRoundTrip() {
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        // The play model starts at 1 and the setters round-trip.
        assertEquals(1, ma.onUnityGetPlayModel());
        ma.onUnitySetPlayModel(3);
        ma.onUnitySetCacheModel(2);
        assertEquals(3, ma.onUnityGetPlayModel());
        assertEquals(2, ma.onUnityGetCacheModel());
    }

    @Test
    public void voiceSearchSendsHeardTextOrSilence() {
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        try {
            // The MICROPHONE property supplies the heard text, and an empty value means silence.
            // The finally block clears it for other tests.
            System.setProperty(SpeechRecognizer.MICROPHONE, "glacier walk");
            ma.startIatSearch();
            shadowOf(Looper.getMainLooper()).idle();
            // Replies carry a numeric prefix and '#'. Heard text follows "1#", silence is "2#",
            // and end of speech is "3#".
            assertEquals("3#", sent("notifyIatEndOfSpeech"));
            assertEquals("1#glacier walk", sent("notifyIatResult"));

            // Re-marks the log so the second run's result is not mistaken for the first.
            seen = UnityPlayer.getMessages().size();
            System.setProperty(SpeechRecognizer.MICROPHONE, "");
            ma.startIatSearch();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2#", sent("notifyIatResult"));
        } finally {
            System.clearProperty(SpeechRecognizer.MICROPHONE);
        }
    }

    @Test
    public void huaShuPlayUrlResolvesThroughServer() {
        StandInServer.ensureStarted();
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        String json = "{\"playUrl\":\"http://play.example/2011\",\"name\":\"Glacier%20Walk\",\"vid\":\"2011\",\"cid\":\"201\"}";
        // The CDN address comes back from the server built from cid 201 and vid 2011:
        // album201_2011.rmf.
        assertEquals("http://files.example/files/album201_2011.rmf", ma.onUnityGetHuaShuCDNUrl(json));
    }

    @Test
    public void headPoseFollowsSensorAndRecenters() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        float s = (float) Math.sqrt(0.5); // 90 degrees about the vertical axis
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR))
                .setValues(new float[]{0, 0, s, s}).build());
        float[] pose = ma.onUnityGetSensorHeadPose();
        assertEquals(0f, pose[0], 1e-5f);
        // After the 90-degree turn the first element is 0 and the second is 1 or -1, depending on
        // the direction convention.
        assertEquals(1f, Math.abs(pose[1]), 1e-5f);
        ma.Recenter();
        pose = ma.onUnityGetSensorHeadPose();
        // After Recenter the 4x4 pose is the identity: indices 0, 5, 10 and 15 are 1 and the rest
        // are 0.
        for (int i = 0; i < 16; i++) {
            assertEquals("pose[" + i + "]", i % 5 == 0 ? 1f : 0f, pose[i], 1e-5f);
        }
    }

    @Test
    public void volumeAndBrightnessChange() {
        MainActivity ma = enter(MainActivity.LAUNCHER_ACTION_COMMON, new Bundle());
        // Creation sets a window brightness, so it is not 0.
        assertNotEquals(0f, ma.getWindow().getAttributes().screenBrightness, 0f);
        // The int form sets an absolute volume. The boolean form steps it by one, 5 to 6.
        assertEquals(5, ma.changeMusicVolume(5));
        assertEquals(6, ma.changeMusicVolume(true));
        assertEquals(6, ma.getMusicVolume());
        ma.setBrightness(128);
        assertEquals(128, ma.getScreenBrightness());
        // Brightness 0..255 maps to the window's 0..1 scale: 128 / 255 is about 0.502.
        assertEquals(128 / 255f, ma.getWindow().getAttributes().screenBrightness, 1e-4f);
    }
}
