/*
 * Keeps per-game configuration JSON and a device parameter set in step with a remote server. A
 * lazily built singleton registers a Wi-Fi receiver and a 12-hour timer, and both call
 * checkConfigUpdate, which queues a game check and a device check on a cached thread pool. The
 * game check reloads stored configs from a content provider and fetches a white list
 * conditionally, falling back to a serialized disk cache. It then matches the list against
 * installed non-system packages and downloads each missing or stale config in parallel, inserting
 * or updating its row. The device check tries the network, then the disk cache, then a bundled
 * asset, and keeps the result in memory and in preferences.
 */
package com.gartalia.game.profile;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartalia.common.util.Logger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GameConfigManager {
	private String TAG = GameConfigManager.class.getSimpleName();
	private static final String GameArgsBaseUrl = "http://config.example/public/app/configures/";
	/**
	 * {0} is the module and {1} the driver version, giving a file name such as VR_1.json under the
	 * base path.
	 */
	private static final String GameArgsWhiteListUrl = "http://config.example/public/app/configures/{0}_{1}.json";
	/**
	 * Appended to the base: {0} package name, {1} module, {2} driver version, {3} version code,
	 * e.g. com.a.b/VR_1_12.
	 */
	private static final String GameArgsUrl = GameArgsBaseUrl + "{0}/{1}_{2}_{3}";
	private static final String DeviceParamUrl = "http://files.example/vr/vrdevicecfg.txt";
	/**
	 * Twelve hours in milliseconds (43,200,000), which fits in an int; used as both the first
	 * delay and the period of the check timer.
	 */
	private static final int DEFINE_COMPUTE_TIME = 12 * 3600 * 1000;
	private static final boolean CheckVersion = false;
	
	/**
	 * Applied as both connection timeout and socket read timeout, in milliseconds, by
	 * executeGetRequest.
	 */
	private final int TIMEOUT = 30000;

	private static final String module = "VR";
	/**
	 * Kept as the string "1" so MessageFormat inserts it as plain text.
	 */
	private final String driverVersion = String.valueOf(1);
	
	/**
	 * Preference keys holding the Last-Modified value from the last 200 response; it is replayed
	 * as If-Modified-Since, so an unchanged file answers without a body and the kept copy is used.
	 */
	private static final String LAST_REQUEST_GAMECONFIG = "LAST_REQUEST_GAMECONFIG";
	private static final String LAST_REQUEST_DEVICECONFIG = "LAST_REQUEST_DEVICECONFIG";
	public static final String SHAREPREF_NAME = "GameSPD";
	/**
	 * Preference key under which the chosen device parameters are written as JSON after each
	 * device check that finds data.
	 */
	public static final String DEVICE_DATASAVED = "DeviceData";
	/**
	 * Three days in milliseconds, computed as a long.
	 */
	private static final long REFUSE_GAP = 3 * 24 * 3600 * 1000L;
	
	private Context mContext;
	private ContentResolver mContentResolver;
	private AppPrefs mSharedPreferences;
	private Uri uri = GameConfigTable.CONTENT_URI;
	/**
	 * Runs both checks, every per-package download and single downloads side by side, creating
	 * threads as needed.
	 */
	private ExecutorService mExecutor = Executors.newCachedThreadPool();
	private Gson gson = null;

	private static String CacheDir = StorageUtil.getCacheDir("whiteList");
	/**
	 * File names are appended straight to the directory string, so they land inside it only if the
	 * returned path ends with a separator.
	 */
	private static String WhiteListCachePath = CacheDir + "wfile";
	private static String DeviceListCachePath = CacheDir + "dfile";
	
	/**
	 * Packages whose config must be fetched; rebuilt on every game check, and its size is the
	 * target count for onUpdateFinished.
	 */
	private List<PackageInfo> needToUpdatePack = new ArrayList<PackageInfo>();
	/**
	 * Reset by downloadConfigFiles before each batch; counts finished and successful downloads.
	 */
	private int downloadFinishCount = 0;
	private int successUpdateNum = 0;
	
	/**
	 * Snapshot of the stored config rows, reloaded at the start of each game check and read by
	 * isConfigExist and insertOrUpdateConfig.
	 */
	private List<GameConfigModel> mConfigList = new ArrayList<GameConfigModel>();
	/**
	 * Assigned only on a 200 response or when still null, so a failed or not-modified fetch keeps
	 * the list already held in memory.
	 */
	private GameWhiteList whiteList = null;
	/**
	 * Starts as an empty model and is replaced only when some source yields a non-null result.
	 */
	private DeviceSPDModel deviceParam = new DeviceSPDModel();
	private Timer mTimer = null;
	
	/**
	 * Runs on the timer thread; checkConfigUpdate only queues work, so the timer is not blocked by
	 * network calls.
	 */
	private TimerTask mUpdateTimeTask = new TimerTask() {
		@Override
		public void run() {
			Logger.logDebug(TAG, "mUpdateTimeTask run");
			checkConfigUpdate();
		}
	};
	
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		// Wi-Fi network state is sent as a sticky broadcast, so the first delivery after
		// registering reflects the current state rather than a change and is skipped.
		private Boolean firstload = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =  intent.getAction();
			Logger.logDebug(TAG, "onReceive action =" + action);
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				if (firstload) {// 如果是第一次加载
					firstload = false;
				}else {
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// Only a transition to CONNECTED starts a check; disconnects and intermediate
					// states are ignored.
					if (info.getState().equals(NetworkInfo.State.CONNECTED)) {// 如果是连上了wifi状态
						checkConfigUpdate();
					}
				}
			}
		}
	};
	
	private static GameConfigManager instance = null;

	/**
	 * Built on first call; the constructor's receiver registration and timer start happen once per
	 * instance.
	 */
	public static GameConfigManager getInstance() {
		if (instance == null) {
			instance = new GameConfigManager();
		}
		return instance;
	}
	
	/**
	 * Cancels the instance's timer and drops the instance, so the next getInstance builds a fresh
	 * one with its own timer and receiver.
	 */
	public static void reset() {
		if (instance != null) {
			instance.mTimer.cancel();
		}
		instance = null;
	}
	
	/**
	 * Needs StoreApplication.appContext set before first use; the timer first fires after twelve
	 * hours, so an earlier check needs an explicit checkConfigUpdate call.
	 */
	private GameConfigManager() {
		mContext = StoreApplication.appContext;
		mSharedPreferences = new AppPrefs(SHAREPREF_NAME);
		gson = new GsonBuilder().create();
		mContentResolver = mContext.getContentResolver();
		mContext.registerReceiver(mNetworkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		if (mTimer == null) {
			mTimer = new Timer("GameSPDCheckTimer");
			mTimer.schedule(mUpdateTimeTask, DEFINE_COMPUTE_TIME, DEFINE_COMPUTE_TIME);
		}
	}
	
	/**
	 * The two tasks run independently; only the game check takes the instance lock, so the device
	 * check can overlap it.
	 */
	public void checkConfigUpdate() {
		mExecutor.submit(mGameParamUpdateCheck);
		mExecutor.submit(mDeviceParamUpdateCheck);
	}
	
	 /**
     * 更新游戏配置文件
     * 1.在游戏白名单中
     * 2.数据库中没有该配置文件
     */
	private Runnable mGameParamUpdateCheck = new Runnable() {
		@Override
		public void run() {
			// Holding the instance lock stops a timer run and a Wi-Fi run from clearing
			// needToUpdatePack and mConfigList under each other; onUpdateFinished waits on the
			// same lock.
			synchronized (GameConfigManager.this) {
				Logger.logDebug(TAG, "updateGameConfig start");
				long timecost = System.currentTimeMillis();
				needToUpdatePack.clear();
				// Refreshed before any comparison so isConfigExist sees rows written by earlier
				// downloads.
				mConfigList = getAllGameConfig(mContentResolver);
				String url = MessageFormat.format(GameArgsWhiteListUrl, module, driverVersion);
				HttpGet get = new HttpGet(url);
				String lastModifySince = mSharedPreferences.getString(LAST_REQUEST_GAMECONFIG, null);
				// The header is sent only after some earlier 200 response stored a date.
				if (lastModifySince != null) {
					get.addHeader("If-Modified-Since", lastModifySince);
				}
				ResultData result = executeGetRequest(get);
				Logger.logDebug(TAG, "updateGameConfig whiteListurl = " + url 
						+ " lastModifySince = "  + lastModifySince + " httpStatus = " + result.resultCode);
				// Any other status, such as 304 Not Modified or an error code from a failed
				// request, leaves whiteList as it was.
				if (result.resultCode == HttpStatus.SC_OK) {
					try {
						String resultJson = EntityUtils.toString(result.response.getEntity(), "UTF-8");
						whiteList = gson.fromJson(resultJson, GameWhiteList.class);
						// If the response lacks Last-Modified this throws after whiteList is
						// already set, so neither the date nor the disk cache is written.
						String LastModified = result.response.getFirstHeader("Last-Modified").getValue();
						Logger.logDebug(TAG, "updateGameConfig fromNetwork Last-Modified = " + LastModified + " resultJson = " + resultJson);
						mSharedPreferences.putString(LAST_REQUEST_GAMECONFIG, LastModified);
						saveWhiteListCache(whiteList);// 保存白名单文件到本地
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Logger.logDebug(TAG, "updateGameConfig whiteList fromNetwork = " + String.valueOf(whiteList));
				// Null only when nothing was loaded yet in this process; the disk cache then
				// carries a list from an earlier run.
				if (whiteList == null) {
					whiteList= loadWhiteListCache();// 从磁盘中获取缓存
					Logger.logDebug(TAG, "updateGameConfig fromCache = " + String.valueOf(whiteList));
				}
				if (whiteList != null && whiteList.data != null) {
					List<PackageInfo> allApps = getAllApps(mContext);// 获取本地的所有游戏
					// Compares every white-list entry with every installed app, matching by
					// package name only.
					for (GameWhiteListItem item : whiteList.data) {
						for (PackageInfo localItem : allApps) {
							if (item.contains(localItem)) {//如果本地的游戏在白名单中
								boolean isConfigExist = isConfigExist(localItem);
								Logger.logDebug(TAG, "updateGameConfig itemCheck packageName = " + item.packageName 
										+ " itemVersion = " + (item.internalVersions == null ? "empty" : Arrays.toString(item.internalVersions.toArray()))
										+ " localVersion = " + localItem.versionCode + " isConfigExist = " + isConfigExist);
								// A download is queued when there is no stored row, or the row's
								// updateAt is zero or older than the white list's.
								if(!isConfigExist) {
									// When the local version is not listed, the highest listed
									// version is requested instead: list 3, 10, 7 with local 5
									// sorts numerically to 3, 7, 10 and sets versionCode to 10,
									// where a string sort would pick 7; entries that do not parse
									// count as 0.
									if(item.internalVersions != null && !item.internalVersions.isEmpty() && !item.internalVersions.contains(String.valueOf(localItem.versionCode))) {
										Collections.sort(item.internalVersions, (a, b) -> Integer.compare(GameWhiteListItem.toInt(a), GameWhiteListItem.toInt(b)));
										localItem.versionCode = GameWhiteListItem.toInt(item.internalVersions.get(item.internalVersions.size()-1));
									}
									needToUpdatePack.add(localItem);
								}
							}
						}
					}
				}
				// Downloads start only when something was queued.
				if (!needToUpdatePack.isEmpty()) {
					downloadConfigFiles();
				}
				Logger.logDebug(TAG, "updateGameConfig timecoast = " + (System.currentTimeMillis() - timecost) +
						" needUpdateNum " + (needToUpdatePack == null ? "null" :needToUpdatePack.size()));
			}
		}
	};
	
	 /**
     * 更新设备参数配置文件
     */
	private Runnable mDeviceParamUpdateCheck = new Runnable() {
		@Override
		public void run() {
			long timecost = System.currentTimeMillis();
			DeviceSPDModel dlist = null;
			HttpGet get = new HttpGet(DeviceParamUrl);
			String lastModifySince = mSharedPreferences.getString(LAST_REQUEST_DEVICECONFIG, null);
			if (lastModifySince != null) {
				get.addHeader("If-Modified-Since", lastModifySince);
			}
			ResultData result = executeGetRequest(get);
			Logger.logDebug(TAG, "updateDeviceConfig url = " + DeviceParamUrl + " lastModifySince = "  + lastModifySince 
					+ " httpStatus = " + result.resultCode);
			if (result.resultCode == HttpStatus.SC_OK) {
				try {
					String dataString = EntityUtils.toString(result.response.getEntity(), "UTF-8");
					dlist = gson.fromJson(dataString, DeviceSPDModel.class);
					String LastModified = result.response.getFirstHeader("Last-Modified").getValue();
					Logger.logDebug(TAG, "updateDeviceConfig fromNetWork Last-Modified = " + LastModified + " jsonStr = " + dataString);
					mSharedPreferences.putString(LAST_REQUEST_DEVICECONFIG, LastModified);
					saveDiskCache(dlist, DeviceListCachePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Fallback order is network, then disk cache, then the bundled asset.
			if (dlist == null) {
				Object dhvalue = loadDiskCache(DeviceListCachePath);
				// instanceof rejects both a null read and a cached object of another type.
				if (dhvalue instanceof DeviceSPDModel) {
					dlist = (DeviceSPDModel) dhvalue;
				}
				Logger.logDebug(TAG, "updateDeviceConfig fromCache  dlist = " + dlist);
			}
			if (dlist == null) {
				try {
					String fileContent = CommonUtils.readStreamToString(mContext.getAssets().open("vrdevicecfg.txt"));
					Logger.logDebug(TAG, "updateDeviceConfig fromPreset  fileContent = " + fileContent);
					dlist = gson.fromJson(fileContent, DeviceSPDModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.logDebug(TAG, "updateDeviceConfig fromPreset  dlist = " + dlist);
			}
			// A null result from every source leaves the previous deviceParam and the stored
			// preference untouched.
			if (dlist != null) {
				deviceParam = dlist;
				String dataStr = gson.toJson(deviceParam);
				mSharedPreferences.putString(DEVICE_DATASAVED, dataStr);
				Logger.logDebug(TAG, "updateDeviceConfig timeCoast = " + (System.currentTimeMillis() - timecost)  + " dataStr = " + dataStr);
			}
		}
	};

	/**
	 * Resets the counters, then queues one task per queued package; each task reports through
	 * onUpdateFinished whether or not it succeeded.
	 */
	private void downloadConfigFiles() {
		downloadFinishCount = 0;
		successUpdateNum = 0;
		for (final PackageInfo pack : needToUpdatePack) {
			mExecutor.submit(new Runnable() {
				@Override
				public void run() {
					if (downloadFileImpl(pack)) {
						successUpdateNum ++;
					}
					onUpdateFinished();
				}
			});
		}
	}
	
	/**
	 * Fetches one package's config at the given version without consulting the white list or the
	 * batch counters.
	 */
	public void downloadSingleConfigFile(final String packageName, final int versionCode) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				PackageInfo pack = new PackageInfo();
				pack.packageName = packageName;
				pack.versionCode = versionCode;
				downloadFileImpl(pack);
			}
		});
	}
	
	/**
	 * Returns true only when the server answers 200 and the config row is written; any other
	 * status or an exception returns false.
	 */
	private boolean downloadFileImpl(PackageInfo pack) {
		boolean downResult = true;
		// Formatting the int as a string first stops MessageFormat from adding grouping
		// separators, e.g. 1200 instead of 1,200.
		String versionCodeStr = String.format("%s", pack.versionCode);
		String url = MessageFormat.format(GameArgsUrl, pack.packageName, module, driverVersion, versionCodeStr);
		HttpGet get = new HttpGet(url);
		ResultData result = executeGetRequest(get);
		if(result.resultCode == HttpStatus.SC_OK) {
			try {
				String resultJson = EntityUtils.toString(result.response.getEntity(), "UTF-8");
				// Stores the white list's timestamp so the next isConfigExist sees the row as
				// current; 0 when there is no list or no entry, which makes the row count as
				// missing again.
				long updateAt = getUpdateAt(pack.packageName);
				insertOrUpdateConfig(new GameConfigModel(pack.packageName, pack.versionCode, updateAt, resultJson));
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logError(TAG, "downGameConfig error name = " + pack.packageName + " e = " + e.getCause());
				downResult = false;
			}
		} else {
			downResult = false;
		}
		Logger.logDebug(TAG, "downGameConfig url = " + url + " downResult = "  + downResult + " ");
		return downResult;
	}
	
	private long getUpdateAt(String packageName) {
		return (whiteList == null) ? 0L : whiteList.getLastUpdate(packageName);
	}
	
	/**
	 * Synchronized so concurrent download tasks increment the finish count one at a time.
	 */
	private synchronized void onUpdateFinished() {
		downloadFinishCount ++;
		int allSize = needToUpdatePack.size();
		Logger.logDebug(TAG, "downloadGameConfig downloadCount = " + downloadFinishCount + " allSize = " + allSize);
		// This if governs only the next log line, written once the finish count reaches the number
		// of queued packages.
		if (downloadFinishCount >= allSize) 
		Logger.logDebug(TAG, "UpdateSuccess  allSize = " + allSize + " successUpdateNum = " + successUpdateNum);
	}

	
	//安装的游戏
	private List<PackageInfo> getAllApps(Context context) {
		// Keeps packages without FLAG_SYSTEM set; the masked value is 0 for them.
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的游戏或者软件
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak);
			}
		}
		return apps;
	}
	
	/**
	 * True only when a stored row for the package has a non-zero updateAt at least the white
	 * list's, e.g. stored 100 and listed 120 gives false, so it is fetched again.
	 */
	private boolean isConfigExist(PackageInfo packageInfo) {
		boolean bRet = false;
		for (GameConfigModel config : mConfigList) {
			if (packageInfo.packageName.equals(config.getPackageName()))  {
				if ((config.getUpdateAt() != 0) && (config.getUpdateAt() >= getUpdateAt(packageInfo.packageName))) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}
	
	/**
	 * insertOrUpdate
	 * @param config  已经更新过的config
	 */
	private void insertOrUpdateConfig(GameConfigModel config) {
		// Chooses insert or update from the snapshot taken at the start of the game check, not
		// from a fresh query.
		boolean hasPackage = false;
		for (GameConfigModel mconfig : mConfigList) {
			if (mconfig.getPackageName().equals(config.getPackageName())) {
				hasPackage = true;
				break;
			}
		}
		ContentValues values = new ContentValues();
		values.put("package_name", config.getPackageName());
		values.put("package_version", config.getVersionCode());
		values.put("update_at", config.getUpdateAt());
		values.put("jsonstr", config.getJsonStr());
		if (!hasPackage) {
			Uri url = mContentResolver.insert(uri, values);
			Logger.logDebug(TAG, "insertOrUpdateConfig insert uri = " + url);
		} else {
			// Updates every row whose package_name matches.
			int updateNum = mContentResolver.update(uri, values, "package_name=?", new String[]{config.getPackageName()});
			Logger.logDebug(TAG, "insertOrUpdateConfig update num = "  + updateNum);
		}
	}
	
	/**
	 * Reads every row into a new list; a row that fails to parse is added as null, and an empty or
	 * null cursor gives an empty list.
	 */
	private List<GameConfigModel> getAllGameConfig(ContentResolver cr) {
		List<GameConfigModel> configList = new ArrayList<GameConfigModel>();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int totalCount = cursor.getCount();
			Logger.logDebug(TAG, "getAllGameConfig Cursor count = " + totalCount);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				GameConfigModel config = getGameConfigInstance(cursor);
				configList.add(config);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return configList;
	}
	
	/**
	 * Looks up columns by name, so it does not depend on column order in the provider's
	 * projection.
	 */
	private static GameConfigModel getGameConfigInstance(Cursor cursor) {
		GameConfigModel config = null;
		try {
			int nameindex = cursor.getColumnIndex("package_name");
			int versionindex = cursor.getColumnIndex("package_version");
			int updateindex = cursor.getColumnIndex("update_at");
			int jsonstrindex = cursor.getColumnIndex("jsonstr");
			
			String name = cursor.getString(nameindex);
			int clientVersion = cursor.getInt(versionindex);
			long updateAt = cursor.getLong(updateindex);
			String jsonstr = cursor.getString(jsonstrindex);
			config = new GameConfigModel(name, clientVersion, updateAt, jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}
	
	/**
	 * Builds a new client per request with 30-second timeouts and up to three retries; resultCode
	 * is the HTTP status or an error code with a null response, so callers read the response only
	 * after a 200.
	 */
	private ResultData executeGetRequest(HttpUriRequest request) {
		request.addHeader("Content-Type", "application/json");
		ResultData result  = null;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient deHttpClient = new DefaultHttpClient(params);
		// The second argument lets the handler retry even when the request was already sent.
		deHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3,true));
		HttpResponse response;
		try {
			response = deHttpClient.execute(request);
			int httpStatusCode = response.getStatusLine().getStatusCode();
			result = new ResultData(httpStatusCode, response);
		} catch (Exception e) {
			e.printStackTrace();
			int errorCode = ErrorCodeUtil.getErrorCode(e);
			result = new ResultData(errorCode, null);
		}
		return result;
	}
	
	private void saveWhiteListCache(GameWhiteList value) {
		saveDiskCache(value, WhiteListCachePath);
	}
	
	private GameWhiteList loadWhiteListCache() {
		Object value = loadDiskCache(WhiteListCachePath);
		if (value instanceof GameWhiteList) {
			return (GameWhiteList) value;
		}
		return null;
	}
	
    /**
     * Overwrites the file with a Java-serialized copy of the value; closing the object stream also
     * closes the file stream, and any error is only logged.
     */
    private void saveDiskCache(Serializable value, String filePath) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(value);
            Logger.logDebug(TAG, "saveDiskCache path = " + filePath + " object = " + value);
        } catch (Exception e) {
        	Logger.logError(TAG, "saveDiskCache error = " + e + " path = "+ filePath + " object = "  +value);
            e.printStackTrace();
        }finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
    
    /**
     * Returns null when the path is null, the file is absent or reading fails; callers check the
     * type with instanceof.
     */
    private Object loadDiskCache(String filePath) {
        Object value = null;
        if (filePath != null && new File(filePath).exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(filePath);
                ois = new ObjectInputStream(fis);
                value = ois.readObject();
                Logger.logDebug(TAG, "loadDiskCache path = " + filePath + " cacheValue = " + value);
            } catch (Exception e) {
            	Logger.logError(TAG, "loadDiskCache error = " + e + " path = "+ filePath );
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
        	Logger.logDebug(TAG, "loadDiskCache noCacheFile path = " + filePath);
        }
        return value;
    }

    
	/**
	 * Pairs a status or error code with the response, which is null when the request threw.
	 */
	private class ResultData {
		public int resultCode = 0;
		public HttpResponse response = null;
		
		public ResultData(int resultCode, HttpResponse response) {
			this.resultCode = resultCode;
			this.response = response;
		}
		
		@Override
		public String toString() {
			return "ResultData{"+ "resultCode=" + resultCode + "}";
		}
	}
	
	/**
	 * Filled by Gson from the white-list JSON and Java-serialized to the disk cache.
	 */
	public static class GameWhiteList implements Serializable {
		private static final long serialVersionUID = -3433144761491716565L;
		public long updatedAt = 0;
		public ArrayList<GameWhiteListItem> data = null;
		
		/**
		 * indexOf uses equals, which compares package names only, so a probe item with only the
		 * name set finds the entry; an absent name gives 0.
		 */
		public long getLastUpdate(String packageName) {
			GameWhiteListItem item = new GameWhiteListItem();
			item.packageName = packageName;
			if (data != null) {
				int index = data.indexOf(item);
				if (index >= 0) {
					return data.get(index).updatedAt;
				}
			}
			return 0;
		}
		
		@Override
		public String toString() {
			// Returns null rather than a string when data is null.
			return (data == null) ? null : "size : " + data.size();
		}
	}
	
	public static class GameWhiteListItem implements Serializable {
		private static final long serialVersionUID = -5761371149816233484L;
		public String packageName;
		public ArrayList<String> internalVersions;
		public long updatedAt;
		
		/**
		 * Equality and hashCode both rest on packageName alone, keeping the two consistent for
		 * list and hash lookups.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			GameWhiteListItem gwl = (GameWhiteListItem) o;
			if (packageName == null) {
				if (gwl.packageName != null) {
					return false;
				} 
			}else if (!packageName.equals(gwl.packageName)) {
				return false;
			}
			return true;
		}
		
		/**
		 * Matches by package name only, ignoring version; a null packageName never matches.
		 */
		public boolean contains(PackageInfo pak) {
			return (packageName != null && packageName.equals(pak.packageName));
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((packageName == null) ? 0 : packageName.hashCode());
			return result;
		}

		/**
		 * Takes the first listed version, which is the lowest only if the list was already sorted
		 * by a game check.
		 */
		public PackageInfo toPackageInfo() {
			PackageInfo pak = new PackageInfo();
			pak.packageName = this.packageName;
			pak.versionCode = toInt(internalVersions.get(0));
			return pak;
		}
		
		/**
		 * Null or non-numeric input yields 0 instead of throwing.
		 */
		public static int toInt(String str) {
			int value = 0;
			try {
				value = Integer.parseInt(str);
			} catch (Exception e) {
			}
			return value;
		}
		
	}

	
}
