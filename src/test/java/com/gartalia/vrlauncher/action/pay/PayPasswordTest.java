package com.gartalia.vrlauncher.action.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.action.pay.paypassword.ChangePayPasswordActivity;
import com.gartalia.vrlauncher.action.pay.paypassword.ForgetPayPasswordActivity;
import com.gartalia.vrlauncher.action.pay.paypassword.PayPasswordHelper;
import com.gartalia.vrlauncher.action.pay.paypassword.PayPasswordTypeActivity;
import com.gartalia.vrlauncher.action.pay.paypassword.SettingPayPasswordActivity;
import com.gartalia.vrlauncher.view.gridpasswordview.GridPasswordView;
import com.valrador.vrstore.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting, changing and recovering the pay password through its screens and their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /**
     * Signing out after each test keeps one test's member and stored password from carrying into
     * the next.
     */
    @After
    public void tearDown() {
        UserManager.getInstance().logout(true);
    }

    /** Types a PIN into the grid (its hidden input field). */
    static void type(Activity activity, int gridId, String pin) {
        GridPasswordView grid = (GridPasswordView) activity.findViewById(gridId);
        ((EditText) grid.getChildAt(0)).setText(pin);
        // Runs the work the text change queued on the main looper, such as a refusal dialog,
        // before the test looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Presses OK on the dialog on screen. */
    static void pressOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the message of the latest dialog. It fails if that dialog is not an AlertDialog.
     */
    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstVisitForcesSettingAndWeakOrMismatchedPasswordsAreRefused() {
        Members.signIn();
        // With no password stored, the type screen at once starts the setting screen for a result.
        ActivityController<PayPasswordTypeActivity> type = Robolectric.buildActivity(PayPasswordTypeActivity.class).setup();
        Intent forced = shadowOf(type.get()).getNextStartedActivityForResult().intent;
        assertEquals(SettingPayPasswordActivity.class.getName(), forced.getComponent().getClassName());
        shadowOf(type.get()).receiveResult(forced, Activity.RESULT_CANCELED, null);
        assertTrue(type.get().isFinishing()); // left without a password: the screen closes

        SettingPayPasswordActivity set = Robolectric.buildActivity(SettingPayPasswordActivity.class).setup().get();
        // An all-same PIN is refused as too simple before the confirm field is shown.
        type(set, R.id.enter_new_password_gpv, "111111");
        assertEquals("This password is too simple. Please choose another.", dialogMessage());
        pressOk();
        type(set, R.id.enter_new_password_gpv, "135790");
        // An accepted first entry reveals the confirm field.
        assertEquals(View.VISIBLE, set.findViewById(R.id.ensure_new_password_layout).getVisibility());
        type(set, R.id.ensure_new_password_gpv, "135791");
        assertEquals("The two entries do not match. Please try again.", dialogMessage());
        pressOk();
        assertTrue(PayPasswordHelper.hasPayPassword()); // true: none stored yet
        // Both entries are typed again. The OK pressed next closes the screen with RESULT_OK and
        // stores the PIN.
        type(set, R.id.enter_new_password_gpv, "135790");
        type(set, R.id.ensure_new_password_gpv, "135790");
        pressOk();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(PayPasswordHelper.checkPayPassword("135790"));

        // with a password stored, the screen offers change and forget
        ActivityController<PayPasswordTypeActivity> again = Robolectric.buildActivity(PayPasswordTypeActivity.class).setup();
        // Once a password is stored, nothing is started for a result.
        assertEquals(null, shadowOf(again.get()).getNextStartedActivityForResult());
        again.get().findViewById(R.id.change_pay_password_layout).performClick();
        assertEquals(ChangePayPasswordActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeNeedsTheOldPasswordAndForgetNeedsTheAccountProved() {
        Members.signIn(); // password "secret"
        // The PIN is stored directly, so the change screen has an old password to check.
        PayPasswordHelper.savePayPassword("246802");

        ChangePayPasswordActivity change = Robolectric.buildActivity(ChangePayPasswordActivity.class).setup().get();
        // A wrong old PIN keeps the new-password section hidden, and the right one reveals it.
        type(change, R.id.old_password_gpv, "999999");
        assertEquals(View.GONE, change.findViewById(R.id.set_password_view).getVisibility());
        type(change, R.id.old_password_gpv, "246802");
        assertEquals(View.VISIBLE, change.findViewById(R.id.set_password_view).getVisibility());
        type(change, R.id.enter_new_password_gpv, "112358");
        type(change, R.id.ensure_new_password_gpv, "112358");
        pressOk();
        assertTrue(change.isFinishing());
        assertTrue(PayPasswordHelper.checkPayPassword("112358"));

        ForgetPayPasswordActivity forget = Robolectric.buildActivity(ForgetPayPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.account_password_edit)).setText("wrong");
        forget.findViewById(R.id.verify_account_btn).performClick();
        Engines.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, forget.findViewById(R.id.set_password_view).getVisibility());
        assertTrue(UserManager.getInstance().isLoggedIn()); // a failed proof does not sign out
        ((EditText) forget.findViewById(R.id.account_password_edit)).setText("secret");
        forget.findViewById(R.id.verify_account_btn).performClick();
        // Verification reports back asynchronously, so the test waits for the section to appear.
        Engines.await(() -> forget.findViewById(R.id.set_password_view).getVisibility() == View.VISIBLE);
        type(forget, R.id.enter_new_password_gpv, "314159");
        type(forget, R.id.ensure_new_password_gpv, "314159");
        pressOk();
        assertTrue(forget.isFinishing());
        assertTrue(PayPasswordHelper.checkPayPassword("314159"));
        // The new PIN replaces the previous one and does not sit beside it.
        assertFalse(PayPasswordHelper.checkPayPassword("112358"));
    }
}
