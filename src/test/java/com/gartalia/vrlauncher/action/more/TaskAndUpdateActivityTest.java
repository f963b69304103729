package com.gartalia.vrlauncher.action.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskAndUpdateActivityTest {
    private DownloadEngine engine;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // A fresh engine per test keeps task keys and states from an earlier test out of this
        // one's lookups.
        engine = Engines.fresh();
        StoreApplication.networkConnected = true;
        Engines.onWifiWithSpace();
    }

    private static AppDownloadInfo app(String key, String pkg, String file, int versionCode) {
        AppDownloadInfo a = new AppDownloadInfo();
        a.appKey = key;
        a.appId = "A" + key;
        a.pkgName = pkg;
        a.versionCode = versionCode;
        a.downloadType = 1;
        a.url = "http://files.example/files/" + file;
        a.path = StorageUtil.getDownloadDir();
        a.fileName = file;
        return a;
    }

    /**
     * Registers pkg at versionCode with the shadow package manager. With launchable, it also adds
     * a MAIN/LAUNCHER activity pkg.Main, which is what an "Open" click starts. The other test
     * class reuses this, so it is package-private.
     */
    static void install(String pkg, int versionCode, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Returns -1 when the engine has no task under the key. App tasks are keyed by package name,
     * and the photo by its id ("303").
     */
    private int state(String key) {
        DownloadInfo t = engine.getTask(key);
        return t == null ? -1 : t.getState();
    }

    /** The row of the Downloads tab whose title is title, bound as the list would bind it. */
    private static View row(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // A null convertView binds a new view each call, so a returned row shows the
                // adapter's current data. Fetch the row again after every change instead of
                // keeping an old one.
                View v = adapter.getChildView(g, c, false, null, list);
                if (title.equals(((TextView) v.findViewById(R.id.item_taskmanager_title)).getText().toString())) {
                    // Keeps the flat list position on the row so that performItemClick in edit
                    // mode can address it.
                    v.setTag(R.id.item_taskmanager_title, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                    return v;
                }
            }
        }
        // The result is null when no row has the title, as after the row's task is deleted.
        return null;
    }

    private static String action(View row) {
        return ((TextView) row.findViewById(R.id.item_taskmanager_state)).getText().toString();
    }

    @Test
    public void downloadsTabGroupsTasksAndEachRowDoesWhatItsLabelSays() throws Exception {
        TaskAndUpdateActivity activity = Robolectric.buildActivity(TaskAndUpdateActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.taskmanager_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Rows are titled by file name without its extension: "skyraid_3.apk" shows as
        // "skyraid_3".
        AppDownloadInfo done = app("101", "com.demo.skyraid", "skyraid_3.apk", 3);
        engine.createTask(done);
        engine.createTask(app("199", "com.demo.gone", "gone_1.apk", 1)); // not on the server
        // skyraid must finish (3) and gone must fail (4) first, so that deepreef is the only task
        // the speed limit slows.
        Engines.await(() -> state("com.demo.skyraid") == 3 && state("com.demo.gone") == 4);
        // setDownloadLimitSpeed is private, so it is reached by reflection. The last line of the
        // test sets it back to -1.
        Method limit = DownloadEngine.class.getDeclaredMethod("setDownloadLimitSpeed", int.class);
        limit.setAccessible(true);
        limit.invoke(engine, 1); // a slow network: the next task stays running
        engine.createTask(app("102", "com.demo.deepreef", "deepreef_7.apk", 7));
        WorkDownloadInfo photo = new WorkDownloadInfo();
        photo.id = 303;
        photo.url = "http://files.example/files/photo303.jpg";
        photo.path = StorageUtil.getDownloadDir();
        photo.fileName = "Forest Path.jpg";
        photo.downloadType = 4;
        engine.createTask(photo); // one task at a time: this one waits
        // the list follows the engine: rows appear as the tasks change
        Engines.await(() -> row(list, "deepreef_7") != null && "Pause".equals(action(row(list, "deepreef_7")))
                && row(list, "Forest Path") != null && "Waiting".equals(action(row(list, "Forest Path"))));
        // The groups are Games for the three type-1 apps and Pictures for the type-4 photo.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Games", adapter.getGroup(0));
        assertEquals("Pictures", adapter.getGroup(1));
        assertEquals("Install", action(row(list, "skyraid_3")));
        assertEquals("Retry", action(row(list, "gone_1")));

        // The first click pauses (state 2, label "Resume"). The second click resumes, and the task
        // may then be in state 0 or 1, so both are accepted.
        row(list, "deepreef_7").findViewById(R.id.item_taskmanager_state).performClick();
        Engines.await(() -> state("com.demo.deepreef") == 2 && "Resume".equals(action(row(list, "deepreef_7"))));
        row(list, "deepreef_7").findViewById(R.id.item_taskmanager_state).performClick();
        Engines.await(() -> state("com.demo.deepreef") == 0 || state("com.demo.deepreef") == 1);
        // "Install" on a finished APK starts the package installer, recognised here by the APK
        // MIME type.
        row(list, "skyraid_3").findViewById(R.id.item_taskmanager_state).performClick();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        install("com.demo.deepreef", 7, true); // this version is installed already: Open
        engine.pauseTask(engine.getTask("303").downloadId); // a list change refreshes the rows
        Engines.await(() -> "Open".equals(action(row(list, "deepreef_7"))));
        row(list, "deepreef_7").findViewById(R.id.item_taskmanager_state).performClick();
        assertEquals("com.demo.deepreef", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // edit mode: select the finished task, delete it with its file; back leaves edit mode first
        File doneFile = new File(done.path, done.fileName);
        assertTrue(doneFile.exists());
        // Edit mode hides the tab bar, and a finished delete shows it again.
        activity.findViewById(R.id.taskmanager_edit).performClick();
        assertEquals(View.INVISIBLE, activity.getTabView().getVisibility());
        View target = row(list, "skyraid_3");
        // The item position comes from the tag set by row(); the id is unused here, so it is 0.
        list.performItemClick(target, (Integer) target.getTag(R.id.item_taskmanager_title), 0);
        activity.findViewById(R.id.taskmanager_delete).performClick();
        Engines.await(() -> engine.getTask("com.demo.skyraid") == null && row(list, "skyraid_3") == null);
        assertFalse(doneFile.exists());
        assertEquals(View.VISIBLE, activity.getTabView().getVisibility());
        // This enters edit mode again to check back handling: the first back only leaves edit
        // mode, and the second finishes the activity.
        activity.findViewById(R.id.taskmanager_edit).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        limit.invoke(engine, -1);
    }

    @Test
    public void updatesTabUpdatesAnAppAndDropsItOnceInstalled() {
        install("com.demo.tiledrop", 1, false);
        install("com.demo.skyraid", 3, true);
        // tiledrop is installed at 1 and offered at 2, so it shows "Update". skyraid is installed
        // at 3 and offered at 3, so it shows "Open".
        String values = "[{\"id\":103,\"appKey\":\"103\",\"appId\":\"A0003\",\"packageName\":\"com.demo.tiledrop\",\"title\":\"Tile Drop\","
                + "\"type\":1,\"versionCode\":2,\"versionName\":\"1.1\",\"fileSize\":159000},"
                + "{\"id\":101,\"appKey\":\"101\",\"appId\":\"A0001\",\"packageName\":\"com.demo.skyraid\",\"title\":\"Sky Raid\","
                + "\"type\":1,\"versionCode\":3,\"versionName\":\"1.2.0\",\"fileSize\":113000}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskAndUpdateActivity.class).putExtra("values", values);
        TaskAndUpdateActivity activity = Robolectric.buildActivity(TaskAndUpdateActivity.class, intent).setup().get();
        activity.getViewPager().setCurrentItem(1);
        Engines.await(() -> true);
        ListView list = (ListView) activity.findViewById(R.id.frg_taskupdate_listview);
        assertEquals("Update", button(list, 0).getText().toString());
        assertEquals("Open", button(list, 1).getText().toString());

        button(list, 0).performClick();
        // "Update" downloads under the package name. Once finished (state 3), the row offers
        // "Install".
        Engines.await(() -> state("com.demo.tiledrop") == 3 && "Install".equals(button(list, 0).getText().toString()));
        button(list, 1).performClick();
        assertEquals("com.demo.skyraid", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // Once version 2 is installed and PACKAGE_ADDED is broadcast for its "package:" URI,
        // tiledrop leaves the list and only Sky Raid remains.
        install("com.demo.tiledrop", 2, false);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.tiledrop")));
        Engines.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Sky Raid", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_appTitle)).getText().toString());
    }

    /**
     * This binds a new row view for the position on every call.
     */
    private static TextView button(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.btn_download_tv);
    }
}
