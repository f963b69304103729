/*
 * Renders one app entry in a RecyclerView list. bind accepts either an AppItemInfo or a CmsItem
 * wrapping one, and showAppItem fills in the rounded icon, the title and the slash-joined genres.
 * It then picks the download button's label from the install manager's update status and from any
 * download task for the package. The button's click handler repeats the same decision chain to
 * choose its action, so the label matches what a tap does only while both chains test the same
 * values in the same order. Subclasses override bind, showAppItem or showPausedState and read the
 * protected appItem, context and messageView.
 */
package com.gartalia.vrlauncher.action.cms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.action.game.AppDetailActivity;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.manager.AppDownloadManager;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.gartalia.vrlauncher.moduleInfo.AppInfoFactory;
import com.gartalia.vrlauncher.util.AppActionLauncher;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.view.DownloadProgressBar;
import com.valrador.vrstore.R;

import java.util.List;

public class AppItemViewHolder extends CmsViewHolder {
	private ClassLogger log = new ClassLogger(AppItemViewHolder.class);

	/**
	 * Taken from the item view. The click handlers cast it to Activity, so the view must be
	 * inflated with an Activity context or a tap throws ClassCastException.
	 */
	protected Context context;
	
    public TextView titleView;
    protected TextView messageView;
    public ImageView icon;
	public Button downloadButton;
	
	public View cutLineLayout, progressLayout, apkInfoLayout;
	private DownloadProgressBar progressBar;
	
	/**
	 * Holds the last bound item; it carries over into later binds, and subclasses read it after
	 * super.bind returns.
	 */
	protected AppItemInfo appItem = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	/**
	 * Passed through to AppDownloadManager.startDownload when a tap starts a download or an
	 * update.
	 */
	private Handler handler;
	
	public AppItemViewHolder(View v, Handler handler) {
		super(v);
		this.context = v.getContext();
		this.handler = handler;

        downloadButton = (Button) v.findViewById(R.id.btn_download_tv);
        icon = (ImageView) v.findViewById(R.id.img_icon);
        titleView = (TextView) v.findViewById(R.id.textview_appTitle);
        messageView = (TextView)v.findViewById(R.id.textview_appMessage);
        
        progressBar = (DownloadProgressBar) v.findViewById(R.id.download_progress_bar);
        apkInfoLayout = v.findViewById(R.id.apk_info_layout);
        progressLayout = v.findViewById(R.id.download_progress_layout);
        cutLineLayout = v.findViewById(R.id.cut_line_layout);

        Resources resources = v.getResources();
        float density = resources.getDisplayMetrics().density;
        // The corner radius is 8 dp converted to pixels, so density 2.0 gives a 16 px radius; the
        // default game icon shows until the image loads.
        displayOptions = new ImageOptionsBuilder().forResource(R.drawable.default_game_icon)
                .setDisplayer(new RoundedBitmapDisplayer((int) (8 * density))).build();
    }

	@Override
	public void bind(Object item, int position) {
		// When the item is neither an AppItemInfo nor a CmsItem with content, appItem keeps the
		// value from the last bind; on a first bind there is none, and nothing is shown.
		if (item instanceof AppItemInfo) {
			appItem = (AppItemInfo) item;
		} else {
			// Any item that is not an AppItemInfo is cast here, so an item that is neither a
			// CmsItem nor null throws ClassCastException.
			CmsItem cmsItem = (CmsItem) item;
			if (cmsItem != null && cmsItem.item != null) {
				appItem = (AppItemInfo) cmsItem.item;
			}
		}
		
		if (appItem != null) {
			showAppItem(appItem);
		}
	}

	protected void showAppItem(final AppItemInfo info) {
		
		// The icon URL comes from AppIconHelper and is loaded through the shared ImageLoader with
		// the rounded options built in the constructor.
		String iconUrl = AppIconHelper.getIconUrl(info);
		imageLoader.displayImage(iconUrl, icon, displayOptions);

		
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug("mContext=" + AppItemViewHolder.this.context);
				// Opens the detail page with the whole AppItemInfo from this bind under the
				// "app_data" extra.
				Intent intent = new Intent(AppItemViewHolder.this.context, AppDetailActivity.class);
				intent.putExtra("app_data", info);

				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) AppItemViewHolder.this.context,
						new Pair<View, String>(icon, "detail:header:image"),
						new Pair<View, String>(titleView, "detail:header:title"),

						new Pair<View, String>(downloadButton, "detail:header:download"),
						new Pair<View, String>(apkInfoLayout, "detail:header:appinfo")
				);
				ActivityCompat.startActivity((Activity) AppItemViewHolder.this.context, intent, null);
			}
        });
		titleView.setText(info.getTitle());

		// Joins genre titles with "/" and leaves no trailing slash: [Action, Puzzle] becomes
		// "Action/Puzzle". A null or empty list leaves the text empty.
		String genreString = "";
		List<AppItemInfo.AppGenre> genres = info.genres;
		if (genres != null) {
			boolean isFirst = true;
			for (AppItemInfo.AppGenre genre : genres) {
				if (isFirst) {
					isFirst = false;
				} else {
					genreString += "/";
				}
				genreString += genre.title;
			}
		}
 
		messageView.setText(genreString);

        // The task is looked up by package name, and both it and updateStatus are captured as
        // finals. The click handler below acts on these bind-time values, so a new update status
        // takes effect only after the holder is bound again, although the task's state is read
        // again on each tap.
        final AppDownloadInfo downloadInfo = (AppDownloadInfo) DownloadEngine.getInstance().getTask(info.packageName);
        final int updateStatus = InstallManager.getUpdateStatus(info);

        // Order matters here: an available update wins only when no task exists, while status 9
        // wins even when a task exists.
        if (updateStatus == 10 && downloadInfo == null) {
            //update available and no download task
            showUpdateState();
        } else if (updateStatus == 9) {
			//app already up to date
            showOpenState();
        } else if (downloadInfo == null) {
			//download not start yet
            showInitState();
        } else {
			//downloading, paused etc.
            int state = downloadInfo.getState();
            // A state value other than 0 to 4 matches no branch, so this recycled view keeps the
            // label and layouts from its previous bind.
            if (state == 1) {
                showPausedState(downloadInfo);
                int progress = downloadInfo.getProgress();
                // Only states 1 and 2 push the task's progress to the bar; every other state
                // leaves the bar as it was.
                progressBar.setProgressSync(progress);
            } else if (state == 2) {
                showResumeState();
                int progress = downloadInfo.getProgress();
                progressBar.setProgressSync(progress);
            } else if (state == 4) {
                showFailedState();
            } else if (state == 3) {
                showInstallState();
            } else if (state == 0) {
                showWaitState();
            }
        }
		
		// Mirrors the state chain above branch for branch: states 1 and 0 pause the task, 2 and 4
		// resume it, and 3 installs the downloaded APK.
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug("mDownloadInfo=" + downloadInfo);
				if (updateStatus == 10 && downloadInfo == null) {
				    log.debug("apklistViewAdapter buttong clicked. start to update.");
				    new AppDownloadManager((Activity) AppItemViewHolder.this.context).startDownload(AppInfoFactory.makeAppTaskInfo(info), AppItemViewHolder.this.handler);
                } else if (updateStatus == 9) {
                    //open game
                    AppActionLauncher.launch(AppItemViewHolder.this.context, info.appKey,
                            info.appId, info.packageName, info.type, 4);
                } else if (downloadInfo == null) {
                    //download status not exist
                    new AppDownloadManager((Activity) AppItemViewHolder.this.context).startDownload(AppInfoFactory.makeAppTaskInfo(info), AppItemViewHolder.this.handler);
                } else {
					int status = downloadInfo.getState();
					if (status == 3) {
						//install downloaded apk
						InstallManager.getInstance().installApk(downloadInfo);
					} else if (status == 1) {
						DownloadEngine.getInstance().pauseTask(downloadInfo.downloadId);
					} else if (status == 4 || status == 2) {
						// When CommonUtils.isAppReady() returns false, a short toast with the
						// no_network_toast string is shown and the task is not resumed.
						if (!CommonUtils.isAppReady()) {
							Toast.makeText(AppItemViewHolder.this.context, AppItemViewHolder.this.context.getString(R.string.no_network_toast),
									Toast.LENGTH_SHORT).show();
							return;
						}
						DownloadEngine.getInstance().confirmResumeTask(context, downloadInfo.downloadId);
					} else if (status == 0) {
						DownloadEngine.getInstance().pauseTask(downloadInfo.downloadId);
					}
				}
			}
		});
	}
	
	/**
	 * Each show*State method sets one button label and toggles the two layouts. INVISIBLE keeps
	 * the hidden layout's space, so switching states does not resize the row.
	 */
	private void showInitState() {
        downloadButton.setText(R.string.download_app_init);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * This is the only state that shows progressLayout and hides apkInfoLayout. It is protected
	 * and receives the task so that subclasses can add size and speed text.
	 */
	protected void showPausedState(DownloadInfo downloadInfo){
        downloadButton.setText(R.string.download_app_paused);
        apkInfoLayout.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
	}
	

	private void showResumeState() {
        downloadButton.setText(R.string.download_app_resume);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
	}

    private void showOpenState() {
        downloadButton.setText(R.string.download_app_open);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
    }

    private void showUpdateState() {
        downloadButton.setText(R.string.download_app_update);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
    }
	
	private void showFailedState() {
        downloadButton.setText(R.string.download_app_failed);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showInstallState() {
        downloadButton.setText(R.string.download_app_install);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showWaitState() {
        downloadButton.setText(R.string.download_app_wait_down);
        apkInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
	}
}
