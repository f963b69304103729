package com.gartalia.vrlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.action.gallery.GalleryTabFragment;
import com.gartalia.vrlauncher.action.game.GameTabFragment;
import com.gartalia.vrlauncher.action.home.PanoramaHomeFragment;
import com.gartalia.vrlauncher.action.home.Tabs;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.action.more.UserAndSettingActivity;
import com.gartalia.vrlauncher.action.movie.MovieFragment;
import com.gartalia.vrlauncher.action.search.SearchActivity;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen: MainTabView's tabs and top bar, back and re-creation. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * TABS and LABELS are parallel arrays: entry i is the click target and the label of the same
     * tab, in the order home, movie, game, gallery that the tests index by.
     */
    private static final int[] TABS = {R.id.overall_view_layout, R.id.video_layout, R.id.game_apk_layout,
            R.id.gallery_layout};
    private static final int[] LABELS = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() {
        // Called before launch() so it is already in effect when the activity first builds its
        // tabs.
        Tabs.online();
        launch();
    }

    private void launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_framelayout);
    }

    /**
     * Clicks, drains the main looper so the fragment change commits, then waits until the new
     * content fragment has a view, so callers can use shown().getView() straight away.
     */
    private void tab(int index) {
        activity.findViewById(TABS[index]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Engines.await(() -> shown() != null && shown().getView() != null);
    }

    /**
     * A RecyclerView with an adapter counts its adapter's items, not its laid-out children. Nested
     * lists are summed, and a leaf view or an empty group counts 0.
     */
    private static int rows(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            return ((RecyclerView) v).getAdapter().getItemCount();
        }
        int rows = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            rows += rows(((ViewGroup) v).getChildAt(i));
        }
        return rows;
    }

    /**
     * Idles first so a start posted to the main looper is recorded. Returns null when nothing was
     * started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog loginDialog() {
        activity.findViewById(R.id.enterVRImage).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertEntersVr(int position) {
        Intent vr = started();
        assertEquals(UnityBridgeActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(0, vr.getIntExtra("action_type", -1));
        assertEquals(position, vr.getIntExtra("position", -1));
    }

    @Test
    public void eachTabShowsItsContentFromTheServer() {
        Class<?>[] kinds = {PanoramaHomeFragment.class, MovieFragment.class, GameTabFragment.class,
                GalleryTabFragment.class};
        int selected = activity.getResources().getColor(R.color.bottom_txt_select);
        // Walks from the last tab down so each click moves to another tab. The neighbouring label
        // (i + 1) % 4, which wraps 3 to 0, must not keep the selected colour.
        for (int i = 3; i >= 0; i--) {
            tab(i);
            Fragment tab = shown();
            assertEquals(kinds[i], tab.getClass());
            Engines.await(() -> rows(tab.getView()) > 0);
            assertEquals(selected, ((TextView) activity.findViewById(LABELS[i])).getCurrentTextColor());
            assertFalse(selected == ((TextView) activity.findViewById(LABELS[(i + 1) % 4])).getCurrentTextColor());
        }
    }

    @Test
    public void topBarOpensUserCentreAndSearchOnTheCurrentTab() {
        activity.findViewById(R.id.userInfoimageView).performClick();
        assertEquals(UserAndSettingActivity.class.getName(), started().getComponent().getClassName());
        tab(2);
        activity.findViewById(R.id.searchImage).performClick();
        Intent search = started();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("current_tab_key", -1));
    }

    @Test
    public void enterVrLoggedOutAsksToLogInOnce() {
        tab(1);
        loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEntersVr(1);
        loginDialog(); // asked once: now straight in
        assertEntersVr(1);

        // The ask-once answer belongs to the activity instance, so a freshly launched one asks
        // again.
        launch();
        loginDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void enterVrLoggedInGoesStraightToTheCurrentTab() {
        Members.signIn();
        try {
            tab(3);
            // Clears dialogs from earlier steps so the null check sees only what this click opens.
            ShadowDialog.reset();
            activity.findViewById(R.id.enterVRImage).performClick();
            assertNull(ShadowDialog.getLatestDialog());
            assertEntersVr(3);
        } finally {
            // Logs out in finally so the signed-in member does not carry into other tests, even
            // when an assertion fails.
            UserManager.getInstance().logout(true);
        }
    }

    /** A tab that keeps the back key. */
    public static class BackKeeper extends BaseFragment {
        /**
         * Returning true consumes the back press, so the activity must not finish.
         */
        @Override
        public boolean onBackPressed() {
            return true;
        }
    }

    @Test
    public void tabSurvivesRecreationOnceAndGetsBackFirst() {
        tab(2);
        // Recreation must reuse the restored tab fragment rather than add another, so exactly one
        // GameTabFragment may exist afterwards.
        controller.recreate();
        activity = controller.get();
        assertTrue(shown() instanceof GameTabFragment);
        int games = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            games += f instanceof GameTabFragment ? 1 : 0;
        }
        assertEquals(1, games);
        assertEquals(activity.getResources().getColor(R.color.bottom_txt_select),
                ((TextView) activity.findViewById(R.id.textView3)).getCurrentTextColor());

        // a tab that keeps the back key gets it first; the home tab does not keep it
        activity.getSupportFragmentManager().beginTransaction().add(new BackKeeper(), "tab1").commitNow();
        // After this recreation the fragment tagged "tab1" stands for tab 1, so the back press on
        // tab 1 below goes to BackKeeper.
        controller.recreate();
        activity = controller.get();
        activity.findViewById(TABS[1]).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tab(0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
