package com.gartalia.vrlauncher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.gartalia.common.util.DisplayUtil;
import com.gartalia.common.util.PackageUtil;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreApplication extends Application {
	public static StoreApplication instance;
	public static Application application;
	public static Context appContext;
	public static Context context;
	/** Kept current from connectivity changes. */
	public static volatile boolean networkConnected;
	/** The login/wallet change registry; {@link #addChangeListener} adds to the same list. */
	public static WalletManager walletManager = new WalletManager();

	/** Told when the login state or the wallet changes. */
	public interface OnWalletChangeListener {
		void onChange(boolean success, ChangeInfo info);

		class ChangeInfo {
		}
	}

	public static class WalletManager {
		/**
		 * Copy-on-write: notifyChange iterates a snapshot, so a listener may add or remove
		 * listeners while it is being told.
		 */
		private final List<OnWalletChangeListener> listeners = new CopyOnWriteArrayList<>();

		public void addListener(OnWalletChangeListener listener) {
			// Null and duplicates are ignored, so each listener is told once per change.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeListener(OnWalletChangeListener listener) {
			listeners.remove(listener);
		}

		/** Tells every listener on the main thread (they touch views). */
		public void notifyChange(final boolean success, final OnWalletChangeListener.ChangeInfo info) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					for (OnWalletChangeListener l : listeners) {
						l.onChange(success, info);
					}
				}
			};
			// On the main thread the listeners run at once, before this returns. From any other
			// thread they are posted and run later.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				r.run();
			} else {
				new Handler(Looper.getMainLooper()).post(r);
			}
		}
	}

	public void addChangeListener(OnWalletChangeListener listener) {
		walletManager.addListener(listener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static context fields are set first, before the managers below start.
		instance = this;
		application = this;
		appContext = getApplicationContext();
		context = appContext;
		AppContext.context = appContext;
		AppContext.appContext = appContext;
		MainActivity.appStartTime = System.currentTimeMillis(); // the run a shutdown reports
		walletManager = new WalletManager();

		AppPrefs.getInstance(this);
		new DisplayUtil(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		ApkDownloadMgr.getInstance(); // finished downloads are installed, notified and recorded outside VR mode too
		MiPushClient.registerPush(this, "", ""); // registers with the push service: its receiver then subscribes the topics

		// Set before the receiver is registered, so the flag has a value from the start.
		networkConnected = PackageUtil.isNetworkAvailable();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				networkConnected = PackageUtil.isNetworkAvailable();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
