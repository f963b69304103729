/*
 * Backs an expandable list of download tasks that has up to three groups, filled in a fixed order:
 * video downloads, app downloads, then work downloads. setItems sorts a list of DownloadInfo by
 * runtime class into three pairs of position-keyed sparse arrays and skips some finished entries.
 * For each group that ends up non-empty, it sets a bit in groupFlags and adds one to groupCount.
 * Every group and child lookup switches on that bit combination to map a visible group position
 * onto the right pair of arrays, so positions shift when a group is empty. getChildView picks one
 * of three binders by downloadType; each reuses or inflates a row, fills it with progress, size,
 * speed and a state label, and sends taps on that label to the registered OnTaskActionListener.
 */
package com.gartalia.vrlauncher.action.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.Logger;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

import java.util.List;

/**
 * The list view drives this adapter through the get* callbacks below, so setItems must have run,
 * after a clear() when reloading, before the list asks for groups or children.
 */
public class TaskListAdapter extends BaseExpandableListAdapter {
    /**
     * Read inside each click handler when the tap happens, not when the row is bound, so toggling
     * it takes effect on rows already on screen.
     */
    private boolean                   clickDisabled         = false;
    @SuppressLint("UseSparseArrays")
    protected SparseArray<Integer>      firstGroupTypes       = new SparseArray<>();
    /**
     * Same keys as firstGroupTypes, holding the DownloadInfo that getChild returns for each
     * position.
     */
    protected SparseArray<Object>       firstGroupItems       = new SparseArray<>();
    @SuppressLint("UseSparseArrays")
    protected SparseArray<Integer>      secondGroupTypes      = new SparseArray<>();
    /**
     * DownloadInfo objects of the app-download group under the same position keys.
     */
    protected SparseArray<Object>       secondGroupItems      = new SparseArray<>();
    @SuppressLint("UseSparseArrays")
    protected SparseArray<Integer>      thirdGroupTypes       = new SparseArray<>();
    /**
     * DownloadInfo objects of the work-download group under the same position keys.
     */
    protected SparseArray<Object>       thirdGroupItems       = new SparseArray<>();
    /**
     * Bitwise OR of the GROUP_*_BIT values for each non-empty group. At 0 no switch case matches,
     * so lookups return defaults: an empty count, a null child and the pictures title.
     */
    private int                         groupFlags            = 0;
    /**
     * Equals the number of bits set in groupFlags, as long as clear() runs before each setItems.
     */
    private int                         groupCount            = 0;
    @SuppressLint("UseSparseArrays")
    protected SparseArray<Integer>      pendingTypes          = new SparseArray<>();
    /**
     * Total items kept by the last setItems, summed over the three groups.
     */
    private int                         itemCount             = 0;

    /**
     * Rebuilt on every getChildView call and read by the binder right after, so it only describes
     * the row currently being bound.
     */
    private DisplayImageOptions imageOptions;

    /**
     * One bit per group kind. Groups always appear in bit order, movie then game then resource,
     * whichever of them are present.
     */
    private final static int    GROUP_MOVIE_BIT   = 0x01;
    private final static int    GROUP_GAME_BIT    = 0x02;
    private final static int    GROUP_RESOURCE_BIT    = 0x04;

    private ImageLoader imageLoader;
    private Activity    activity;
    private OnTaskActionListener    listener;

    /**
     * The activity supplies resources, the layout inflater and strings. The image loader is the
     * library's shared singleton.
     */
    public TaskListAdapter(Activity activity) {
        imageLoader = ImageLoader.getInstance();
        this.activity = activity;
    }

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    /**
     * Resets the group bookkeeping and all maps. This is required before reloading, because
     * setItems only adds to groupCount and ORs into groupFlags. itemCount is left alone here, but
     * setItems reassigns it.
     */
    public void clear() {
        groupFlags = 0;
        groupCount = 0;
        firstGroupTypes.clear();
        firstGroupItems.clear();
        secondGroupTypes.clear();
        secondGroupItems.clear();
        thirdGroupTypes.clear();
        thirdGroupItems.clear();
        pendingTypes.clear();
    }

    public int getGroupCount() {
        return groupCount;
    }

    /**
     * Starts from the pictures title and replaces it only for positions that map to the movie or
     * game group. The lone resource flag has no case and keeps the default. Example: flags 0x05
     * (movie and resource) at position 1 matches no inner branch and returns the pictures title.
     */
    public Object getGroup(int groupPosition) {
        String name = activity.getResources().getString(R.string.taskmanager_group_pictures);
        switch (groupFlags) {
            case GROUP_MOVIE_BIT:
                name = activity.getResources().getString(R.string.search_rec_type_movie);
                break;
            case GROUP_GAME_BIT:
                name = activity.getResources().getString(R.string.search_result_type_game);
                break;
            case GROUP_MOVIE_BIT | GROUP_GAME_BIT:
                name = groupPosition == 0 ? activity.getResources().getString(
                        R.string.search_rec_type_movie) : activity.getResources().getString(
                        R.string.search_result_type_game);
                break;
            case GROUP_MOVIE_BIT | GROUP_RESOURCE_BIT:
                if(groupPosition==0){
                    name = activity.getResources().getString(R.string.search_rec_type_movie);
                }
                break;
            case GROUP_GAME_BIT | GROUP_RESOURCE_BIT:
                if(groupPosition==0){
                    name = activity.getResources().getString(R.string.search_result_type_game);
                }
                break;
            case GROUP_MOVIE_BIT | GROUP_GAME_BIT|GROUP_RESOURCE_BIT:
                if(groupPosition==0){
                    name = activity.getResources().getString(R.string.search_rec_type_movie);
                }
                if(groupPosition==1){
                    name= activity.getResources().getString(R.string.search_result_type_game);
                }
                break;
        }
        return name;
    }

    /**
     * Group ids are simply positions, matching the hasStableIds claim below.
     */
    public long getGroupId(int i) {
        return i;
    }

    /**
     * Maps the visible group position to a map size through the flag combination. Example: flags
     * 0x06 (game and resource) at position 1 returns thirdGroupTypes.size(). A position past the
     * last group in the three-group case returns 0.
     */
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupFlags) {
            case GROUP_MOVIE_BIT:
                count = firstGroupTypes.size();
                break;
            case GROUP_GAME_BIT:
                count = secondGroupTypes.size();
                break;
            case GROUP_MOVIE_BIT | GROUP_GAME_BIT:
                count = groupPosition == 0 ? firstGroupTypes.size() : secondGroupTypes.size();
                break;
            case GROUP_RESOURCE_BIT:
                count = thirdGroupTypes.size();
                break;
            case GROUP_MOVIE_BIT | GROUP_RESOURCE_BIT:
                count = groupPosition == 0 ? firstGroupTypes.size() : thirdGroupTypes.size();
                break;
            case GROUP_GAME_BIT | GROUP_RESOURCE_BIT:
                count = groupPosition == 0 ? secondGroupTypes.size() : thirdGroupTypes.size();
                break;
            case GROUP_MOVIE_BIT | GROUP_GAME_BIT | GROUP_RESOURCE_BIT:
                count =
                        groupPosition == 0 ? firstGroupTypes.size() : (groupPosition == 1 ? secondGroupTypes.size() : (groupPosition == 2?thirdGroupTypes.size():0));
                break;
        }
        return count;
    }

    /**
     * Resolves the group the same way as getChildrenCount. SparseArray.get returns null for a
     * missing key, so an out-of-range child, or flags of 0, yields null.
     */
    public Object getChild(int groupPosition, int childPosition) {
        Object o = null;
        switch (groupFlags) {
            case GROUP_MOVIE_BIT:
                o = firstGroupItems.get(childPosition);
                break;
            case GROUP_GAME_BIT:
                o = secondGroupItems.get(childPosition);
                break;
            case GROUP_MOVIE_BIT | GROUP_GAME_BIT:
                o = groupPosition == 0 ? firstGroupItems.get(childPosition) : secondGroupItems.get(childPosition);
                break;
            case GROUP_RESOURCE_BIT:
                o = thirdGroupItems.get(childPosition);
                break;
            case GROUP_MOVIE_BIT | GROUP_RESOURCE_BIT:
                o = groupPosition == 0 ? firstGroupItems.get(childPosition) : thirdGroupItems.get(childPosition);
                break;
            case GROUP_GAME_BIT | GROUP_RESOURCE_BIT:
                o = groupPosition == 0 ? secondGroupItems.get(childPosition) : thirdGroupItems.get(childPosition);
                break;
            case GROUP_MOVIE_BIT | GROUP_GAME_BIT | GROUP_RESOURCE_BIT:
                o = groupPosition == 0 ? firstGroupItems.get(childPosition) : (groupPosition == 1 ? secondGroupItems.get(childPosition) : (groupPosition==2?thirdGroupItems.get(childPosition):null));
                break;
        }
        return o;
    }

    /**
     * Child ids are positions inside the group, so the same id repeats across groups.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses the recycled title row through its TitleHolder tag and inflates a new one only when
     * none is passed. The title text comes from getGroup for this position.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TitleHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_taskmanager_title, null);
            holder = new TitleHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.title_textview);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }
        holder.titleText.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    /**
     * Returns null when getChild finds nothing. downloadType 3 uses the video binder and 4 the
     * work binder; every other value goes to the app binder. The app path rounds icon corners by 8
     * dp, for example density 2.0 gives a radius of (int)16.0 = 16 px.
     */
    public View getChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        final DownloadInfo info = (DownloadInfo) getChild(groupPosition, childPosition);
        if (info == null) return null;
        if (info.downloadType == 3) {
            imageOptions = new ImageOptionsBuilder().forResource(R.drawable.default_movie_vertical).build();
            return bindVideoView(convertView, info, childPosition, isLastChild);
        } else if (info.downloadType == 4) {
            imageOptions = new ImageOptionsBuilder().forResource(R.drawable.default_movie_vertical).build();
            return bindTaskView(convertView, info, childPosition, isLastChild);
        } else {
            float density = activity.getResources().getDisplayMetrics().density;
            imageOptions = new ImageOptionsBuilder().forResource(R.drawable.default_game_icon)
                    .setDisplayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) (density * 8))).build();
            return bindAppView(convertView, info, childPosition, isLastChild);
        }
    }

    /**
     * Binds a work-download row. The item must be a WorkDownloadInfo, because the cast further
     * down fails with ClassCastException otherwise.
     */
    private View bindTaskView(View convertView, final DownloadInfo info, int childPosition, boolean isLastChild) {
        ItemHolder holder = null;
        if (convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        }
        // A recycled row is kept only when its holder was built for the same downloadType. Any
        // other case inflates a fresh row and records the type in the holder.
        if (convertView == null || holder == null || holder.taskType != info.downloadType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_taskmanager_video, null);
            holder.selectView = convertView.findViewById(R.id.select_view);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_taskmanager_title);
            holder.stateText = (TextView) convertView.findViewById(R.id.item_taskmanager_state);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_taskmanager_check);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_taskmanager_progress);
            holder.fileSizeText = (TextView) convertView.findViewById(R.id.item_taskmanager_filesize);
            holder.rateText = (TextView) convertView.findViewById(R.id.item_taskmanager_rate);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.item_taskmanager_app_logo);
            holder.tipsText = (TextView) convertView.findViewById(R.id.item_taskmanager_tips);
            holder.statusLayout = convertView.findViewById(R.id.item_taskmanager_statuslayout);
            holder.lineStart = convertView.findViewById(R.id.lineStart);
            holder.lineMid = convertView.findViewById(R.id.lineMid);
            holder.lineEnd = convertView.findViewById(R.id.lineEnd);
            holder.taskType = info.downloadType;
            convertView.setTag(holder);
        }
        // Every visibility is reset before the state branches run, because a recycled row still
        // carries whatever the previous item left hidden or shown.
        holder.logoImage.setScaleType(ScaleType.FIT_XY);
        holder.rateText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.tipsText.setVisibility(View.INVISIBLE);
        holder.statusLayout.setVisibility(View.VISIBLE);

        // Removes one trailing extension from the four listed, for example "clip.rmf" becomes
        // "clip" and "a.zip.apk" becomes "a.zip". Other names pass through unchanged.
        String title = info.fileName.replaceAll("(\\.rmf|\\.jpg|\\.apk|\\.zip)$", "");
        holder.titleText.setText(title);
        holder.stateText.setVisibility(View.VISIBLE);
        // Only the last child in the group shows the closing line segment; the others show the
        // middle one.
        holder.lineMid.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
        holder.lineEnd.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);

        // The bar runs from 0 to 100 and the double is truncated, so 42.9 shows as 42.
        double progress = info.getProgress();
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress((int) progress);
        // Checked rows show both the check icon and the selection overlay. Unchecked rows hide the
        // overlay entirely with GONE.
        if (info.checked) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.selectView.setVisibility(View.GONE);
        }
        WorkDownloadInfo taskInfo = (WorkDownloadInfo) info;

        // The poster is looked up by the task id and loaded asynchronously into the logo with the
        // options chosen in getChildView.
        String iconUrl = AppIconHelper.getPosterUrl(taskInfo.id);
        imageLoader.displayImage(iconUrl, holder.logoImage, imageOptions);
        holder.rateText.setText(CommonUtils.formatSize(taskInfo.downloadSpeed, 1, false) + "/s");
        // The total is formatted first, and its second part is passed when formatting the
        // downloaded size and appended once at the end. The text has the form downloaded/total
        // followed by that part. It stays empty when fileSize is 0 or negative.
        String[] totalSetting = CommonUtils.formatSizeParts(taskInfo.fileSize, 0, true, null);
        String[] downloadedSetting = CommonUtils.formatSizeParts(taskInfo.getDownloadedSize(), 0, true, totalSetting[1]);
        String size = "";
        if (taskInfo.fileSize > 0) {
            size = downloadedSetting[0] + "/" + totalSetting[0] + totalSetting[1];
        }
        holder.fileSizeText.setText(size);
        Logger.logInfo("taskInfo", "taskInfo_isWaiting= " + taskInfo.getState());
        // An else-if chain, so only the first matching state applies. If none matches, the row
        // keeps the defaults set above with no state label text assigned.
        if (taskInfo.isWaiting()) {
            holder.stateText.setText(R.string.download_app_paused);
        } else if (taskInfo.isDownloading()) {
            holder.stateText.setText(R.string.download_app_resume);
            holder.rateText.setText(R.string.taskmanager_tip_paused);
        } else if (taskInfo.isPaused()) {
            holder.stateText.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (taskInfo.isFinished()) {
            holder.stateText.setText(R.string.download_app_retry);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(Html.fromHtml(activity.getResources().getString(R.string.taskmanager_tip_retry)));
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (taskInfo.isIdle()) {
            holder.stateText.setText(R.string.download_app_wait_down);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(R.string.taskmanager_tip_wait);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // The row view is captured for the callback. A new listener replaces the old one on every
        // bind, so a recycled row reports only its current item.
        final View itemView = convertView;
        holder.stateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !clickDisabled) listener.onAction(itemView, info);
            }
        });
        return convertView;
    }

    /**
     * Binds an app-download row; the item must be an AppDownloadInfo for the cast below. This path
     * does not set the progress bar maximum.
     */
    private View bindAppView(View convertView, final DownloadInfo base, int childPosition, boolean isLastChild) {
        ItemHolder holder = null;

        if (convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        }
        if (convertView == null || holder == null || holder.taskType != base.downloadType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_taskmanager_video, null);
            holder.selectView = convertView.findViewById(R.id.select_view);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_taskmanager_title);
            holder.stateText = (TextView) convertView.findViewById(R.id.item_taskmanager_state);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_taskmanager_check);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_taskmanager_progress);
            holder.fileSizeText = (TextView) convertView.findViewById(R.id.item_taskmanager_filesize);
            holder.rateText = (TextView) convertView.findViewById(R.id.item_taskmanager_rate);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.item_taskmanager_app_logo);
            holder.tipsText = (TextView) convertView.findViewById(R.id.item_taskmanager_tips);
            holder.statusLayout = convertView.findViewById(R.id.item_taskmanager_statuslayout);

            holder.lineStart = convertView.findViewById(R.id.lineStart);
            holder.lineMid = convertView.findViewById(R.id.lineMid);
            holder.lineEnd = convertView.findViewById(R.id.lineEnd);
            holder.taskType = base.downloadType;

            convertView.setTag(holder);
        }
        holder.rateText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.tipsText.setVisibility(View.INVISIBLE);
        holder.statusLayout.setVisibility(View.VISIBLE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.lineMid.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
        holder.lineEnd.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);

        final AppDownloadInfo appInfo = (AppDownloadInfo) base;
        holder.progressBar.setProgress(appInfo.getProgress());
        String title = appInfo.fileName.replaceAll("(\\.rmf|\\.jpg|\\.apk|\\.zip)$", "");
        holder.titleText.setText(title);
        // The raw state number is shown first. It stays visible only when neither status 9 nor any
        // of the listed states matches.
        holder.stateText.setText(appInfo.getState() + "");

        AppItemInfo info = new AppItemInfo();
        // appKey must be plain decimal integer text, because Integer.parseInt throws
        // NumberFormatException on anything else and that would abort binding this row.
        info.id = Integer.parseInt(appInfo.appKey);
        String iconUrl = AppIconHelper.getIconUrl(info);
        imageLoader.displayImage(iconUrl, holder.logoImage, imageOptions);
        if (base.checked) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.selectView.setVisibility(View.GONE);
        }
        holder.rateText.setText(CommonUtils.formatSize(appInfo.downloadSpeed, 1, false) + "/s");
        String[] totalSetting = CommonUtils.formatSizeParts(appInfo.fileSize, 0, true, null);
        String[] downloadedSetting = CommonUtils.formatSizeParts(appInfo.getDownloadedSize(), 0, true, totalSetting[1]);
        String size = "";
        if (appInfo.fileSize > 0) {
            size = downloadedSetting[0] + "/" + totalSetting[0] + totalSetting[1];
        }
        holder.fileSizeText.setText(size);
        // Status 9 takes precedence over getState. The row shows the open label and tip, with the
        // progress and status areas hidden.
        if (appInfo.status == 9) {
            holder.stateText.setText(R.string.download_app_open);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(R.string.taskmanager_tip_openapp);
        } else {
            // Checked in the order 1, 2, 4, 3, 0. Each value sets its own label; 4, 3 and 0 also
            // swap the status area for a tip line.
            int state = appInfo.getState();
            Logger.logInfo("taskInfo", "taskInfo_isWaiting= " + appInfo.getState());
            if (state == 1) {
                holder.stateText.setText(R.string.download_app_paused);
            } else if (state == 2) {
                holder.rateText.setText(R.string.taskmanager_tip_paused);
                holder.stateText.setText(R.string.download_app_resume);
            } else if (state == 4) {
                holder.stateText.setText(R.string.download_app_retry);
                holder.statusLayout.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.tipsText.setText(Html.fromHtml(activity.getResources()
                        .getString(R.string.taskmanager_tip_retry)));
            } else if (state == 3) {
                holder.stateText.setText(R.string.download_app_install);
                holder.statusLayout.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.tipsText.setText(R.string.taskmanager_tip_install);
            } else if (state == 0) {
                holder.stateText.setText(R.string.download_app_wait_down);
                holder.statusLayout.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.tipsText.setText(R.string.taskmanager_tip_wait);
            }
        }
        // Taps on the state label are forwarded with the row and item unless a listener is missing
        // or clicks are disabled at that moment.
        final View itemView = convertView;
        holder.stateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !clickDisabled) listener.onAction(itemView, appInfo);
            }
        });

        return convertView;
    }

    /**
     * Binds a video-download row; the item must be a VideoDownloadTask for the cast below. It
     * follows the same reuse and reset steps as the work binder.
     */
    private View bindVideoView(View convertView, final DownloadInfo info, int childPosition, boolean isLastChild) {
        ItemHolder holder = null;
        if (convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        }
        if (convertView == null || holder == null || holder.taskType != info.downloadType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_taskmanager_video, null);
            holder.selectView = convertView.findViewById(R.id.select_view);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_taskmanager_title);
            holder.stateText = (TextView) convertView.findViewById(R.id.item_taskmanager_state);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_taskmanager_check);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_taskmanager_progress);
            holder.fileSizeText = (TextView) convertView.findViewById(R.id.item_taskmanager_filesize);
            holder.rateText = (TextView) convertView.findViewById(R.id.item_taskmanager_rate);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.item_taskmanager_app_logo);
            holder.tipsText = (TextView) convertView.findViewById(R.id.item_taskmanager_tips);
            holder.statusLayout = convertView.findViewById(R.id.item_taskmanager_statuslayout);
            holder.lineStart = convertView.findViewById(R.id.lineStart);
            holder.lineMid = convertView.findViewById(R.id.lineMid);
            holder.lineEnd = convertView.findViewById(R.id.lineEnd);
            holder.taskType = info.downloadType;
            convertView.setTag(holder);
        }
        holder.logoImage.setScaleType(ScaleType.FIT_XY);
        holder.rateText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.tipsText.setVisibility(View.INVISIBLE);
        holder.statusLayout.setVisibility(View.VISIBLE);


        String title = info.fileName.replaceAll("(\\.rmf|\\.jpg|\\.apk|\\.zip)$", "");
        holder.titleText.setText(title);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.lineMid.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
        holder.lineEnd.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);

        double progress = info.getProgress();
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress((int) progress);
        if (info.checked) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.selectView.setVisibility(View.GONE);
        }
        VideoDownloadTask taskInfo = (VideoDownloadTask) info;
        // An empty or null image URL shows the bundled placeholder directly and skips the image
        // loader.
        if (TextUtils.isEmpty(taskInfo.imageUrl)) {
            holder.logoImage.setImageResource(R.drawable.default_movie_vertical);
        } else {
            imageLoader.displayImage(taskInfo.imageUrl, holder.logoImage, imageOptions);
        }
        holder.rateText.setText(CommonUtils.formatSize(taskInfo.downloadSpeed, 1, false) + "/s");
        String[] totalSetting = CommonUtils.formatSizeParts(taskInfo.fileSize, 0, true, null);
        String[] downloadedSetting = CommonUtils.formatSizeParts(taskInfo.getDownloadedSize(), 0, true, totalSetting[1]);
        String size = "";
        if (taskInfo.fileSize > 0) {
            size = downloadedSetting[0] + "/" + totalSetting[0] + totalSetting[1];
        }
        holder.fileSizeText.setText(size);
        if (taskInfo.isWaiting()) {
            holder.stateText.setText(R.string.download_app_paused);
        } else if (taskInfo.isDownloading()) {
            holder.stateText.setText(R.string.download_app_resume);

            holder.rateText.setText(R.string.taskmanager_tip_paused);
        } else if (taskInfo.isPaused()) {
            holder.stateText.setText(R.string.download_app_open);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(R.string.taskmanager_tip_openvideo);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (taskInfo.isFinished()) {
            holder.stateText.setText(R.string.download_app_retry);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(Html.fromHtml(activity.getResources()
                    .getString(R.string.taskmanager_tip_retry)));
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (taskInfo.isIdle()) {
            holder.stateText.setText(R.string.download_app_wait_down);
            holder.statusLayout.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(R.string.taskmanager_tip_wait);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind, like the other binders, so a recycled row only ever
        // reports the item it currently shows.
        final View itemView = convertView;
        holder.stateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !clickDisabled) listener.onAction(itemView, info);
            }
        });

        Logger.logInfo("taskInfo", "taskInfo_isWaiting= " + taskInfo.getState());
        return convertView;
    }

    /**
     * Every child row can be selected, regardless of its state.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The list must not be null. Positions start at 0 in each group and put overwrites any
     * existing key, so items are appended onto the maps as they stand; call clear() first to get a
     * clean set.
     */
    public void setItems(List<DownloadInfo> downloadInfoList) {
        int size = downloadInfoList.size();
        int first = 0;
        int second = 0;
        int third = 0;
        DownloadInfo info;
        for (int i = 0; i < size; i++) {
            info = downloadInfoList.get(i);
            if (info instanceof VideoDownloadTask) {
                //只添加没有加载完成电影和app
                if (info.isPaused()) {
                    continue;
                }
                firstGroupTypes.put(first, info.downloadType);
                firstGroupItems.put(first, info);
                first++;
            } else if (info instanceof AppDownloadInfo) {
                Log.d("TAG", "setDatadwnInfo=" + info);
                AppDownloadInfo appDownloadInfo = (AppDownloadInfo) info;
                // An app is skipped only when it is paused, its package is installed on the
                // device, and getInstallState does not report 10. An app that is paused but not
                // installed is still listed.
                if (info.isPaused() && (isPackageInstalled(appDownloadInfo.pkgName))) {
                    // installed apps are only listed when an update is pending
                    if (getInstallState(appDownloadInfo) != 10) {
                        continue;
                    }
                }
                secondGroupTypes.put(second, info.downloadType);
                secondGroupItems.put(second, info);
                second++;
            } else if (info instanceof WorkDownloadInfo) {
                thirdGroupTypes.put(third, info.downloadType);
                thirdGroupItems.put(third, info);
                third++;
            }
        }
        // For example, 2 kept videos, 0 apps and 3 work items give an itemCount of 5.
        itemCount = first + second + third;

        // Flags are set in movie, game, resource order; the switches that map positions to groups
        // rely on this order.
        if (firstGroupTypes.size() > 0) {
            groupCount += 1;
            groupFlags |= GROUP_MOVIE_BIT;
        }
        if (secondGroupTypes.size() > 0) {
            groupCount += 1;
            groupFlags |= GROUP_GAME_BIT;
        }
        if (thirdGroupTypes.size() > 0) {
            groupCount += 1;
            groupFlags |= GROUP_RESOURCE_BIT;
        }
    }

    public int getItemCount() {
        return itemCount;

    }

    /**
     * Cached on the group row's tag so the title view is looked up only once.
     */
    class TitleHolder {
        public TextView titleText;
    }

    /**
     * Cached on each child row's tag. One layout serves all three binders, so the holder fields
     * are the same in each.
     */
    class ItemHolder {
        public View selectView;
        public TextView titleText;
        public TextView stateText;
        public ImageView checkIcon;
        public ProgressBar progressBar;
        public TextView fileSizeText;
        public TextView rateText;
        public ImageView logoImage;
        public TextView tipsText;
        public View statusLayout;
        public View lineStart;
        public View lineMid;
        public View lineEnd;
        /**
         * The downloadType the row was built for; the binders compare it to decide whether a
         * recycled row can be reused.
         */
        public int taskType;
    }

    /**
     * Returns 0 for a null item or when the package lookup throws NameNotFoundException. Otherwise
     * it compares version codes: installed 5 against listed 7 gives 10, and 7 against 7, or 8
     * against 7, gives 9.
     */
    public static int getInstallState(AppDownloadInfo appInfo) {
        int installState = 0;
        if (appInfo == null) return installState;
        // Uses the application-wide PackageManager, so this static method needs no Activity but
        // does need that instance set.
        PackageManager packageManager = StoreApplication.instance.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(appInfo.pkgName, 0);
            Log.d("getInstallState", "current_version=" + packageInfo.versionCode + ",appInfo=" + appInfo.versionCode);
            // 10: installed version is older, 9: up to date
            installState = packageInfo.versionCode < appInfo.versionCode ? 10 : 9;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installState;
    }

    /**
     * True when the PackageManager can resolve the package name; a NameNotFoundException means it
     * is not installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        try {
            StoreApplication.instance.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One listener at a time; passing null stops tap forwarding, since each handler checks for
     * null.
     */
    public void setListener(OnTaskActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the row view and the item whose state label was tapped.
     */
    public interface OnTaskActionListener {
        void onAction(View row, DownloadInfo info);
    }

}
