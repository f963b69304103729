package com.gartalia.vrlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.vrlauncher.moduleInfo.AppInfoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Runs on the main looper and keeps only arg1 of RET_CREATE_DOWNLOAD_MSG; other messages are
     * ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG) codes.add(msg.arg1);
        }
    };
    private Activity activity;

    /** An app of the stand-in catalogue, as AppInfoFactory makes it for a card. */
    static AppInfoObject app(int appKey, String appId, String pkg, String title, int versionCode, long size) {
        AppInfoObject app = new AppInfoObject();
        app.appKey = appKey;
        app.appId = appId;
        app.packagename = pkg;
        app.title = title;
        app.versionCode = versionCode;
        app.type = 1;
        app.fileSize = size;
        app.remoteVersion = "1.0";
        return app;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        Engines.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // on Wi-Fi: no mobile-data question
    }

    @Test
    public void resultCodeReachesTheCallersHandler() {
        // Root path given 100000 total, free and available blocks.
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 100000, 100000);
        new AppDownloadManager(activity).startDownload(app(103, "A0003", "com.demo.tiledrop", "Tile Drop", 2, 159000), handler);
        Engines.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(0), codes.get(0));
        AppDownloadInfo task = (AppDownloadInfo) DownloadEngine.getInstance().getTask("com.demo.tiledrop");
        assertEquals("A0003", task.appId);
        assertEquals("Tile Drop.apk", task.fileName);
        Engines.await(() -> DownloadEngine.getInstance().getTask("com.demo.tiledrop").isPaused()); // state 3: downloaded
        assertEquals(159000, new java.io.File(task.getFilePath()).length());
    }

    @Test
    public void anAppTheServerDoesNotKnowGetsOneCode() throws Exception {
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 100000, 100000);
        new AppDownloadManager(activity).startDownload(app(999, "A0999", "com.demo.none", "None", 1, 1000), handler);
        Engines.await(() -> !codes.isEmpty());
        // Waits and runs the main looper again, so a second message would be counted: exactly one
        // code is expected.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[10007]", codes.toString());
    }

    @Test
    public void withNoSpaceTheCodeSaysSo() {
        // Free and available blocks are 0 while the total stays 100000.
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 0, 0);
        new AppDownloadManager(activity).startDownload(app(104, "A0004", "com.demo.moonrally", "Moon Rally", 5, 182000), handler);
        Engines.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(10001), codes.get(0));
        // With no space, no task is created.
        assertNull(DownloadEngine.getInstance().getTask("com.demo.moonrally"));
    }
}
