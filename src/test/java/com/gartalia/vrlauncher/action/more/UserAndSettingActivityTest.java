package com.gartalia.vrlauncher.action.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.sweedee.installbackup.InstalledAppManager;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.action.login.UserInfoActivity;
import com.gartalia.vrlauncher.action.pay.RechargeRecordActivity;
import com.gartalia.vrlauncher.action.pay.paypassword.PayPasswordTypeActivity;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Checks where each row of the user and settings screen leads, signed out and signed in, and what
 * the tasks row hands over.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAndSettingActivityTest {

    /**
     * Clicks the row and returns the class name of the activity it started. It throws if the click
     * started nothing.
     */
    private static String open(UserAndSettingActivity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensEachScreenAndHandsTheUpdatesOver() {
        StandInServer.ensureStarted();
        // moonrally is recorded as installed by the store, which is what makes it a candidate for
        // the update list.
        InstalledAppManager.InstalledApp installed = new InstalledAppManager.InstalledApp();
        installed.packageName = "com.demo.moonrally";
        InstalledAppManager.getInstance().addInstalledApp(installed);
        TaskAndUpdateActivityTest.install("com.demo.moonrally", 4, false); // the catalogue has 5
        TaskAndUpdateActivityTest.install("com.demo.arrowrange", 1, false); // not installed by the store
        // The flag is cleared here so the await below proves the activity set it.
        BadgeFlags.showBadge = false;

        ActivityController<UserAndSettingActivity> c = Robolectric.buildActivity(UserAndSettingActivity.class).setup();
        UserAndSettingActivity activity = c.get();
        // While signed out, both the user row and the pay password row lead to login.
        assertEquals(LoginActivity.class.getName(), open(activity, R.id.user_center_user));
        assertEquals(LoginActivity.class.getName(), open(activity, R.id.user_center_pay_password));
        Engines.await(() -> BadgeFlags.showBadge);

        activity.findViewById(R.id.user_center_tasks).performClick();
        Intent tasks = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskAndUpdateActivity.class.getName(), tasks.getComponent().getClassName());
        // The "values" extra is the update list JSON that TaskAndUpdateActivity reads. It holds
        // the store-installed app with a newer version and leaves out apps the store did not
        // install.
        String values = tasks.getStringExtra("values");
        assertTrue(values, values.contains("\"packageName\":\"com.demo.moonrally\""));
        assertFalse(values, values.contains("com.demo.arrowrange"));

        Members.signIn();
        // Pause and resume make the screen read the newly signed-in member.
        c.pause().resume();
        String nickname = UserManager.getInstance().getMemberInfo().nickname;
        assertEquals(nickname, ((TextView) activity.findViewById(R.id.user_center_user)).getText().toString());
        assertEquals(UserInfoActivity.class.getName(), open(activity, R.id.user_center_user));
        assertEquals(PayPasswordTypeActivity.class.getName(), open(activity, R.id.user_center_pay_password));
        assertEquals(RechargeRecordActivity.class.getName(), open(activity, R.id.user_center_recharge));
        // Signing out again stops later tests from starting signed in.
        UserManager.getInstance().logout(true);
    }

    @Test
    public void mobileDownloadSwitchDecidesWhetherTheDownloadPathAsks() {
        UserAndSettingActivity activity = Robolectric.buildActivity(UserAndSettingActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a mobile connection is up, so the switch alone decides whether a download asks
        // first.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(CommonUtils.checkNetworkForDownload(activity, null)); // asks first
        activity.findViewById(R.id.settings_mobile_download).performClick();
        assertTrue(CommonUtils.checkNetworkForDownload(activity, null)); // downloads at once
    }
}
