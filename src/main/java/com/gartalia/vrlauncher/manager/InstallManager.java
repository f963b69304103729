package com.gartalia.vrlauncher.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.gartalia.common.util.Logger;
import com.gartalia.sweedee.installbackup.InstalledAppManager;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.reveiver.MyAppInstallerReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs downloaded apps through the system installer, answers whether an app is installed or
 * has an update, and records the apps the store installed.
 */
public class InstallManager {
    private static final String TAG = InstallManager.class.getSimpleName();
    private static InstallManager instance;

    private final Context context = StoreApplication.appContext;
    /**
     * Maps a package name to the download being installed; every access is synchronized on the map
     * itself.
     */
    private final Map<String, AppDownloadInfo> installing = new HashMap<>();
    private InstallCallback installCallback;

    public interface InstallCallback {
        void onInstallCallback(String packageName, String result, String title);

        void onInstallStartCallback(String beanKey);
    }

    public static synchronized InstallManager getInstance() {
        if (instance == null) {
            instance = new InstallManager();
        }
        return instance;
    }

    private InstallManager() {
        // PACKAGE_ADDED/REMOVED reach manifest receivers only below API 26
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new MyAppInstallerReceiver(), filter);
    }

    public void setInstallCallback(InstallCallback callback) {
        installCallback = callback;
    }

    /** 0 not installed, 9 installed and current, 10 installed but older than versionCode. */
    public static int getUpdateStatusForVersion(String packageName, int versionCode) {
        try {
            PackageInfo info = StoreApplication.appContext.getPackageManager().getPackageInfo(packageName, 0);
            // An equal or newer installed version counts as current. Example: installed 5,
            // versionCode 6 gives 10; installed 6 gives 9.
            return info.versionCode < versionCode ? 10 : 9;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // Any runtime failure is also reported as not installed.
            return 0;
        }
    }

    public static int getUpdateStatus(AppItemInfo info) {
        return getUpdateStatusForVersion(info.packageName, info.versionCode);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // A missing file is not an error; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            Logger.logWarn(TAG, "cannot delete " + path);
        }
    }

    /** Hands the downloaded apk (a zip is unpacked first) to the system installer. */
    public void installApk(AppDownloadInfo info) {
        if (info == null) {
            return;
        }
        File file = new File(info.path, info.fileName);
        // packageType 1 is a zip package; unpack returns null when it holds no apk, which stops
        // the install below.
        if (info.packageType == 1) {
            file = unpack(file);
        }
        if (file == null || !file.exists()) {
            Logger.logWarn(TAG, "installApk: no file for " + info);
            return;
        }
        synchronized (installing) {
            // Recorded before the installer starts so that onPackageChanged can find it;
            // installing the same package again replaces the entry.
            installing.put(info.pkgName, info);
        }
        if (installCallback != null) {
            installCallback.onInstallStartCallback(info.getBeanKey());
        }
        Context context = StoreApplication.appContext; // the running app's
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context is not an activity; GRANT_READ lets
        // the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** A zip package holds the apk and its data: the apk goes beside the zip, the rest under the storage root. */
    private File unpack(File zip) {
        File apk = null;
        File root = Environment.getExternalStorageDirectory();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                if (entry.isDirectory()) {
                    continue;
                }
                boolean isApk = entry.getName().endsWith(".apk");
                File out = isApk ? new File(zip.getParentFile(), new File(entry.getName()).getName())
                        : new File(root, entry.getName());
                // A non-apk entry must resolve inside the storage root; a name like "../x" would
                // land outside and is skipped. An apk keeps only its file name, so it always lands
                // beside the zip.
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) && !isApk) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
                // If the zip holds several apks, the last one written is the one installed.
                if (isApk) {
                    apk = out;
                }
            }
        } catch (IOException e) {
            // On an I/O error, an apk already fully written is still returned.
            Logger.logError(TAG, "unpack " + zip + ": " + e);
        }
        return apk;
    }

    /** From MyAppInstallerReceiver: an app this store was installing is recorded and reported. */
    public void onPackageChanged(String packageName, boolean added, int downloadId) {
        Logger.logDebug(TAG, "onPackageChanged " + packageName + " added=" + added + " id=" + downloadId);
        if (!added) {
            // A removal drops the record for any package, whether or not this store installed it.
            InstalledAppManager.getInstance().removeInstalledApp(packageName);
            return;
        }
        AppDownloadInfo info;
        synchronized (installing) {
            info = installing.remove(packageName);
        }
        if (info == null) {
            // Packages installed outside this store are not recorded.
            return;
        }
        InstalledAppManager.InstalledApp app = new InstalledAppManager.InstalledApp();
        app.packageName = packageName;
        app.appId = info.appId;
        app.type = info.downloadType;
        app.category = info.downloadType;
        InstalledAppManager.getInstance().addInstalledApp(app);
        if (installCallback != null) {
            // Example: "Game.apk" gives "Game", and "pack.zip" gives "pack".
            String title = info.fileName == null ? packageName : info.fileName.replaceAll("\\.(apk|zip)$", "");
            installCallback.onInstallCallback(packageName, "0", title);
        }
    }
}
