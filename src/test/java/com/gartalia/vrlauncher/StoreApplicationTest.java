package com.gartalia.vrlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gartalia.common.util.DisplayUtil;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreApplicationTest {

    @Test
    public void startFromManifestLeavesStaticsAndImageLoaderReady() {
        // Robolectric creates the application from the manifest before each test, so these statics
        // are set by its startup.
        assertSame(RuntimeEnvironment.getApplication(), StoreApplication.instance);
        assertSame(StoreApplication.appContext, AppContext.context);
        assertSame(StoreApplication.appContext, AppContext.appContext);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(DisplayUtil.density > 0);
        // Writes through getInstance() and reads through getInstance(context) to show that both
        // reach the same preferences.
        AppPrefs.getInstance().putInt("cachede", 2);
        assertEquals(2, AppPrefs.getInstance(StoreApplication.instance).getInt("cachede", 1));
    }

    @Test
    public void networkFlagFollowsConnectivityChanges() {
        // Starts disconnected so that the later true can only come from the broadcast.
        setNetwork(false);
        assertFalse(StoreApplication.networkConnected);
        setNetwork(true);
        assertTrue(StoreApplication.networkConnected);
    }

    private void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The flag follows only the CONNECTIVITY_ACTION broadcast, which is delivered once the
        // main looper idles.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spaceCheckWeighsTheSizeByTheFactor() {
        // 100 free blocks of 4096 bytes
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 1000, 100, 100);
        // 100 blocks of 4096 bytes is 409600 bytes. 300000 × 1 fits, but 300000 × 1.5 = 450000
        // does not.
        assertTrue(StorageUtil.hasEnoughSpace(300000, 1f));
        assertFalse(StorageUtil.hasEnoughSpace(300000, 1.5f));
        // With the extra flag set to true, the check refuses even 1 byte here.
        assertFalse(StorageUtil.hasEnoughSpace(1, 1f, true));
    }

    @Test
    public void changeFromAWorkerReachesListenersOfBothNamesOnTheMainThread() throws Exception {
        final List<String> told = new ArrayList<>();
        StoreApplication.instance.addChangeListener(new StoreApplication.OnWalletChangeListener() {
            @Override
            public void onChange(boolean login, ChangeInfo info) {
                told.add("home " + login + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // Listeners added through the application and through walletManager share one list and are
        // told in the order they were added.
        StoreApplication.walletManager.addListener(new StoreApplication.OnWalletChangeListener() {
            @Override
            public void onChange(boolean login, ChangeInfo info) {
                told.add("games " + login);
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                StoreApplication.walletManager.notifyChange(true, new StoreApplication.OnWalletChangeListener.ChangeInfo());
            }
        });
        worker.start();
        worker.join();
        // Nothing is delivered on the worker: notifyChange posts to the main looper.
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Both listeners fire, home first, and home runs on the main thread.
        assertEquals("[home true true, games true]", told.toString());
    }
}
