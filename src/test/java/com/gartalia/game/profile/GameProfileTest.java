package com.gartalia.game.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.gartalia.vrlauncher.util.AppPrefs;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import valrador.stereo.gleswapper.SPDProfile;
import valrador.store.service.ISPDService4Game;

@RunWith(RobolectricTestRunner.class)
public class GameProfileTest {
    /** A VR game whose configs the stand-in lists for versions 9 and 10. */
    private static final String GAME = "com.demo.arrowrange";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        GameConfigManager.reset();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void configUpdateStoresInstalledWhitelistedGamesThenSkipsWhenUnmodified() {
        install(GAME, 8); // a version without a config: the latest listed one (10, not "9") is fetched
        install("com.demo.staratlas", 4); // an app, not on the whitelist
        GameConfigManager manager = GameConfigManager.getInstance();
        manager.checkConfigUpdate();
        // The update runs off the test thread, so this polls until both the stored version and the
        // device data have arrived.
        await(() -> version(GAME) == 10
                && new AppPrefs(GameConfigManager.SHAREPREF_NAME).getString("DeviceData", null) != null);
        // Exactly one row is stored for the installed whitelisted game.
        assertEquals(1, rows(GAME));
        // An installed app that is not on the whitelist gets no row.
        assertEquals(0, rows("com.demo.staratlas"));
        assertTrue(column(GAME, GameConfigTable.JSONSTR).contains("\"mAppName\":\"" + GAME + "\""));
        assertTrue(column(GAME, GameConfigTable.JSONSTR).contains("\"mX\":0.85")); // the game's own, from the data

        // The server counters are read before the second check, so the comparison below measures
        // only that check.
        int unmodified = (Integer) StandInServer.onServer("Configs.whitelistNotModified");
        int sent = (Integer) StandInServer.onServer("Configs.configsSent", GAME);
        manager.checkConfigUpdate(); // asks with If-Modified-Since: 304
        // Waits until the server has answered with 304.
        await(() -> (Integer) StandInServer.onServer("Configs.whitelistNotModified") > unmodified);
        synchronized (manager) { // the whitelist check runs holding the manager: wait for its end
            // The sent count is unchanged, so the config was not fetched again.
            assertEquals(sent, StandInServer.onServer("Configs.configsSent", GAME));
        }
    }

    @Test
    public void boundGameGetsItsProfileFromItsConfigAndTheDeviceData() throws Exception {
        // A stored config with the game's own values, and a row whose JSON is empty.
        store(GAME, 9, "{\"mX\":0.5,\"mGameType\":2}");
        store("com.demo.blank", 1, "");
        // The service is created through Robolectric and its binder is wrapped by the AIDL stub,
        // as a client would see it.
        Intent intent = new Intent("valrador.store.service.ISPDService4Game").setPackage("com.valrador.vrstore");
        ISPDService4Game service = ISPDService4Game.Stub.asInterface(
                Robolectric.buildService(GameSDPService.class, intent).create().get().onBind(intent));
        assertEquals("com.valrador.vrstore", service.getStoreName());

        // Values from the stored JSON come through; mAppName is filled from the package name.
        SPDProfile profile = service.getSPDProfile(GAME);
        assertEquals(0.5f, profile.mX, 0f);
        assertEquals(2, profile.mGameType);
        assertEquals(GAME, profile.mAppName);
        assertFalse(profile.mEnable);
        assertEquals(0, profile.mEnumMode); // no device data where the service reads it: 2D

        // With device data where the service reads it, the profile switches to mode 1 and takes
        // the device's distortion value.
        new AppPrefs("").putString("DeviceData", "{\"deviceParams\":[{\"mVRParam\":{\"mDistortCoffK1\":300.0}}]}");
        profile = service.getSPDProfile(GAME);
        assertEquals(1, profile.mEnumMode);
        assertEquals(300f, profile.mVRParam.mDistortCoffK1, 0f);
        // no stored config, or an empty one: the defaults in 2D, not a crash
        assertEquals(0, service.getSPDProfile("com.demo.none").mEnumMode);
        assertEquals(0, service.getSPDProfile("com.demo.blank").mEnumMode);
    }

    @Test
    public void singleConfigReplacesTheStoredRow() {
        store(GAME, 9, "{}"); // stored by an earlier run; this manager has not read the provider
        // The download must replace the earlier row, not add a second one.
        GameConfigManager.getInstance().downloadSingleConfigFile(GAME, 10);
        await(() -> column(GAME, GameConfigTable.JSONSTR).contains(GAME));
        assertEquals(1, rows(GAME));
        assertEquals(10, version(GAME));
    }

    /**
     * Registers the package with Robolectric's package manager, so the config check sees it as
     * installed.
     */
    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void store(String pkg, int version, String json) {
        ContentValues v = new ContentValues();
        v.put(GameConfigTable.PACKAGE_NAME, pkg);
        v.put(GameConfigTable.PACKAGE_VERSION, version);
        // A fixed update time; only the package, version and JSON are asserted on.
        v.put(GameConfigTable.UPDATE_AT, 1L);
        v.put(GameConfigTable.JSONSTR, json);
        resolver.insert(GameConfigTable.CONTENT_URI, v);
    }

    private int rows(String pkg) {
        try (Cursor c = query(pkg)) {
            return c.getCount();
        }
    }

    private String column(String pkg, String column) {
        try (Cursor c = query(pkg)) {
            // String.valueOf turns a null column into "null"; when there is no row, the result is
            // "".
            return c.moveToFirst() ? String.valueOf(c.getString(c.getColumnIndex(column))) : "";
        }
    }

    private int version(String pkg) {
        String v = column(pkg, GameConfigTable.PACKAGE_VERSION);
        // -1 means no row for the package.
        return v.isEmpty() ? -1 : Integer.parseInt(v);
    }

    private Cursor query(String pkg) {
        // Rows are selected by package name through a bound argument.
        return resolver.query(GameConfigTable.CONTENT_URI, null, "package_name=?", new String[] {pkg}, null);
    }

    /**
     * Polls every 20 ms for up to 20 s. Unlike Engines.await, it does not run the main looper, so
     * it only waits on background work.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
