/*
 * Shows the apps that have updates, using the list held by the hosting TaskAndUpdateActivity, and
 * drives each row's single action button from install status and download-engine state.
 * onCreateView builds the views and adapter, then registers a download listener and a
 * package-added receiver, and onDestroy removes both. Engine callbacks attach tasks to list
 * entries and refresh the adapter, with per-task state changes run through the fragment's Handler.
 * A what-2 message on that Handler removes the named package from the list. Depending on the state
 * bound to a row, its button starts, pauses, resumes, installs or opens the app.
 */
package com.gartalia.vrlauncher.action.more;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.gartalia.common.util.Logger;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.manager.AppDownloadManager;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.moduleInfo.AppInfoFactory;
import com.gartalia.vrlauncher.reveiver.UpdateInstallerReceiver;
import com.gartalia.vrlauncher.util.AppActionLauncher;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

public class TaskUpdateFragment extends BaseFragment {
    private ClassLogger logger = new ClassLogger(TaskUpdateFragment.class);
    private ListView listView;
    private EmptyView emptyView;
    private UpdateAppAdapter adapter;
    private View rootView;
    /**
     * The same list object as the activity's mAppInfoList, not a copy, so the removal in the
     * handler also changes the activity's list; null is handled as an empty list.
     */
    private ArrayList<AppItemInfo> appInfoList;
    private DownloadEngine downloadEngine;

    private UpdateInstallerReceiver installReceiver;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though it does nothing.
     */
    public TaskUpdateFragment() {
    }

    public boolean shouldHandleBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_taskupdate, container, false);
        downloadEngine = DownloadEngine.getInstance();
        initViews();

        // The listener is added only after initViews has created the adapter, because both
        // listener callbacks call adapter.notifyDataSetChanged and would fail on a null adapter.
        downloadEngine.addListener(downloadListener);

        registerPackageReceiver();
        return rootView;
    }

    private void registerPackageReceiver() {
        //注册一个广播
        installReceiver = new UpdateInstallerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);   //添加
        // Package broadcasts carry a package: URI in their data, and an IntentFilter with actions
        // but no data scheme does not match intents that have data.
        filter.addDataScheme("package"); //注意这行必须要有否则监听不到
        context.registerReceiver(installReceiver, filter);
        Logger.logInfo("UpdateInstallerReceiver", "UpdateInstallerReceiver:registerReceiver");
        installReceiver.setHandler(handler);
    }

    private void initViews() {
        emptyView = (EmptyView) rootView.findViewById(R.id.taskupdate_empty_tip);
        emptyView.setEmptyText(R.string.taskupdate_emptytip).setEmptyImage(R.drawable.image_empty_update);
        emptyView.setState(EmptyView.ViewState.Empty);

        listView = (ListView) rootView.findViewById(R.id.frg_taskupdate_listview);
        // Row clicks do nothing; every action goes through the row's actionButton listener set in
        // bindActionButton.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The cast requires the host activity to be a TaskAndUpdateActivity; any other host throws
        // ClassCastException here.
        appInfoList = ((TaskAndUpdateActivity) getActivity()).mAppInfoList;
        if (appInfoList != null) {
            for (AppItemInfo appItemInfo : appInfoList) {
                Logger.logDebug("TaskUpdateFragment",appItemInfo.toString());
            }
        }
        updateEmptyState();
        adapter = new UpdateAppAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * Task info is attached only when there is at least one app, because updateDownloadInfo loops
     * over appInfoList without a null check.
     */
    private void updateEmptyState() {
        if (appInfoList != null && appInfoList.size() > 0) {

            updateDownloadInfo();

            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the addListener and registerReceiver calls in onCreateView, so no callbacks
        // reach this fragment after it is destroyed.
        downloadEngine.removeListener(downloadListener);

        context.unregisterReceiver(installReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Apps with no engine task are skipped and keep whatever mDownloadInfo they already had,
     * unlike updateDownloadList, which clears it in that case.
     */
    private void updateDownloadInfo() {
        for (AppItemInfo theInfo : appInfoList) {
            AppDownloadInfo downloadInfo = (AppDownloadInfo) DownloadEngine.getInstance().getTask(theInfo.packageName);
            if (downloadInfo == null) {
                continue;
            }
            // The install status from InstallManager is written onto the engine's task object, so
            // the task itself carries it.
            downloadInfo.status = InstallManager.getUpdateStatus(theInfo);
            theInfo.mDownloadInfo = downloadInfo;
        }
    }

    /**
     * Each app is matched to a task in the engine's new list by package name (getBeanKey). Apps
     * with no match fall back to a direct engine lookup, and their reference is set to null when
     * the engine has no task for them.
     */
    private void updateDownloadList(List<DownloadInfo> downloadList) {
        for (AppItemInfo theInfo : appInfoList) {
            boolean found = false;
            for (DownloadInfo downloadInfo : downloadList) {
                if (!theInfo.packageName.equals(downloadInfo.getBeanKey())) {
                    continue;
                }
                // A task matched from the engine's list is attached as is; its status is not
                // recomputed here, unlike the fallback lookup below.
                theInfo.mDownloadInfo = (AppDownloadInfo) downloadInfo;
                found = true;
                break;
            }
            if (!found) {
                AppDownloadInfo downloadInfo = (AppDownloadInfo) DownloadEngine.getInstance().getTask(theInfo.packageName);
                if (downloadInfo != null) {
                    downloadInfo.status = InstallManager.getUpdateStatus(theInfo);
                }
                // This also runs when the lookup returns null, clearing a stale reference to a
                // task the engine no longer has.
                theInfo.mDownloadInfo = downloadInfo;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each row of appInfoList to the item_game_list_layout views and chooses the action
     * button's label and behavior from the app's install status and download task.
     */
    class UpdateAppAdapter extends BaseAdapter {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions displayOptions;

        public UpdateAppAdapter() {
            // Corner radius is 8 dp converted to pixels and truncated: density 2.625 gives 21 px,
            // density 2.0 gives 16 px.
            float density = context.getResources().getDisplayMetrics().density;
            displayOptions = new ImageOptionsBuilder().forResource(R.drawable.default_game_icon).setDisplayer(new RoundedBitmapDisplayer((int) (8 * density))).build();

        }

        @Override
        public int getCount() {
            return appInfoList == null ? 0 : appInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows directly from appInfoList by position, so no item object is
            // returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = convertView;
            // A fresh row looks up its views once and stores the holder as the view's tag; a
            // recycled row takes the holder back from that tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_game_list_layout, null);
                holder.actionButton = (Button) view.findViewById(R.id.btn_download_tv);
                holder.icon = (ImageView) view.findViewById(R.id.img_icon);
                holder.titleText = (TextView) view.findViewById(R.id.textview_appTitle);
                holder.messageText = (TextView) view.findViewById(R.id.textview_appMessage);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
                holder.apkInfoLayout = view.findViewById(R.id.apk_info_layout);
                holder.progressLayout = view.findViewById(R.id.download_progress_layout);
                holder.sizeText = (TextView) view.findViewById(R.id.textview_appSize);
                holder.descText = (TextView) view.findViewById(R.id.textview_appMessage);
                holder.fileSizeText = (TextView) view.findViewById(R.id.item_taskmanager_filesize);
                holder.rateText = (TextView) view.findViewById(R.id.item_taskmanager_rate);


                // Rebuilds displayOptions from this view's resources with the same 8 dp radius the
                // constructor uses.
                float density = view.getResources().getDisplayMetrics().density;
                displayOptions = new ImageOptionsBuilder().forResource(R.drawable.default_game_icon).setDisplayer(new RoundedBitmapDisplayer((int) (8 * density))).build();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            AppItemInfo appInfo = appInfoList.get(position);
            String iconUrl = AppIconHelper.getIconUrl(appInfo);
            imageLoader.displayImage(iconUrl, holder.icon, displayOptions);
            holder.titleText.setText(appInfo.title);
            // Genre titles are joined with "/" by prefixing each and dropping the first character:
            // genres A and B give "/A/B" and then "A/B". An empty genre list leaves the text empty
            // but still visible.
            if (appInfo.genres != null) {
                String temp = "";
                for (AppItemInfo.AppGenre i:appInfo.genres) {
                    temp+= "/"+i.title;
                }
                if (!temp.isEmpty()) {
                    temp = temp.substring(1);
                }
                holder.messageText.setText(temp);
                holder.messageText.setVisibility(View.VISIBLE);
            } else {
                holder.messageText.setVisibility(View.GONE);
            }
            String s="";
            try {
                // An app that is not installed throws NameNotFoundException, which is caught, so
                // only the new version is shown.
                PackageInfo packageInfo = StoreApplication.instance.getPackageManager().getPackageInfo(appInfo.packageName, 0);
                // The old version name and an arrow are shown only when the catalog versionCode is
                // higher than the installed one: installed 5 "1.2" and catalog 7 "1.4" give "1.2 →
                // 1.4".
                if(packageInfo!=null && appInfo.versionCode > packageInfo.versionCode ) {
                    s = packageInfo.versionName+" → ";
                    Logger.logInfo("versionName","old_versionName="+packageInfo.versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Logger.logInfo("versionName","versionName="+appInfo.versionName);
            s+= appInfo.versionName+"     ";
            // The size is divided by 1024*1024, that is 1,048,576 bytes per unit, and labelled
            // with "M".
            s+= appInfo.fileSize/(1024*1024) +"M";
            holder.sizeText.setText(s);

            bindActionButton(appInfo, holder);

            return view;
        }

        /**
         * Runs on every bind, so the button's label and click behavior follow the engine's task
         * and the install status at the moment the row is drawn.
         */
        protected void bindActionButton(final AppItemInfo appInfo, ViewHolder holder) {
            final AppDownloadInfo appDownloadInfo = (AppDownloadInfo) DownloadEngine.getInstance().getTask(appInfo.packageName);
            // 10: update available, 9: already installed
            int status = InstallManager.getUpdateStatus(appInfo);
            // The order of checks matters: status 9 shows Open even when a download task exists.
            // Status 10 shows Update only when there is no task. A task's own download state
            // decides only when neither rule applies.
            if (status == 10 && appDownloadInfo == null) {
                showUpdateState(holder);
            } else if (status == 9) {
                showOpenState(holder);
            } else if (appDownloadInfo == null) {
                showInitState(holder);
            } else {
                // download states: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed
                int downloadState = appDownloadInfo.getState();
                if (downloadState == 1) {
                    // While a task is downloading, the button shows the pause label and the
                    // progress layout replaces the app info.
                    showPausedState(appDownloadInfo, holder);
                    int progress = appDownloadInfo.getProgress();
                    holder.progressBar.setProgress(progress);
                } else if (downloadState == 2) {
                    showResumeState(holder);
                    int progress = appDownloadInfo.getProgress();
                    holder.progressBar.setProgress(progress);
                    Logger.logInfo("downloadupdate", "stateinit:" + appDownloadInfo.pkgName + "  state=" + downloadState);

                } else if (downloadState == 4) {
                    showFailedState(holder);
                } else if (downloadState == 3) {
                    showInstallState(holder);
                } else if (downloadState == 0) {
                    showWaitState(holder);
                }
            }

            // The listener keeps the status and task reference from bind time but reads the task's
            // state again when clicked. A later notifyDataSetChanged rebinds the row and replaces
            // both.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.log("mDownloadInfo=" + appDownloadInfo);
                    if (status == 9) {
                        AppActionLauncher.launch(getActivity(), appInfo.appKey, appInfo.appId, appInfo.packageName, appInfo
                                .type, 4);
                    } else if (appDownloadInfo != null) {
                        int state = appDownloadInfo.getState();
                        if (state == 3) {
                            InstallManager.getInstance().installApk(appDownloadInfo);
                        } else if ((state == 4) || (state == 2)) {
                            Logger.logInfo("downloadupdate", "stateclick:" + appDownloadInfo.pkgName + "  state=" + state);
                            // Resuming a failed or paused task first checks
                            // CommonUtils.isAppReady. When that check fails, a no-network toast is
                            // shown and the engine is not called.
                            if (!CommonUtils.isAppReady()) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            DownloadEngine.getInstance().confirmResumeTask(context, appDownloadInfo.downloadId);
                        } else if (state == 0) {
                            // Tasks that are waiting (0) and tasks that are downloading (1) are
                            // both handled by pausing them.
                            DownloadEngine.getInstance().pauseTask(appDownloadInfo.downloadId);
                            Logger.logInfo("downloadupdate", "stateclick:" + appDownloadInfo.pkgName + "  state=" + state);
                        } else if (state == 1) {
                            DownloadEngine.getInstance().pauseTask(appDownloadInfo.downloadId);
                        }
                    } else {
                        // When there is no task, the Update and Download labels start a download.
                        logger.log("apklistViewAdapter buttong clicked. start to update.");
                        // New downloads report back to the fragment's handler, whose
                        // RET_CREATE_DOWNLOAD_MSG case only logs arg1.
                        AppDownloadManager downloadManager = new AppDownloadManager(getActivity());
                        downloadManager.startDownload(AppInfoFactory.makeAppTaskInfo(appInfo),
                                handler);
                    }

                }
            });
        }

        private void showInitState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_init);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        /**
         * The size and rate texts are filled in only when the task is downloading (state 1); in
         * other states they keep their earlier contents.
         */
        protected void showPausedState(DownloadInfo downloadInfo, final ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_paused);
            holder.apkInfoLayout.setVisibility(View.INVISIBLE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (downloadInfo.getState() == 1) {
                // The downloaded amount is formatted in the same unit as the total, so one unit
                // suffix is appended after the total. When fileSize is 0 or less, the size text is
                // left empty.
                String fileSizeStr[] = CommonUtils.formatSizeParts(downloadInfo.fileSize, 0, true, null);
                String downloadSizeStr[] = CommonUtils.formatSizeParts(downloadInfo.getDownloadedSize(), 0, true,
                        fileSizeStr[1]);
                String str = (downloadInfo.fileSize <= 0) ? "" : downloadSizeStr[0] + "/" +
                        fileSizeStr[0] + fileSizeStr[1];
                holder.fileSizeText.setText(str);
                // The download speed is formatted with 2 decimal places and given a "/s" suffix.
                holder.rateText.setText(CommonUtils.formatSize(downloadInfo.downloadSpeed, 2, false) + "/s");
            }
        }

        private void showResumeState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_resume);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showOpenState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_open);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showUpdateState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_update);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showFailedState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_failed);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showInstallState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_install);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showWaitState(ViewHolder holder) {
            holder.actionButton.setText(R.string.download_app_wait_down);
            holder.apkInfoLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        /**
         * Caches each row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            public Button actionButton;
            public ImageView icon;
            public TextView titleText;
            public TextView messageText;
            public ProgressBar progressBar;

            public View apkInfoLayout;
            public View progressLayout;
            public TextView sizeText;
            public TextView descText;
            public TextView rateText;
            public TextView fileSizeText;

        }
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds the fragment, and runs posted work and messages on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //删除已安装
                case 2:
                    // A message can arrive after the fragment has been detached. In that case it
                    // is dropped rather than touching the adapter and views.
                    if (!isAdded()) {
                        break;
                    }
                    String packageName = (String) msg.obj;
                    Logger.logInfo("UpdateInstallerReceiver_Task", "packageName=" + packageName);
                    if (TextUtils.isEmpty(packageName)) {
                        break;
                    }
                    if (appInfoList != null && appInfoList.size() != 0) {
                        for (AppItemInfo theInfo : appInfoList) {
                            // Only the first entry with a matching package is removed; the break
                            // also stops iteration right after the removal, avoiding a
                            // ConcurrentModificationException from the for-each loop.
                            if (packageName.equals(theInfo.packageName)) {
                                appInfoList.remove(theInfo);
                                break;
                            }
                        }
                    }
                    // The adapter is refreshed and the empty view toggled even when no entry
                    // matched.
                    adapter.notifyDataSetChanged();

                    if (appInfoList != null && appInfoList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

                case ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG:
                    logger.log("ApkListViewAdapter mHandler ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG:" + msg.arg1);
                    break;
            }
        }
    };
    /**
     * Keeps list entries in step with the download engine: whole-list changes reattach tasks, and
     * single-task state changes update installState on the matching apps.
     */
    private DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener() {
        @Override
        public void onTaskListChanged(List<DownloadInfo> taskList) {
            // With an empty list there is nothing to match, and the adapter is still refreshed
            // below; updateDownloadList also refreshes it, so a non-empty list is refreshed twice.
            if (appInfoList != null && appInfoList.size() > 0) {
                updateDownloadList(taskList);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskStateChanged(final int taskId, final int state, String packageName, String filePath) {

            // The state update is posted to the handler so that the list and views are changed on
            // the handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    if (appInfoList == null || appInfoList.size() == 0) {
                        return;
                    }
                    DownloadInfo downloadInfo = downloadEngine.getTaskById(taskId);
                    // Only tasks reporting isNormalType are treated as app downloads and cast to
                    // AppDownloadInfo; other task types are ignored and the list is not refreshed.
                    if (downloadInfo != null && downloadInfo.isNormalType()) {
                        AppDownloadInfo appDownloadInfo = (AppDownloadInfo) downloadInfo;
                        for (AppItemInfo theInfo : appInfoList) {
                            // There is no break, so every entry with the task's package gets the
                            // new installState, including duplicates.
                            if (theInfo.packageName.equals(appDownloadInfo.getBeanKey())) {
                                theInfo.installState = state;
                                Logger.logInfo("downloadupdate", "statechange:" + theInfo.packageName + "  state=" + state);
                            }
                        }
                        if (appInfoList != null && appInfoList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };
}
