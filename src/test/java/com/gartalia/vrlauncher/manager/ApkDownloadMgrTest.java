package com.gartalia.vrlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.user.member.task.Members;
import com.gartalia.vrlauncher.MainActivity;
import com.gartalia.vrlauncher.services.NotificationInstallService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** ApkDownloadMgr as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadMgrTest {
    /**
     * Every code given to onDownloadErrorCallback, 0 included, which the tests read as success.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Each finished download as "key/type".
     */
    private final List<String> finished = new ArrayList<>();
    private ApkDownloadMgr mgr;
    private DownloadEngine engine;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        Engines.onWifiWithSpace();
        engine = Engines.fresh();
        // Both singletons are cleared so getInstance builds new ones for this test's engine and
        // activity; static fields otherwise outlive a test.
        for (Class<?> c : new Class<?>[]{ApkDownloadMgr.class, InstallManager.class}) { // as at app start
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Set before the manager is first reached, as it is once the app has started.
        MainActivity.Instance = Robolectric.buildActivity(MainActivity.class).setup().get();
        mgr = ApkDownloadMgr.getInstance(); // as Unity reaches it
        mgr.setDwnCallbackListener(new ApkDownloadMgr.DownloadCallback() {
            @Override
            public void onDownloadErrorCallback(int error) {
                codes.add(error);
            }

            @Override
            public void onDownloadFinished(String key, int type) {
                finished.add(key + "/" + type);
            }
        });
    }

    /**
     * null when the manager has no task for the key.
     */
    private JsonObject task(String key) {
        String json = mgr.getDownloadInfo(key);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void appDownloadListedPausedResumedFinishedInstalledDeleted() throws Exception {
        // A loopback socket that never accepts or answers, so a download from it stays in
        // progress.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WorkDownloadInfo first = new WorkDownloadInfo(); // takes the one download slot
            first.id = 1;
            first.type = "IMAGE";
            first.url = "http://localhost:" + silent.getLocalPort() + "/slow.jpg";
            first.path = StorageUtil.getDownloadDir();
            first.fileName = "slow.jpg";
            first.downloadType = 4;
            // 0: the engine took the task.
            assertEquals(0, engine.createTask(first));

            assertEquals(0, mgr.createAppTask("{appKey:101,appId:'A0001',versionCode:3,type:1,packageType:0,"
                    + "fileSize:113000,title:'Sky Raid',packagename:'com.demo.skyraid',remoteVersion:'1.2.0'}"));
            // Waits for both the callback's code and the task's listing.
            Engines.await(() -> !codes.isEmpty() && task("com.demo.skyraid") != null);
            assertEquals(Integer.valueOf(0), codes.get(0));
            assertTrue(mgr.getDownloadList(false).contains("\"mTitle\":\"Sky Raid\""));
            int id = task("com.demo.skyraid").get("downloadId").getAsInt();
            Engines.await(() -> task("com.demo.skyraid").get("state").getAsInt() == 0); // queued behind the first

            // The states seen here: 0 queued, 2 paused, 3 finished.
            mgr.pauseDownloadTask(id);
            Engines.await(() -> task("com.demo.skyraid").get("state").getAsInt() == 2);
            // Deleting the first task frees the slot, so the resumed task can run at once.
            mgr.deleteDownloadTask(first.downloadId);
            assertEquals(0, mgr.resumeDownloadTask(id));
            Engines.await(() -> task("com.demo.skyraid").get("state").getAsInt() == 3);
            File apk = new File(StorageUtil.getDownloadDir(), "Sky Raid.apk");
            assertEquals(113000, apk.length());
            // No ".rf" file stays beside the finished apk.
            assertFalse(new File(apk + ".rf").exists());
            Engines.await(() -> finished.contains("com.demo.skyraid/1")); // Unity is told

            // the "downloaded" notification starts the install through the system installer
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification shares the download id; its content intent wraps the service start.
            Intent service = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
            // The intent is run through the service by hand, with flags 0 and start id 1.
            Robolectric.buildService(NotificationInstallService.class, service).create().startCommand(0, 1);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            mgr.deleteDownloadTask(id);
            assertNull(task("com.demo.skyraid"));
            assertFalse(apk.exists());
        }
    }

    @Test
    public void photoDownloadEndsInTheLocalGallery() {
        assertEquals(0, mgr.createPhotoTask("{id:302,title:'Desert Dunes',mAuthorId:51,authorName:'Bo',"
                + "description:'Desert Dunes',type:'IMAGE',mode:17,url:'http://files.example/files/photo302.jpg',"
                + "filesize:31500,tags:'Desert'}"));
        Engines.await(() -> mgr.getLocalGallery().contains("Desert Dunes.jpg"));
        JsonObject record = JsonParser.parseString(mgr.getLocalGallery()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(302, record.get("mId").getAsInt());
        assertTrue(new File(record.get("filepath").getAsString()).exists());
    }

    @Test
    public void photoOverTwoGigabytesKeepsItsSize() throws Exception {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so a size held in an int would not
        // come back as given.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers: the size stays as given
            assertEquals(0, mgr.createPhotoTask("{id:303,title:'Big Sky',mAuthorId:51,authorName:'Bo',description:'',"
                    + "type:'IMAGE',mode:17,url:'http://localhost:" + silent.getLocalPort() + "/big.jpg',"
                    + "filesize:3000000000,tags:''}"));
            assertEquals(3000000000L, engine.getTask("303").fileSize);
            // Deleted while the socket is still open, so nothing of this download stays in the
            // engine.
            mgr.deleteDownloadTask(engine.getTask("303").downloadId);
        }
    }

    @Test
    public void resumingAnUnknownTaskIsAnsweredByTheEngine() {
        // No task 9999 was ever created, and the engine's answer is passed back unchanged.
        assertTrue(mgr.resumeDownloadTask(9999) != 0);
    }

    @Test
    public void freeVideoEndsInTheLocalVideoList() {
        assertEquals(0, mgr.createVideoTask("{productName:'Glacier Walk',productId:201,productType:1,prices:[]}",
                "{albumId:201,fileName:'Glacier Walk',videoId:2011,subtitles:'',poster:'',mode:17}"));
        // The saved name is derived from the title: "Glacier Walk" gives "Glacier_Walk_720P.rmf".
        Engines.await(() -> mgr.getLocalVideoList().contains("Glacier_Walk_720P.rmf"));
        JsonArray list = JsonParser.parseString(mgr.getLocalVideoList()).getAsJsonArray();
        JsonObject video = list.get(0).getAsJsonObject();
        assertEquals("201", video.get("albumnId").getAsString());
        assertEquals(250000, new File(video.get("videoPath").getAsString()).length());
        Engines.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(0), codes.get(0));
        // Same album again: the answer comes through the callback rather than the return value.
        mgr.createVideoTask("{productName:'Glacier Walk',productId:201,productType:1,prices:[]}",
                "{albumId:201,fileName:'Glacier Walk',videoId:2011,subtitles:'',poster:'',mode:17}");
        Engines.await(() -> codes.size() == 2);
        assertEquals(Integer.valueOf(10002), codes.get(1)); // already downloaded: the file stays
        assertEquals(250000, new File(video.get("videoPath").getAsString()).length());
        assertEquals(-2, mgr.createVideoTask("", "{albumId:201}")); // a price is required
    }

    @Test
    public void paidAlbumComesBackUnpaidAndMakesNoTask() {
        // Signed in, so the paid album is asked of the server, which answers with its rtn.
        Members.signIn();
        mgr.createVideoTask("{productName:'Reef Dive',productId:203,productType:1,prices:[{price:300,currencyId:6}]}",
                "{albumId:203,fileName:'Reef Dive',videoId:2031,subtitles:'',poster:'',mode:6}");
        Engines.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(1), codes.get(0)); // the server's rtn: not paid
        assertNull(engine.getTask("203"));
    }

    @Test
    public void installStateAppsAndLaunchAnswerFromThePackageManager() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing installed yet: state 0, and launching reports that.
        assertEquals(0, ApkDownloadMgr.getInstallState("com.demo.calmbeach", 2));
        assertEquals(ApkDownloadMgr.LAUNCHER_NOT_INSTALL, mgr.launchApp("com.demo.calmbeach", "", false));

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.demo.calmbeach";
        pi.versionCode = 1;
        pi.versionName = "1.0.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A launcher entry is registered so the package manager can resolve the app's main
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main,
                new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = "com.demo.calmbeach";
                    activityInfo.name = "com.demo.calmbeach.Main";
                }});
        // Installed at versionCode 1; the answer depends on the second argument, 10 for 2 and 9
        // for 1.
        assertEquals(10, ApkDownloadMgr.getInstallState("com.demo.calmbeach", 2));
        assertEquals(9, ApkDownloadMgr.getInstallState("com.demo.calmbeach", 1));

        com.gartalia.sweedee.model.AppDownloadInfo done = new com.gartalia.sweedee.model.AppDownloadInfo();
        done.pkgName = "com.demo.calmbeach"; // the store installed it: the system reports the new package
        done.appId = "A0011";
        done.downloadType = 2;
        done.path = StorageUtil.getDownloadDir();
        done.fileName = "Calm Beach.apk";
        // installApk gets an existing apk file, empty as it is.
        try {
            new File(done.path).mkdirs();
            new File(done.path, done.fileName).createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        InstallManager.getInstance().installApk(done);
        // Sent as the system would after an install, so the store records the app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.calmbeach")));
        Engines.await(() -> ApkDownloadMgr.getInstallApps().contains("\"A0011\""));
        JsonObject listed = null;
        // Other installed apps may be listed too, so the entry is picked by package name.
        for (com.google.gson.JsonElement e : JsonParser.parseString(ApkDownloadMgr.getInstallApps()).getAsJsonArray()) {
            if ("com.demo.calmbeach".equals(e.getAsJsonObject().get("packagename").getAsString())) listed = e.getAsJsonObject();
        }
        assertEquals("A0011", listed.get("appId").getAsString());
        assertEquals(1, listed.get("versionCode").getAsInt());

        assertEquals(ApkDownloadMgr.LAUNCHER_OK, mgr.launchApp("com.demo.calmbeach", "", false));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Other started activities are skipped until one for this package, by package or
        // component.
        while (started != null && !"com.demo.calmbeach".equals(started.getPackage())
                && (started.getComponent() == null || !"com.demo.calmbeach".equals(started.getComponent().getPackageName()))) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(started != null);
    }
}
