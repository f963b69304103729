package com.gartalia.user.member.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.StoreApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * The provider holding the stored login; storedColumn reads its first row.
     */
    private static final Uri USER_URI = Uri.parse("content://com.gartalia.boxlauncher.userProvider/userinfo");
    private final List<Object> events = new ArrayList<>();
    /**
     * Each state change adds two entries, the state and then its object, so events is checked in
     * pairs.
     */
    private final UserManager.LoginStateListener stateListener = (cur, state, obj) -> {
        events.add(state);
        events.add(obj);
    };
    private UserManager um;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        um = UserManager.getInstance();
        // Each test starts signed out. The listener is added afterwards, so this logout's events
        // are not recorded.
        um.logout(false);
        um.addLoginStateListener(stateListener);
    }

    @After
    public void tearDown() {
        um.removeLoginStateListener(stateListener);
    }

    private String storedColumn(String column) {
        try (Cursor c = StoreApplication.appContext.getContentResolver().query(USER_URI, null, null, null, null)) {
            // Returns null when no row is stored.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    @Test
    public void registerLoginSurviveRestartAndLogout() throws Exception {
        String mobile = Members.register("secret");
        List<Boolean> appChanges = new ArrayList<>();
        // Records each login flag the wallet manager reports.
        StoreApplication.walletManager.addListener((login, info) -> appChanges.add(login));

        um.login(mobile, "secret");
        // Still logging in right after login() returns: the request is pending.
        assertTrue(um.isLogging());
        Engines.await(() -> um.isLoggedIn());
        assertEquals(Arrays.asList(UserManager.LoginState.LOGINING, null,
                UserManager.LoginState.LOGINED, um.getMemberInfo()), events);
        assertTrue(appChanges.contains(true));
        assertEquals(mobile, um.getMemberInfo().mobile);
        // The token is stored both in the provider and under "rtm".
        assertEquals(um.getMemberInfo().token, storedColumn("token"));
        assertEquals(um.getMemberInfo().token, StorageUtil.getString("rtm"));

        // A restart reads the member back from LoginProvider.
        Field f = UserManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        UserManager restarted = UserManager.getInstance();
        assertTrue(restarted.isLoggedIn());
        assertEquals(um.getUserId(), restarted.getUserId());
        assertEquals(um.getMemberInfo().token, restarted.getUserInfo().token);
        // The original is put back, so listeners registered on um keep working for the rest of the
        // test.
        f.set(null, um);

        um.logout(true);
        assertEquals(UserManager.LoginState.COMMON, um.getLoginState());
        // The second-to-last entry is the state of the last pair.
        assertEquals(UserManager.LoginState.COMMON, events.get(events.size() - 2));
        assertNull(um.getMemberInfo());
        // After logout the stored token is gone and "rtm" is empty.
        assertNull(storedColumn("token"));
        assertEquals("", StorageUtil.getString("rtm"));
        assertEquals(Boolean.FALSE, appChanges.get(appChanges.size() - 1));
    }

    @Test
    public void wrongPasswordIsRefused() {
        String mobile = Members.register("secret");
        um.login(mobile, "wrong");
        Engines.await(() -> !um.isLogging());
        assertFalse(um.isLoggedIn());
        // A refused login returns to COMMON, with the server's code 10003 as the object.
        assertEquals(Arrays.asList(UserManager.LoginState.LOGINING, null,
                UserManager.LoginState.COMMON, 10003), events);
        assertNull(storedColumn("token"));
    }

    @Test
    public void genderUpdateIsStoredAndRejectedTokenGivesServerCode() {
        String mobile = Members.signIn();
        List<Integer> codes = new ArrayList<>();
        UserManager.OnUserInfoChangeListener l = (code, info) -> codes.add(code);
        um.addUserInfoChangeListener(l);

        // The update runs asynchronously; codes counts the callbacks.
        um.updateUserInfo(Collections.singletonMap("gender", "1"));
        Engines.await(() -> codes.size() == 1);
        assertEquals(0, (int) codes.get(0));
        assertEquals("1", um.getMemberInfo().gender);
        assertEquals("1", storedColumn("gender"));
        assertTrue(((String) StandInServer.onServer("Accounts.member", mobile)).contains("\"gender\":\"1\""));

        // With its tokens expired on the server, the next update is refused with code 10004 and
        // the local gender stays "1".
        StandInServer.onServer("Accounts.expireTokens", mobile);
        Map<String, String> male = Collections.singletonMap("gender", "0");
        um.updateUserInfo(male);
        Engines.await(() -> codes.size() == 2);
        assertEquals(10004, (int) codes.get(1));
        assertEquals("1", um.getMemberInfo().gender);
        um.removeUserInfoChangeListener(l);
    }
}
