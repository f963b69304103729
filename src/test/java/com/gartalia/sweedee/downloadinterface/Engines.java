package com.gartalia.sweedee.downloadinterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: a download engine as after an app start, and waiting for its replies. */
public final class Engines {
    private Engines() {
    }

    /** Idles the main looper until the condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) {
        // Each pass idles the main looper, so main-thread callbacks run while the test thread
        // waits.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new engine, with the app's download hook on it, once it has started and loaded its task list. */
    public static DownloadEngine restart() throws Exception {
        // The static instance fields are set to null, so getInstance builds new objects.
        for (Class<?> c : new Class<?>[]{DownloadEngine.class, ApkDownloadMgr.class}) { // as at app start
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Cleared so the next FileProvider lookup builds its roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear(); // its roots are this test's folders
        DownloadEngine engine = DownloadEngine.getInstance();
        // The result is unused; the call only creates the manager after the engine.
        ApkDownloadMgr.getInstance();
        Field w = DownloadEngine.class.getDeclaredField("workHandler");
        w.setAccessible(true);
        Handler work = (Handler) w.get(engine);
        CountDownLatch loaded = new CountDownLatch(1);
        // A post that posts again: the latch opens after everything already queued on the work
        // handler has run, and after whatever those tasks posted by then.
        work.post(() -> work.post(loaded::countDown));
        loaded.await(10, TimeUnit.SECONDS);
        return engine;
    }

    /** The device a download starts on: on Wi-Fi (no mobile-data question), with free space. */
    public static void onWifiWithSpace() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network entry means the download does not count as being on mobile
        // data.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Storage root: 100000 blocks in total, free and available.
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 100000, 100000);
    }

    /** A new engine without other tests' tasks. */
    public static DownloadEngine fresh() throws Exception {
        DownloadEngine engine = restart();
        // Removes tasks left over from earlier tests, which are stored in the shared download
        // storage.
        for (DownloadInfo old : engine.getTaskList()) {
            engine.deleteTaskRecord(old.downloadId, true);
        }
        return engine;
    }
}
