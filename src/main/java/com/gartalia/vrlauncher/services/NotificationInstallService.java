package com.gartalia.vrlauncher.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.manager.InstallManager;

/**
 * Started from the "download finished" notification: installs that download and clears the
 * notification.
 */
public class NotificationInstallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the extra's key is the one ApkDownloadMgr.sendNotification writes
        int downloadId = intent == null ? -1 : intent.getIntExtra("", -1);
        DownloadInfo info = DownloadEngine.getInstance().getTaskById(downloadId);
        if (info instanceof AppDownloadInfo) {
            InstallManager.getInstance().installApk((AppDownloadInfo) info);
        }
        ApkDownloadMgr.getInstance().clearNotification(downloadId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
