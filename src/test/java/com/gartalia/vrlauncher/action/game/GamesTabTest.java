package com.gartalia.vrlauncher.action.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.action.cms.GenreViewHolder;
import com.gartalia.vrlauncher.action.home.CmsHeader;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.view.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.StandInServer;

/**
 * Every test gets its own download engine, and the static network flag is reset to connected. A
 * test that turns the network off therefore cannot leave later tests offline.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTabTest {
    private DownloadEngine engine;

    @Before
    public void setUp() throws Exception {
        // The fragments fetch their lists as soon as they are hosted, so the server must be up
        // first.
        StandInServer.ensureStarted();
        // With a fresh engine per test, tasks from an earlier test never show in state() or in a
        // button label.
        engine = Engines.fresh();
        StoreApplication.networkConnected = true;
        Engines.onWifiWithSpace();
    }

    /**
     * commitNow attaches the fragment at once, so its views exist when this returns. The activity
     * is never destroyed.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The fragment, hosted until its list shows rows, then left: its activity is destroyed. */
    private static void left(Fragment fragment, int list, int rows) {
        // This needs the controller, not just the activity, so that the activity can later be
        // destroyed. Waiting for the rows means teardown comes after loading has finished, not
        // during it.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView view = (RecyclerView) controller.get().findViewById(list);
        Engines.await(() -> count(view) == rows);
        controller.pause().stop().destroy();
    }

    /** The view of a list position, made and bound as the list makes it. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        // The holder is built outside layout and never attached to the list. This lets rows below
        // the screen be checked without scrolling.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The view the list shows at a position. */
    private static View shown(RecyclerView list, int position) {
        // The short idle lets pending layout run. findViewHolderForAdapterPosition gives null for
        // a position not laid out, so use this only for rows on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int count(RecyclerView list) {
        // A missing adapter gives -1, which is distinct from an adapter with no rows, so an await
        // for 0 cannot pass early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The package as installed at this version; launchable: it has a launcher activity. */
    private static void install(String pkg, int versionCode, boolean launchable) {
        // The version decides Open or Update against the catalogue's version. A launcher activity
        // is what lets Open start the app.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    private int state(String pkg) {
        DownloadInfo task = engine.getTask(pkg);
        // -1 means the engine has no task for the package.
        return task == null ? -1 : task.getState();
    }

    @Test
    public void gamesTabPagesThroughItsFourLists() {
        FragmentActivity activity = host(new GameTabFragment());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.detail_viewPager);
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals("All games", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment apps = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        assertTrue(apps instanceof AppListFragment);
        XRecyclerView list = (XRecyclerView) apps.getView().findViewById(R.id.recyclerview);
        // The list has 20 apps plus the refresh header and the load-more footer.
        Engines.await(() -> count(list) == 20 + 2);
    }

    @Test
    public void recommendedShowsBannerHotGridAndRowsThatFollowDownloads() throws Exception {
        FragmentActivity activity = host(new GameRecommendFragment());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cms_list);
        Engines.await(() -> count(list) == 12); // banner row, then 3 sections: a title and their apps each
        // Rows 0 to 2 are on screen and read through shown(). Rows further down may not be laid
        // out and are made with item().
        assertEquals(2, ((CmsHeader) shown(list, 0)).getPageCount());
        assertEquals("Hot", text(shown(list, 1), R.id.title_textview));
        assertEquals("Sky Raid", text(shown(list, 2), R.id.textview_appTitle));
        assertEquals("Action", text(shown(list, 2), R.id.textview_appMessage)); // its first genre
        assertEquals("New games", text(item(list, 5), R.id.title_textview));
        assertEquals("Moon Rally", text(item(list, 6), R.id.textview_appTitle));
        assertEquals("Room Theater", text(item(list, 11), R.id.textview_appTitle));

        // setDownloadLimitSpeed is not public. A limit of 1 keeps the download running long enough
        // to see Pause. The finally block lifts the limit even when an await fails.
        Method limit = DownloadEngine.class.getDeclaredMethod("setDownloadLimitSpeed", int.class);
        limit.setAccessible(true);
        limit.invoke(engine, 1);
        try {
            shown(list, 2).findViewById(R.id.btn_download_tv).performClick();
            Engines.await(() -> "Pause".equals(text(shown(list, 2), R.id.btn_download_tv)));
            // The task is paused through the engine rather than the button, so the row must follow
            // the engine's state.
            engine.pauseTask(engine.getTask("com.demo.skyraid").downloadId);
            Engines.await(() -> "Resume".equals(text(shown(list, 2), R.id.btn_download_tv)));
        } finally {
            limit.invoke(engine, -1);
        }
    }

    @Test
    public void gameRowWhoseEntryCameWithoutItsAppShowsNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View row = activity.getLayoutInflater().inflate(R.layout.item_hotgame_gridview_one, null);
        // An entry whose app is missing must bind without throwing and leave the title blank.
        new GenreViewHolder(row, new Handler()).bind(new CmsModuleInfo.CmsItem(), 2); // no "item"
        assertEquals("", text(row, R.id.textview_appTitle));
    }

    @Test
    public void categoriesShowTheirCardsAndOpenTheirGames() {
        FragmentActivity activity = host(new GameCategoryFragment());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.searchRecycleView);
        Engines.await(() -> count(grid) == 5);
        View card = item(grid, 0);
        assertEquals("Action", text(card, R.id.category_title));
        assertEquals("Fast and loud", text(card, R.id.category_game1));
        assertEquals("Top action picks", text(card, R.id.category_game2));

        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        GameCategoryFragment.CategoryItem category = (GameCategoryFragment.CategoryItem) next.getSerializableExtra("appdata");
        // The category travels to the next screen as the Serializable extra "appdata".
        assertEquals("http://images.example/public/image/catalogs/genre_action/zh/img.png?ratio=poster", category.poster);
        GameCatInListActivity list = Robolectric.buildActivity(GameCatInListActivity.class, next).setup().get();
        XRecyclerView games = (XRecyclerView) list.findViewById(R.id.recyclerview);
        Engines.await(() -> count(games) == 4); // refresh header, Sky Raid, Moon Rally, footer
        assertEquals("Action", list.getTitle().toString());
        // Position 0 is the refresh header, so Moon Rally, the second game, is at 2.
        assertEquals("Moon Rally", text(item(games, 2), R.id.textview_appTitle));
    }

    @Test
    public void leftGameListsAreLetGoByTheWalletManager() throws Exception {
        left(new GameCategoryFragment(), R.id.searchRecycleView, 5);
        // The 5 category cards, then 8 games plus header and footer, make sure both fragments
        // finished loading before they were left.
        left(new GameListFragment(), R.id.recyclerview, 8 + 2);
        // listeners is private. After both activities are destroyed, the shared walletManager must
        // hold no listener, or it would keep the left fragments reachable.
        Field listeners = StoreApplication.WalletManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(0, ((java.util.List<?>) listeners.get(StoreApplication.walletManager)).size());
    }

    @Test
    public void gameListHasMedalsAndAppListPagesAndRefreshes() {
        FragmentActivity activity = host(new GameListFragment());
        XRecyclerView games = (XRecyclerView) activity.findViewById(R.id.recyclerview);
        Engines.await(() -> count(games) == 8 + 2);
        // Positions 1 to 4 are the first four games. Only the top three show a medal; the fourth
        // keeps the medal's space as INVISIBLE, while AppListFragment below hides it as GONE.
        for (int i = 1; i <= 4; i++) {
            assertEquals(i <= 3 ? View.VISIBLE : View.INVISIBLE, item(games, i).findViewById(R.id.img_ranking).getVisibility());
        }

        AppListFragment appList = new AppListFragment();
        XRecyclerView apps = (XRecyclerView) host(appList).findViewById(R.id.recyclerview);
        Engines.await(() -> count(apps) == 20 + 2); // the first page of 21 apps
        assertEquals(View.GONE, item(apps, 1).findViewById(R.id.img_ranking).getVisibility());
        // Scrolling to the footer asks for the next page. The loop idles in 500 ms steps for at
        // most 15 s of real time until the 21st app arrives, giving 21 + 2 rows.
        apps.smoothScrollToPosition(21);
        for (long end = System.currentTimeMillis() + 15000; count(apps) != 21 + 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Position 21 is the 21st app, because position 0 is the header.
        assertEquals("Photo Box", text(item(apps, 21), R.id.textview_appTitle));

        // The pull starts with the list back at its top row.
        apps.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // a pull down from a row: the list takes the gesture over from the row once it moves
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves of 150 px drag from y=50 to y=650, 600 px in all.
            apps.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 100, 50 + 150 * i, 0));
        }
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 650, 0));
        Engines.await(() -> count(apps) == 20 + 2); // the first page again
    }

    @Test
    public void appButtonWalksADownloadFromTheDetailPage() throws Exception {
        FragmentActivity activity = host(new GameListFragment());
        XRecyclerView games = (XRecyclerView) activity.findViewById(R.id.recyclerview);
        Engines.await(() -> count(games) == 8 + 2);
        item(games, 2).performClick(); // Deep Reef
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, next).setup();
        AppDetailActivity detail = controller.get();
        assertEquals("Deep Reef", text(detail.getWindow().getDecorView(), R.id.textview_appTitle));
        assertEquals("Deep Reef: adventure.", text(detail.getWindow().getDecorView(), R.id.tv_app_desc));
        TextView button = (TextView) detail.findViewById(R.id.btn_download_tv);
        assertEquals("Download", button.getText().toString());

        Method limit = DownloadEngine.class.getDeclaredMethod("setDownloadLimitSpeed", int.class);
        limit.setAccessible(true);
        limit.invoke(engine, 1); // a slow network: the download stays running
        try {
            button.performClick();
            // The click must both create the engine task and turn the label to Pause.
            Engines.await(() -> state("com.demo.deepreef") == 1 && "Pause".equals(button.getText().toString()));
            button.performClick();
            Engines.await(() -> "Resume".equals(button.getText().toString()));
            // An offline click must leave the task as it was and show the toast instead.
            StoreApplication.networkConnected = false;
            button.performClick();
            assertEquals(detail.getString(R.string.no_network_toast), ShadowToast.getTextOfLatestToast());
            assertEquals(2, state("com.demo.deepreef"));
            StoreApplication.networkConnected = true;
            button.performClick();
            Engines.await(() -> "Pause".equals(button.getText().toString()));
        } finally {
            // With the limit lifted the download can finish. The Install wait below runs at full
            // speed.
            limit.invoke(engine, -1);
        }
        Engines.await(() -> "Install".equals(button.getText().toString()));
        button.performClick();
        // Install starts a view of the downloaded file by its APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(detail).getNextStartedActivity().getType());

        install("com.demo.deepreef", 7, true);
        // pause and resume make the screen read the package state again.
        controller.pause().resume(); // back from the installer
        assertEquals("Open", button.getText().toString());
        button.performClick();
        assertEquals("com.demo.deepreef", shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());

        install("com.demo.tiledrop", 1, false); // the catalogue has version 2
        // The games list of the first activity is still usable for the next detail page.
        item(games, 3).performClick();
        AppDetailActivity tileDrop = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The installed version 1 is below the catalogue's 2, so the button offers Update.
        assertEquals("Update", text(tileDrop.getWindow().getDecorView(), R.id.btn_download_tv));
        tileDrop.findViewById(R.id.btn_download_tv).performClick();
        // Update downloads the new build and ends at Install, as a first download does.
        Engines.await(() -> "Install".equals(text(tileDrop.getWindow().getDecorView(), R.id.btn_download_tv)));
    }
}
