package com.gartalia.vrlauncher.action.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.user.member.task.UserManager.LoginState;
import com.gartalia.vrlauncher.MainActivity;
import com.valrador.vrstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final List<LoginState> states = new ArrayList<>();
    private final UserManager.LoginStateListener listener = (cur, state, obj) -> states.add(state);
    private final UserManager um = UserManager.getInstance();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // Logging out before adding the listener keeps this logout's own state change out of
        // states.
        um.logout(false);
        um.addLoginStateListener(listener);
    }

    @After
    public void tearDown() {
        // The manager is a shared singleton. The listener is removed first so that later tests,
        // and this logout, add nothing to states.
        um.removeLoginStateListener(listener);
        um.logout(false);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void registeredAccountLogsInAndReturnsToVr() {
        // register gives the mobile of a new account with this password.
        String mobile = Members.register("secret");
        // With isFromUnity set, a successful login returns to MainActivity instead of just
        // closing.
        Intent fromUnity = new Intent().putExtra("isFromUnity", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromUnity).setup().get();
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_button).performClick();
        Engines.await(um::isLoggedIn);

        // The exact sequence: no other state may come between the two.
        assertEquals(Arrays.asList(LoginState.LOGINING, LoginState.LOGINED), states);
        assertEquals(mobile, um.getMemberInfo().mobile);
        assertTrue(login.isFinishing());
        Intent vr = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(MainActivity.LAUNCHER_ACTION_RESUMETHIS, vr.getIntExtra(MainActivity.INTENT_PAR_TYPE, 0));
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysLoggedOut() {
        String mobile = Members.register("secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        TextView error = (TextView) login.findViewById(R.id.login_error);
        Engines.await(() -> error.getVisibility() == View.VISIBLE);

        // The error text carries the code the server returned.
        assertTrue(error.getText().toString().contains("10003"));
        assertEquals(LoginState.COMMON, um.getLoginState());
        assertFalse(login.isFinishing());
        // After a failed login the button is enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void registerFromRegisterActivityComesBackLoggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(RegisterActivity.REG_REQUEST_CODE, request.requestCode);

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
        TextView country = (TextView) reg.findViewById(R.id.register_country_code);
        // The default country is loaded before the form is filled in.
        Engines.await(() -> country.getText().toString().equals("US +1"));
        // The number is unique per run, e.g. nanoTime % 100000000 = 12345678 gives 13812345678.
        // This avoids clashing with an account kept from an earlier run.
        String mobile = "138" + (System.nanoTime() % 100000000L);
        type(reg, R.id.register_mobile, mobile);
        type(reg, R.id.register_password, "pw1");
        type(reg, R.id.register_password_again, "pw1");
        reg.findViewById(R.id.register_submit).performClick();
        Engines.await(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // This reads the account as the server stored it.
        assertTrue(String.valueOf(StandInServer.onServer("Accounts.member", mobile)).contains("\"location\":\"1\""));

        // The register screen's result is handed to the login screen, which then logs in with it.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        Engines.await(um::isLoggedIn);
        assertEquals(mobile, um.getMemberInfo().mobile);
        assertTrue(login.isFinishing());
    }
}
