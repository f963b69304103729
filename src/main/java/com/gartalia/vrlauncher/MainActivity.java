/*
 * Hosts the Unity scene and bridges it to the Android side. Unity calls the public onUnity… and
 * helper methods to read login, account, setting, sensor, volume and brightness data, and Java
 * pushes events back with UnityPlayer.UnitySendMessage, mostly to the AndroidGameObject receiver.
 * onCreate registers the activity as listener with the download, install, login, account,
 * local-video and Bluetooth managers. It then reads the static mExtras bundle in checkIntent to
 * choose a loading animation and the first Unity message. Launch parameters come from mExtras
 * rather than from the delivered Intent, so callers fill it before starting or re-delivering this
 * activity, and checkIntent empties it after one use. An inner lifecycle tracker records whether
 * this activity is running; that decides whether finished downloads go to Unity or straight to
 * installation.
 */
package com.gartalia.vrlauncher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.unity.GoogleUnityActivity;
import com.gartalia.common.util.AppInfo;
import com.gartalia.common.util.Logger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.report.sdk.ReportManager;
import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.sensor.HeadTracker;
import com.gartalia.vrlauncher.geturls.GLSBAlbumGson;
import com.gartalia.vrlauncher.manager.AccountManager;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.manager.LocalVideoManager;
import com.gartalia.vrlauncher.manager.UrlParamsBuilder;
import com.gartalia.vrlauncher.model.GalleryStartParams;
import com.gartalia.vrlauncher.model.PlayerStartParams;
import com.gartalia.vrlauncher.model.UserAccount;
import com.gartalia.vrlauncher.services.FastInstallService;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.gartalia.vrlauncher.voice.VoiceInputManager;
import com.stats.agent.PageTracker;
import com.valrador.vrstore.R;
import com.unity3d.player.UnityPlayer;
import com.nornezo.common.WasuPlayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces so the managers wired in onCreate can call back here; most
 * callbacks turn their arguments into a plain string or a JSON array for Unity.
 */
public class MainActivity extends GoogleUnityActivity implements UserManager.LoginStateListener,
		ApkDownloadMgr.DownloadCallback, InstallManager.InstallCallback,
		AccountManager.AccountListener {

	/**
	 * Set to the most recently created instance in onCreate so other code can reach the activity
	 * statically.
	 */
	public static MainActivity Instance;

	private String TAG = MainActivity.class.getSimpleName();

	private BluetoothManager mBluetoothManager;

	private boolean playLoadingTag = false;

	public final static String INTENT_PAR_TYPE = "action_type";

	/**
	 * Values of the action_type extra. LAUNCHER_ACTION_RESUMETHIS is what the lifecycle tracker
	 * sends when it brings this activity back, and onNewIntent skips checkIntent for it.
	 */
	public final static int LAUNCHER_ACTION_COMMON = 0;
	public final static int LAUNCHER_ACTION_PLAY = 1;
	public final static int LAUNCHER_ACTION_GALLERY = 2;
	public final static int LAUNCHER_ACTION_LOGIN = 3;
	public final static int LAUNCHER_ACTION_RESUMETHIS = 4;
	/**
	 * Read by checkIntent instead of the Intent's extras and set to null after each use, so one
	 * bundle produces at most one launch message to Unity.
	 */
	public static Bundle mExtras;

	private ImageView maskView;
	private AnimationDrawable animationDrawable;
	/**
	 * Registered with the Application, so it sees every activity of the process and not only this
	 * one.
	 */
	private UnityActivityCallbacks mLifecycleCallback = new UnityActivityCallbacks();
	/**
	 * True until checkIntent first shows a loading view; a common launch shows the mask only while
	 * this is still true.
	 */
	private boolean isFirstOpenUnity = true;
	/**
	 * Acquired in onCreate and released in onDestroy, so the dim-screen lock is held for the whole
	 * life of the activity.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * System brightness mode read in onCreate before setBrightness may switch it to manual;
	 * onPause writes this value back.
	 */
	private int screenBrightMode;

	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isUnityRun = false;

	/**
	 * Wall-clock milliseconds captured in onCreate.
	 */
	public static long appStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		mHeadTracker = HeadTracker.create(this);

		// Unregistering first keeps the same callback object from being registered twice with the
		// Application.
		getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
		getApplication().registerActivityLifecycleCallbacks(mLifecycleCallback);
		ApkDownloadMgr.getInstance().setDwnCallbackListener(this);
		InstallManager.getInstance().setInstallCallback(this);

		// Each finished scan sends the video count to Unity as a decimal string, e.g. 12 arrives
		// as "12".
		LocalVideoManager.getInstance().setScanListener(new LocalVideoManager.ScanListener() {
			@Override
			public void onScanFinished(int videoNum) {
				UnityPlayer.UnitySendMessage(
						UnityGameObject, "notifyLocalVideoChange", "" + videoNum);
			}
		});

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VR BOX");

		// Acquired without a timeout, so it stays held until the release in onDestroy.
		mWakeLock.acquire();

		// The result is unused; the call makes sure the singleton exists before Unity asks for
		// speech input.
		VoiceInputManager.getInstance();
		isUnityRun = true;

		appStartTime = System.currentTimeMillis();

		ReportManager.getInstance().start();

		UserManager.getInstance().addLoginStateListener(this);
		AccountManager.getInstance().addListener(this);

		// Connection changes reach Unity as the string "true" or "false".
		mBluetoothManager = new BluetoothManager(this, new BluetoothManager.BluetoothStateListener() {
			@Override
			public void onBluetoothStateChanged(boolean isConnected) {
				UnityPlayer.UnitySendMessage(
						UnityGameObject, "OnInputBluetoothChangeListener", "" + isConnected);
			}
		});
		// The mask must exist before checkIntent runs, because showLoadingView draws into it.
		addLoadingMaskView();
		checkIntent();
		// If either setting is missing, the getInt call throws; curBrightnessValue then stays 0
		// and onResume skips reapplying brightness.
		try {
			ContentResolver contentResolver = getContentResolver();
			screenBrightMode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			curBrightnessValue = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
			// Reapplies the current system level as a window override, which also switches
			// automatic mode to manual until onPause restores it.
			setBrightness(curBrightnessValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full-screen image placed over the Unity view; it stays invisible until showLoadingView runs.
	 */
	private void addLoadingMaskView(){
		maskView = new ImageView(this);
		maskView.setBackgroundResource(R.drawable.loading_vr_bg);
		maskView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addContentView(maskView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		maskView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops any earlier frame animation and picks frames by launch type: play, gallery, or the
	 * first-loading set for any other value. It then shows the mask fully opaque, fades it out
	 * over 600 ms after a delay, and hides it.
	 */
	private void showLoadingView(int currentLauncherType){
		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		if(currentLauncherType == LAUNCHER_ACTION_PLAY){
			animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.enter_to_vr_play_loading_drawable);
		} else if (currentLauncherType == LAUNCHER_ACTION_GALLERY){
			animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.enter_to_vr_gallery_loading_drawable);
		} else {
			animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.enter_to_vr_first_loading_drawable);
		}

		maskView.setImageDrawable(animationDrawable);
		animationDrawable.start();
		maskView.setVisibility(View.VISIBLE);
		maskView.setAlpha(1f);
		// The delay is evaluated here, before checkIntent sets isFirstOpenUnity to false, so the
		// first loading screen stays for 4000 ms and later ones for 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator animAlpha = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
				animAlpha.setDuration(600);
				animAlpha.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The frames are stopped only after the fade ends, so they keep playing
						// while the mask becomes transparent.
						if(animationDrawable != null && animationDrawable.isRunning()){
							animationDrawable.stop();
						}
						maskView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				animAlpha.start();
			}
		}, (isFirstOpenUnity ? 4000 : 2000));
	}

	/**
	 * Sends the static launch bundle to Unity. A common launch selects a home tab, a play launch
	 * sends PlayerStartParams as JSON, and a gallery launch sends GalleryStartParams to one of
	 * three receivers chosen by the from extra. A missing action_type counts as common; a from
	 * value that matches no case sends nothing.
	 */
	private void checkIntent() {
		Bundle bundle = mExtras;
		if (bundle != null) {
			int currentLauncherType = bundle.getInt(INTENT_PAR_TYPE, LAUNCHER_ACTION_COMMON);
			Logger.logDebug(TAG, "checkIntent currentLauncherType="
					+ currentLauncherType);
			if (currentLauncherType == LAUNCHER_ACTION_COMMON) {
				// Only the first common launch shows the loading mask; later ones switch the tab
				// without it.
				if(isFirstOpenUnity){
					showLoadingView(LAUNCHER_ACTION_COMMON);
					isFirstOpenUnity = false;
				}
				// The tab index defaults to 0, e.g. position 2 arrives as "2".
				UnityPlayer.UnitySendMessage(UnityGameObject,
						"ReqHomeSwitchTab", "" + bundle.getInt("position", 0));

			} else if (currentLauncherType == LAUNCHER_ACTION_PLAY) {
				showLoadingView(currentLauncherType);
				isFirstOpenUnity = false;
				// The parameters are stored under the class's simple name, so the sender must put
				// them under that same key.
				PlayerStartParams mPlayerStartParams = (PlayerStartParams) bundle
						.getSerializable(PlayerStartParams.class.getSimpleName());
				Logger.logDebug(TAG, "onNewIntent mPlayerStartParams=" + mPlayerStartParams);
				// Gson turns a null object into the text "null", so a missing parameter still
				// produces a message.
				UnityPlayer.UnitySendMessage(UnityGameObject, "notifyStartOnlinePlayer",
						new Gson().toJson(mPlayerStartParams));
			} else if (currentLauncherType == LAUNCHER_ACTION_GALLERY) {
				showLoadingView(currentLauncherType);
				isFirstOpenUnity = false;
				int key = bundle.getInt("from", -1);
				GalleryStartParams mGalleryStartParams = (GalleryStartParams) bundle
						.getSerializable(GalleryStartParams.class.getSimpleName());
				switch (key) {
					case GalleryStartParams.GALLERY_LAUNCH_FROM_LOCAL:
						// 本地相册
						UnityPlayer.UnitySendMessage(UnityGameObject, "notifyStartLocalGallery",
								new Gson().toJson(mGalleryStartParams));
						break;
					case GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE:
						// 在线相册
						UnityPlayer.UnitySendMessage(UnityGameObject, "notifyOnlineGallery",
								new Gson().toJson(mGalleryStartParams));
						break;
					case GalleryStartParams.GALLERY_LAUNCH_FROM_SEARCH:
						// 在线相册 search
						UnityPlayer.UnitySendMessage(UnityGameObject, "notifyOnlineGalleryWithSearch",
								new Gson().toJson(mGalleryStartParams));
						break;
					default:
						break;
				}
			}

			// Clearing and nulling the shared bundle makes a later onNewIntent without fresh
			// extras do nothing.
			mExtras.clear();
			mExtras = null;
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int type = intent.getIntExtra(INTENT_PAR_TYPE, LAUNCHER_ACTION_COMMON);
		Logger.logDebug(TAG, "onNewIntent type=" + type);
		if (type != LAUNCHER_ACTION_RESUMETHIS) {
			checkIntent();
		}
	}

	public void OnUnityStarted() {
	}

	public int OnUnityLoaded(String data) {
		return 0;
	}

	public int onUnityHomeSceneResume(boolean isResume) {
		return 0;
	}

	/**
	 * Returns the member as JSON, or null when UserManager holds none.
	 */
	public String onUnityGetMemberInfo() {
		MemberInfo memberInfo = UserManager.getInstance().getMemberInfo();
		if (memberInfo != null) {
			return new Gson().toJson(memberInfo);
		} else {
			return null;
		}
	}

	public void onUnityReqLogin() {
		// The flag is cleared first; otherwise the tracker would see LoginActivity start while
		// Unity counts as running and would send the user straight back here.
		mLifecycleCallback.clearUnityActivityRunning();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isFromUnity", true);
		startActivity(intent);
	}

	public void onUnityReqLogout() {
		// Posted to the main handler so the logout runs on the main thread whatever thread Unity
		// called from.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				UserManager.getInstance().logout(true);
			}
		});
	}

	/**
	 * Returns 0 when logged out or when no account is cached; otherwise returns the amount cast to
	 * int.
	 */
	public int onUnityGetVirtualAccount() {
		if (UserManager.getInstance().isLoggedIn()) {
			UserAccount account = AccountManager.getInstance().getAccount();
			Logger.logDebug(TAG, "onUnityGetVirtualAccount mUserAccount = " + account);
			if (account != null) {
				int virtualAccount = (int) account.amount;
				Logger.logDebug(TAG, "onUnityGetVirtualAccount amount = " + virtualAccount);
				return virtualAccount;
			}
		}
		return 0;
	}

	/**
	 * Codes are 0 for logged in, 1 for logging in and 2 otherwise, the same mapping
	 * notifyUnityLoginStateChange uses.
	 */
	public int onUnityGetLoginState() {
		int state = 2;
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLoggedIn()) {
			state = 0;
		} else if (userManager.isLogging()) {
			state = 1;
		}
		Logger.logDebug(TAG, "onUnityGetLoginState state = " + state);
		return state;
	}

	public String onUnityGetUrlSuffix(boolean isNeedMac) {
		return UrlParamsBuilder.getUrlSuffix(isNeedMac);
	}

	public void notifyHomeSceneCheckLauncherUpdate() {
		// Sent 1200 ms later to the HomeScene object rather than to AndroidGameObject.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("HomeScene", "checkUpdate", "");
			}
		}, 1200);
	}

	/**
	 * Maps the state to 0, 1 or 2 as in onUnityGetLoginState and pushes it to Unity as a string.
	 */
	public void notifyUnityLoginStateChange(UserManager.LoginState state) {
		int curState = 2;
		if (state == UserManager.LoginState.LOGINED) {
			curState = 0;
		} else if (state == UserManager.LoginState.LOGINING) {
			curState = 1;
		}
		Logger.logDebug(TAG, "notifyUnityLoginStateChange state = " + curState);
		UnityPlayer.UnitySendMessage(UnityGameObject, "notifyUnityLoginStateChange", String.valueOf(curState));
	}

	public void notifyUnityShutInputMethod() {
		// Targets the searchInputField object rather than AndroidGameObject.
		UnityPlayer.UnitySendMessage("searchInputField", "onAndroidReqShutDownInput", "");
	}

	/**
	 * Created during field initialization on the main thread, so it runs on the main looper. Every
	 * message resets playLoadingTag, and only what == -100 does more.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			playLoadingTag = false;
			switch (msg.what) {
				// A -100 message is forwarded to Unity 500 ms later as the JSON array [what,
				// arg1], for example [-100,3]. Both are read now: the Looper recycles msg once
				// this returns.
				case -100:
					Logger.logDebug(TAG, "mMainHandler EVENT_PLAY_ONLINE_LOAD ret = " + msg.arg1);
					final int what = msg.what;
					final int arg1 = msg.arg1;
					// Posting on this same handler keeps the Unity call on the main thread.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							List<Integer> list = new ArrayList<>();
							list.add(what);
							list.add(arg1);
							String message = new Gson().toJson(list);
							Logger.logDebug(TAG, "mMainHandler " +
									"notifyOnlinePlayError start message = " + message);
							UnityPlayer.UnitySendMessage(UnityGameObject,
									"notifyOnlinePlayError",
									message);
							Logger.logDebug(TAG, "mMainHandler " +
									"notifyOnlinePlayError end");
						}
					}, 500);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if(mHeadTracker != null){
			mHeadTracker.start();
		}
		Logger.logDebug(TAG, "onResume");
		DownloadEngine.getInstance().setSpeedLimit(false);
		PageTracker.onResume(this);
		if (curBrightnessValue > 0) { // 0: no level could be read in onCreate
			setBrightness(curBrightnessValue);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.logDebug(TAG, "onPause");
		DownloadEngine.getInstance().setSpeedLimit(true);
		PageTracker.onPause(this);

		if(mHeadTracker != null){
			mHeadTracker.stop();
		}
		// Writes back the mode read in onCreate, undoing the switch to manual that setBrightness
		// may have made.
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				screenBrightMode);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
		// Balances the acquire in onCreate.
		mWakeLock.release();
		isUnityRun = false;
	}

	/**
	 * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED, and false when
	 * the service or the list is missing.
	 */
	public boolean isNetworkAvailable() {
		boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				int len = info.length;
				for (int i = 0; i < len; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isAvailable = true;
						break;
					}
				}
			}
		}
		return isAvailable;
	}

	/**
	 * Receiver object name for most messages sent from this class.
	 */
	public static final String UnityGameObject = "AndroidGameObject";

	@Override
	public void onChange(UserManager.LoginState curState, UserManager.LoginState state, Object obj) {
		notifyUnityLoginStateChange(state);
	}

	@Override
	public void onDownloadErrorCallback(int state) {
		UnityPlayer.UnitySendMessage(
				UnityGameObject, "notifyDownloadErrorCallback", String.valueOf(state));
	}

	@Override
	public void onDownloadFinished(String beanKey, int type) {
		Logger.logDebug(TAG, "onDownloadStateChanged beanKey:"
				+ beanKey + " type:"	+ type
				+ " mLifecycleCallback.isUnityActivityRuning:"
				+ mLifecycleCallback.isUnityActivityRunning);
		if (mLifecycleCallback.isUnityActivityRunning == false) {
			if (type == 1) {
				// The cast requires the task stored under beanKey to be an AppDownloadInfo.
				AppDownloadInfo downloadInfo = (AppDownloadInfo) DownloadEngine.getInstance().getTask(beanKey);
				InstallManager.getInstance().installApk(downloadInfo);
			}
		} else {
			List<String> list = new ArrayList<>();
			list.add(beanKey);
			list.add("" + type);
			UnityPlayer.UnitySendMessage(UnityGameObject, "notifyDownloadFinished",
					new Gson().toJson(list));
		}
	}

	@Override
	public void onInstallCallback(String packageName, String result, String title) {
		List<String> list = new ArrayList<>();
		list.add(packageName);
		list.add(result);
		list.add(title);
		Logger.logDebug(TAG, "onInstallCallback beanKey:"
				+ packageName + " errorCode:"	+ result  + " title:" + title);
		UnityPlayer.UnitySendMessage(UnityGameObject, "notifyAppInstallState",
				new Gson().toJson(list));
	}

	public void onInstallStartCallback(String beanKey) {
		// The bean key is sent as the raw message text, not as JSON.
		UnityPlayer.UnitySendMessage(UnityGameObject, "notifyAppInstallStart", beanKey);
	}

	public void startIatSearch() {
		VoiceInputManager.getInstance().startListening();
	}

	public void setIatResult(String pIatText) {
		// Speech results share one receiver and are told apart by prefix: 1# plus the text for a
		// result, 2# for no speech. End of speech goes to a separate receiver as 3#.
		UnityPlayer.UnitySendMessage(UnityGameObject, "notifyIatResult", "1#" + pIatText);
	}

	public void cancelIatSearch() {
		VoiceInputManager.getInstance().cancel();
	}

	public void setIatNoSpeak() {
		UnityPlayer.UnitySendMessage(UnityGameObject, "notifyIatResult", "2#");
	}

	public void setIatEndOfSpeech() {
		UnityPlayer.UnitySendMessage(UnityGameObject, "notifyIatEndOfSpeech", "3#");
	}

	//智能安装设置
	public void onUnityReqFastInstallSet() {
		// Opens the system accessibility settings screen.
		Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		startActivity(accessibleIntent);
	}

	//智能安装状态
	public boolean onUnityReqFastInstallState() {
		// Reads the static flag kept by FastInstallService.
		return FastInstallService.isEnabled;
	}

	public int onUnityGetPlayModel() {
		// Stored under "playde" with default 1; onUnitySetPlayModel writes the same key.
		return AppPrefs.getInstance().getInt("playde", 1);
	}

	public boolean onUnityGetLoopModel() {
		// Loop flag stored under "isloop", false when never set.
		return AppPrefs.getInstance().getBoolean("isloop", false);
	}

	public int onUnityGetCacheModel() {
		// Stored under "cachede" with default 1; onUnitySetCacheModel writes the same key.
		return AppPrefs.getInstance().getInt("cachede", 1);
	}

	public void onUnitySetPlayModel(int model) {
		AppPrefs.getInstance().putInt("playde", model);
	}

	public void onUnitySetCacheModel(int model) {
		AppPrefs.getInstance().putInt("cachede", model);
	}

	public String onUnityGetHuaShuCDNUrl(String json) {
		// Parses the JSON into HuaShuInfo and URL-decodes its name. It then asks WasuPlayUtil for
		// the play address built from cid, vid, the decoded name and playUrl.
		GLSBAlbumGson.HuaShuInfo info = new Gson().fromJson(json, GLSBAlbumGson.HuaShuInfo.class);
		info.name = Uri.decode(info.name);
		String cdnUrl = WasuPlayUtil.getInstance(AppContext.context)
				.getRealPlayUrl(info.cid, info.vid, info.name, info.playUrl);
		Logger.logDebug(TAG, "onUnityGetHuaShuCDNUrl HuaShuInfo = "
				+ info + " CDNUrl = " + cdnUrl);
		return cdnUrl;
	}

	public String onUnityReqAppName() {
		// Both app queries read from AppContext.context rather than from this activity.
		return AppInfo.getAppName(AppContext.context);
	}

	public int onUnityReqAppVersionCode() {
		return AppInfo.getVersionCode(AppContext.context);
	}

	/**
	 * Tracks whether this activity is in use. The flag is set when it resumes and cleared when it
	 * is destroyed, by a successful moveTaskToBack, and before the login screen opens. Pause and
	 * stop leave it set.
	 */
	class UnityActivityCallbacks implements Application.ActivityLifecycleCallbacks {
		boolean isUnityActivityRunning = false;

		public void clearUnityActivityRunning() {
			isUnityActivityRunning = false;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			Logger.logDebug(TAG, "onActivityStarted activity = " + activity
					+ " isUnityActivityRuning = " + isUnityActivityRunning);
			// When another activity of the app starts while the flag is set, this activity is
			// launched again with RESUMETHIS, so the Unity screen returns on top.
			if (isUnityActivityRunning && !(activity instanceof MainActivity)) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra(INTENT_PAR_TYPE, LAUNCHER_ACTION_RESUMETHIS);
				activity.startActivity(intent);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			if (activity instanceof MainActivity) {
				isUnityActivityRunning = true;
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			Logger.logDebug(TAG, "onActivityDestroyed activity = " + activity);
			if (activity instanceof MainActivity) {
				clearUnityActivityRunning();
			}
		}

	}

	private HeadTracker mHeadTracker;
	/**
	 * A single 16-float buffer is reused, so callers get the same array each time and its contents
	 * change on the next call.
	 */
	private float[] mTempHeadPoseData = new float[16];
	public float[] onUnityGetSensorHeadPose() {
		if(mHeadTracker != null){
			mHeadTracker.fillPoseData(mTempHeadPoseData, 0);
		} else {
			// Without a tracker, Unity receives all zeros instead of a pose.
			for (int i = 0; i < mTempHeadPoseData.length; i++) {
				mTempHeadPoseData[i] = 0;
			}
		}
		return mTempHeadPoseData;
	}

	public void Recenter() {
		if(mHeadTracker != null){
			// Does nothing when no tracker exists.
			mHeadTracker.recenter();
		}
	}

	@Override
	public void onAccountChange(int type, List<UserAccount> accounts) {
		UserAccount account = AccountManager.getInstance().getAccount();
		if (account != null) {
			UnityPlayer.UnitySendMessage(UnityGameObject, "notifyUnityAccountChange",
					"" + (int)account.amount);
		}
	}

	/**
	 * Stays 0 until a level is read; onResume treats 0 as unset.
	 */
	private int curBrightnessValue = 0;
	public int getScreenBrightness(){
		return curBrightnessValue;
	}

	/**
	 * value is a 0..255 system level mapped to a window brightness of value/255, e.g. 128 gives
	 * about 0.502. Running on the UI thread lets Unity call this from its own thread.
	 */
	public void setBrightness(final int value){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(screenBrightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				float b = value * (1f / 255f);
				lp.screenBrightness = b;
				getWindow().setAttributes(lp);
				// Updated inside the runnable, so getScreenBrightness returns the old value until
				// the UI thread has run it.
				curBrightnessValue = value;
			}
		});
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		// Only a successful move clears the flag, so a later start of another activity of the app
		// does not pull this one back to the front.
		boolean move = super.moveTaskToBack(nonRoot);
		if(move){
			mLifecycleCallback.clearUnityActivityRunning();
		}
		return move;
	}

	public int getMusicVolume() {
		// Returns the current STREAM_MUSIC index.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		return cur;
	}

	public int changeMusicVolume(boolean addVolume){
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Moves one step up or down with no UI flags, then returns the index read back afterwards.
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				addVolume ? AudioManager.ADJUST_RAISE: AudioManager.ADJUST_LOWER, 0);

		int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		return cur;
	}

	public int changeMusicVolume(int volume){
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets the index directly and returns the index read back after the change.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		return cur;
	}

	public String getDownloadCachePath() {
		// Returns StorageUtil's cache path unchanged.
		return StorageUtil.getCachePath();
	}

}
