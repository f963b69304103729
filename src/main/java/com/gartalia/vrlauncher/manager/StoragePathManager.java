/*
 * Keeps one shared list of mounted storage volume paths, split into removable and non-removable
 * ones, and tells registered listeners when that list changes. Construction schedules a first
 * refresh (action 0) on the main looper 2.5 s later, then registers a receiver for media mount and
 * unmount broadcasts; each broadcast refreshes again and notifies listeners. Refresh reads volumes
 * through reflection on StorageManager and StorageVolume. It falls back to the primary external
 * storage directory when that fails or finds nothing. Static helpers report mount state and free
 * bytes through StatFs.
 */
package com.gartalia.vrlauncher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.gartalia.common.util.Logger;
import com.gartalia.vrlauncher.AppContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StoragePathManager {
    private final String tag = StoragePathManager.class.getSimpleName();

    private static StoragePathManager sInstance;
    /**
     * Mounted non-removable volume paths, rebuilt by each refresh while the instance lock is held.
     */
    private ConcurrentLinkedQueue<String> internalPaths = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<String> externalPaths = new ConcurrentLinkedQueue<>();

    /**
     * All mounted paths in volume order. Outside code only ever receives copies, through
     * getStoragePaths and onStorageChanged.
     */
    List<String> storagePaths = new ArrayList<>();
    /**
     * Read once when the singleton is built. AppContext.appContext must already be set, since the
     * constructor calls getMainLooper on it.
     */
    private Context context = AppContext.appContext;
    private List<StorageChangeListener> listeners = Collections.synchronizedList(new ArrayList<StorageChangeListener>());
    /**
     * Set after the first refresh so hasExternalSdCard can refresh on demand if it runs before the
     * delayed initial refresh.
     */
    private boolean                     storageInitialized = false;

    private BroadcastReceiver storageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(tag, "mStorageChangeReceiver action " + intent.getAction() + " mStorageChangeListener = " + Arrays.toString(listeners.toArray()));
            // 1 = 已挂载, 2 = 已卸载
            onStorageChanged(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ? 1 : 2);
        }
    };

    /**
     * changeAction is 0 for the initial scan, 1 after a mount and 2 after an unmount; paths is a
     * fresh copy per notification.
     */
    public interface StorageChangeListener {
        public void onStoragePathsChanged(List<String> paths, int changeAction);
    }

    private StoragePathManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: data URI, so without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");

        // The receiver is registered only after the first refresh, so mount changes within the
        // first 2500 ms are not heard. Listeners added after that refresh get no call until the
        // next broadcast.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onStorageChanged(0);
                context.registerReceiver(storageChangeReceiver, filter);
            }
        }, 2500L);
    }

    public static StoragePathManager getInstance() {
        // Class-level lock so concurrent first calls build a single instance.
        synchronized (StoragePathManager.class) {
            if (sInstance == null) {
                sInstance = new StoragePathManager();
            }
            return sInstance;
        }
    }

    public void addListener(StorageChangeListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }


    public void notifyListeners(List<String> storagePaths, int changeAction) {
        // Callbacks run under the instance lock, serialized with refresh and addListener. The lock
        // is reentrant, so a listener may call back into this object on the same thread.
        synchronized (this) {
            for (StorageChangeListener l : listeners) {
                l.onStoragePathsChanged(storagePaths, changeAction);
            }
        }
    }

    /**
     * @return 返回的是这个list 的copy
     */
    public List<String> getStoragePaths() {
        return new ArrayList<String>(storagePaths);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        synchronized (this) {
            internalPaths.clear();
            externalPaths.clear();
            sInstance = null;
        }
    }

    /**
     * 当Storage有变化的时候重新赋值storagePaths，并通知所有注册的监听器
     */
    private void onStorageChanged(final int changeAction) {
        // Listeners get their own copy, so keeping or editing it does not touch storagePaths.
        refreshStoragePaths();
        notifyListeners(new ArrayList<String>(storagePaths), changeAction);
    }

    private void refreshStoragePaths() {
        long startTime = System.currentTimeMillis();

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        synchronized (this) {
            if (sm != null) {
                try {
                    // Every lookup and invoke goes through reflection; any failure lands in the
                    // catch below and triggers the fallback.
                    Class storageVolClazz = Class.forName("android.os.storage.StorageVolume");
                    Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                    Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);

                    Method isRemovable = storageVolClazz.getMethod("isRemovable");
                    Method getPath = storageVolClazz.getMethod("getPath");
                    Object[] volumeList = (Object[]) getVolumeList.invoke(sm);

                    // The old lists are cleared only when a non-empty volume list comes back. With
                    // a null or empty list the previous paths stay as they were.
                    if (volumeList != null && volumeList.length > 0) {
                        int count = volumeList.length;
                        Log.i(tag, "freshStoragePathImpl StorageVolume Count = " + count);
                        internalPaths.clear();
                        externalPaths.clear();
                        storagePaths.clear();

                        for (int i = 0; i < count; i++) {
                            String storagePath = (String) getPath.invoke(volumeList[i]);
                            boolean removable = ((Boolean) isRemovable.invoke(volumeList[i])).booleanValue();
                            if (!TextUtils.isEmpty(storagePath)) {
                                String state = (String) getVolumeState.invoke(sm, storagePath);
                                Log.v(tag, "freshStoragePathImpl storagePath = " + storagePath + " removable = " + removable + " state = " + state);
                                // Only volumes whose state is MEDIA_MOUNTED are kept. For example,
                                // a non-removable mounted /storage/emulated/0 and a removable
                                // mounted /mnt/external_sd give internalPaths [first],
                                // externalPaths [second] and storagePaths with both, in that
                                // order.
                                if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
                                    if (removable) {
                                        Log.i(tag, "freshStoragePathImpl external storage path = (" + storagePath + ")");
                                        externalPaths.add(storagePath);
                                    } else {
                                        Log.i(tag, "freshStoragePathImpl internal storage path = (" + storagePath + ")");
                                        internalPaths.add(storagePath);
                                    }
                                    storagePaths.add(storagePath);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The fallback replaces storagePaths and internalPaths but leaves
                    // externalPaths with whatever was added before the failure.
                    addFallbackInternalPath();
                    Log.e(tag, "freshStoragePathImpl exception = " + e);
                }
            } else {
                addFallbackInternalPath();
                Log.e(tag, "freshStoragePathImpl can't get storage manager");
            }
            // This catches a scan in which no volume was mounted.
            if (storagePaths.isEmpty()) { // no volume listed: scan the primary storage
                addFallbackInternalPath();
            }
            Log.d(tag, "freshStoragePathImpl timeCoast = " + (System.currentTimeMillis() - startTime));
            storageInitialized = true;
        }
    }

    /**
     * Always called with the instance lock held; externalPaths is left unchanged.
     */
    private void addFallbackInternalPath() {
        String internalPath = Environment.getExternalStorageDirectory().getPath();
        internalPaths.clear();
        internalPaths.add(internalPath);
        storagePaths.clear(); // the one path the scan can read
        storagePaths.add(internalPath);
    }

    public static boolean isExternalStorageMounted() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount yields false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        }
        return result;
    }

    public boolean hasExternalSdCard() {
        if (!storageInitialized) {
            refreshStoragePaths();
        }

        boolean result = false;
        for (String externalSdcardPath : externalPaths) {
            // Only paths under the /mnt/external_sd prefix count; a removable volume mounted
            // elsewhere still gives false.
            if (externalSdcardPath != null && externalSdcardPath.startsWith("/mnt/external_sd")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 获取sd卡剩余空间
     */
    public static long getAvailableExternalMemorySize() {
        // -1 means not mounted, which keeps it apart from a mounted card with 0 free bytes.
        long result = -1;
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            Logger.logDebug("TestActivity", "getAvailableExternalMemorySize  path=" + path.getPath());
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Available blocks times block size. For example, 1000 blocks of 4096 bytes gives
            // 4,096,000 bytes.
            result = availableBlocks * blockSize;
        }
        return result;
    }

    public static long getAvailableMemorySize(String path) {
        // Returns 0 for a null path or for any Throwable from StatFs, the same value as a full
        // volume.
        long result = 0;
        try {
            if (path != null) {
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                result = availableBlocks * blockSize;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
