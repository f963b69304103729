package com.gartalia.vrlauncher.action.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.vrlauncher.MainActivity;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** Test helper for the content tabs: a host activity, a connected network, tapping a list row. */
public final class Tabs {
    /**
     * Static helpers only; no instances.
     */
    private Tabs() {
    }

    /** The server up and the device on Wi-Fi. */
    public static void online() {
        StandInServer.ensureStarted();
        // Both the static flag and ConnectivityManager are set, because code may check either.
        StoreApplication.networkConnected = true;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Stats are registered for the storage root so that free-space checks see room.
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 100000, 100000);
        // Mobile is reported as disconnected, so only Wi-Fi counts as a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    /** An activity showing the fragment, as MainTabView adds a tab. */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Callers read the fragment's view right after this returns.
        Engines.await(() -> fragment.getView() != null);
        return activity;
    }

    /** The list's adapter once it has rows. */
    public static RecyclerView.Adapter rows(RecyclerView list) {
        // An adapter that is set but still empty does not count as ready.
        Engines.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter();
    }

    /** Makes and binds the row at position as the list does, taps it; the activity started. */
    @SuppressWarnings("unchecked")
    public static Intent tap(Activity activity, RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The click goes through the listener the adapter bound. The result is null if nothing was
        // started.
        holder.itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the bridge on the intent a screen started, then VR mode; the argument of the latest message to method. */
    public static String unity(Intent bridge, String method) {
        // Only messages sent after this point belong to this call.
        int seen = UnityPlayer.getMessages().size();
        Robolectric.buildActivity(UnityBridgeActivity.class, bridge).setup();
        Intent next = null;
        // Started intents come off in order; the last one is the bridge's final start, and the
        // loop also drains the earlier ones.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            next = i;
        }
        ActivityController<MainActivity> vr = Robolectric.buildActivity(MainActivity.class, next).setup();
        List<String[]> all = UnityPlayer.getMessages();
        // The VR activity is destroyed so it does not outlive this call.
        vr.pause().stop().destroy();
        // Searching backwards to the seen mark finds the latest message to method. Element 1 is
        // matched as the method and element 2 returned as the argument.
        for (int i = all.size() - 1; i >= seen; i--) {
            if (all.get(i)[1].equals(method)) {
                return all.get(i)[2];
            }
        }
        // null means method got no message during this call.
        return null;
    }
}
