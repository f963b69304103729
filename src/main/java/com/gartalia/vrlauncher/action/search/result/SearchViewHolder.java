/*
 * Binds each kind of search-result row: app rows with a download button, section headings,
 * horizontal and vertical video rows, photo rows, and a poster cell shared by videos and photos.
 * Each holder reads the search keyword from its adapter at bind time. Three static helpers wrap
 * each literal match in an HTML font tag and render it with Html.fromHtml. App rows ask
 * DownloadEngine and InstallManager for the app's task and install status and pick one button
 * label from them. On click, they repeat that decision to start, pause, resume, install or open
 * the app. Media rows open a player, a detail screen or the gallery.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.DetailActivity;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.action.gallery.GalleryDetailActivity;
import com.gartalia.vrlauncher.action.game.AppDetailActivity;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.manager.AppDownloadManager;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.manager.PlayerLauncher;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.CmsVedioBaseInfo;
import com.gartalia.vrlauncher.model.GalleryStartParams;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.moduleInfo.AppInfoFactory;
import com.gartalia.vrlauncher.moduleInfo.SubTitleInfo;
import com.gartalia.vrlauncher.util.AppActionLauncher;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

import java.util.ArrayList;

/**
 * Base holder for every search-result row; subclasses either override bindItem, which the default
 * bind forwards to, or override bind itself to use the position and last-row arguments.
 */
public abstract class SearchViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Used to start activities and to load strings. HeaderViewHolder passes null here.
	 */
	protected Context context;
    /**
     * Source of the current search keyword. HeaderViewHolder passes null here.
     */
    protected SearchResultAdapter adapter;
    protected ClassLogger logger = new ClassLogger(SearchViewHolder.class);
	protected ImageLoader imageLoader;
    /**
     * Left unset by this base constructor. Each subclass that loads images builds its own options
     * with its own placeholder drawable.
     */
    protected DisplayImageOptions imageOptions;

    /**
     * Only stores the references and fetches the shared image loader; child views are looked up by
     * each subclass.
     */
    public SearchViewHolder(View itemView, SearchResultAdapter adapter, Context context) {
        super(itemView);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.adapter = adapter;
    }
    
    /**
     * The position and last-row flag are ignored here; holders that need them override this method
     * and leave bindItem empty.
     */
    public void bind(Object info, int position, boolean isLast) {
    	bindItem(info);
    }

    /**
     * Called by the default bind, for holders that need neither the position nor the last-row
     * flag.
     */
    public abstract void bindItem(Object info);

    /**
     * Row for one app or game. bindItem is empty, and the overriding bind does all the work,
     * including the download button state.
     */
    public static class AppViewHolder extends SearchViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public Button actionButton;
        /**
         * After any show method runs, exactly one of infoLayout and progressLayout is visible.
         * progressLayout is shown only for a running download.
         */
        public View infoLayout;
        public View progressLayout;
        private TextView messageView;
        private TextView sizeView;
        private TextView secondaryMessageView;
        private ProgressBar progressBar;
        /**
         * fileSizeView and rateView sit in the progress layout and are filled only while a
         * download runs.
         */
        private TextView fileSizeView;
        private TextView rateView;
        /**
         * Receives the result message of startDownload; RET_CREATE_DOWNLOAD_MSG is only logged and
         * every other code is dropped.
         */
        private Handler handler = new Handler() {
        	@Override 
        	public void handleMessage(Message msg) {
        		
        		switch (msg.what) {
        		case ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG:
        			logger.debug("ApkListViewAdapter mHandler ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG:" + msg.arg1);
        			break;
        		}
        	}
        };

        /**
         * Finds the child views once in the constructor, so bind only sets their contents.
         */
        public AppViewHolder(View view, SearchResultAdapter adapter, Context context) {
            super(view, adapter, context);

            actionButton = (Button) view.findViewById(R.id.btn_download_tv);
            iconView = (ImageView) view.findViewById(R.id.img_icon);
            titleView = (TextView) view.findViewById(R.id.textview_appTitle);
            messageView = (TextView) view.findViewById(R.id.textview_appMessage);
            progressBar =(ProgressBar) view.findViewById(R.id.download_progress_bar);

            infoLayout = view.findViewById(R.id.apk_info_layout);
            progressLayout = view.findViewById(R.id.download_progress_layout);
            sizeView = (TextView) view.findViewById(R.id.textview_appSize);
            secondaryMessageView = (TextView) view.findViewById(R.id.textview_appMessage);
            fileSizeView =(TextView) view.findViewById(R.id.item_taskmanager_filesize);
            rateView =(TextView) view.findViewById(R.id.item_taskmanager_rate);

            // The corner radius is 8 dp converted to pixels, and the cast drops any fraction. For
            // example, density 2.0 gives 16 px, and density 1.33 gives 10.64, which becomes 10.
            float density = view.getResources().getDisplayMetrics().density;
            imageOptions = new ImageOptionsBuilder()
                    .forResource(R.drawable.default_game_icon)
                    .setDisplayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                            (int)(8.0f * density)))
                    .build();
        }

        @Override
        public void bindItem(Object info) {

        }

    	@Override
    	public void bind(Object info, int position, boolean isLast) {
            
    		// A null item leaves every view as it was last bound.
    		final AppItemInfo appItem = (AppItemInfo)info;
            if (appItem != null) {

                String scoreValue = appItem.getScore();
                // A missing score or "0" becomes "5.0", and a one-character score such as "7"
                // becomes "7.0".
                if (scoreValue == null || "0".equals(scoreValue)) {
                    scoreValue = "5.0";
                }
                if (scoreValue.length() == 1) {
                    scoreValue += ".0";
                }
                
                String iconUrl = AppIconHelper.getAppIconUrl(appItem);
                imageLoader.displayImage(iconUrl, iconView, imageOptions);
                
                // Opens AppDetailActivity with the whole item under "app_data". The context is
                // cast to Activity, so rows must be built with an activity context.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.debug("mContext=" + context);
                        Intent detailIntent = new Intent(context, AppDetailActivity.class);
                        detailIntent.putExtra("app_data", appItem);
                        ActivityOptionsCompat options = 
	                        ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context, 
	                                new Pair<View, String>(iconView, "detail:header:image"),
	                                new Pair<View, String>(titleView, "detail:header:title"),
	                                new Pair<View, String>(actionButton, "detail:header:download"),
	                                new Pair<View, String>(infoLayout, "detail:header:appinfo")
	                                );
                        ActivityCompat.startActivity((Activity)context, detailIntent, null);
                    }
                });
                
                // Read on every bind, so rows bound after a new search highlight the current
                // keyword.
                String keyword = adapter.keyword;
                setHighlightedText(keyword, appItem.title, titleView, true, 0);

                // Genre titles are joined with "/" and highlighted. An item with no genres shows
                // the none_current text.
                ArrayList<String> genreTitles = new ArrayList<String>();
                if (appItem.genres != null) {
                    for (AppItemInfo.AppGenre genre : appItem.genres) {
                        genreTitles.add(genre.title);
                    }
                }
                setHighlightedList(keyword, genreTitles, messageView);
                
                // Whole megabytes by dividing by 1024*1024. For example, 52428800 bytes gives
                // "50M", followed by three spaces and the formatted install count.
                String fileSize = (appItem.fileSize / (1024*1024) ) + "M" ;
                fileSize += "   ";
                fileSize += CommonUtils.formatCount(appItem.installationTimes, context);
                sizeView.setText(fileSize);

                // Sets the button label and its click action from the task's state as it is at
                // this bind.
                updateDownloadState(appItem);
                
            }
    	}
    	
    	/**
    	 * Picks one display state in a fixed priority. Update status 10 wins unless a task is in
    	 * state 1, 2 or 3. Next, status 9 shows Open. Next, no task shows the initial download
    	 * label. Otherwise the task state picks downloading (1), resume (2), install (3), failed
    	 * (4) or wait (0), and any other state keeps the previous label.
    	 */
    	protected void updateDownloadState(final AppItemInfo appItem) {
            // The task is looked up by package name, so the same app listed twice maps to one
            // task.
            final AppDownloadInfo downloadInfo = (AppDownloadInfo) DownloadEngine.getInstance().getTask(appItem.packageName);
            final int updateStatus = InstallManager.getUpdateStatus(appItem);
            // For example, status 10 with a task in state 3 fails this test and falls through to
            // the task branch, which shows Install rather than Update.
            if (updateStatus == 10
                    && (downloadInfo == null
                    || (downloadInfo != null && downloadInfo.getState() != 1
                    && downloadInfo.getState() != 2
                    && downloadInfo.getState() != 3)
                    )
            ) {
                showUpdateState();
                
            } else if (updateStatus == 9) {
                showOpenState();
            } else if (downloadInfo == null) {
                showInitState();
            } else {
                int downloadState = downloadInfo.getState();
                if (downloadState == 1) {
                    showDownloadingState(downloadInfo);
                    progressBar.setProgress(downloadInfo.getProgress());
                } else if (downloadState == 2) {
                    showResumeState();
                    progressBar.setProgress(downloadInfo.getProgress());
                } else if (downloadState == 4) {
                    showFailedState();
                } else if (downloadState == 3) {
                    showInstallState();
                } else if (downloadState == 0) {
                    showWaitState();
                }
            }
            
            // The listener captures downloadInfo and updateStatus from this bind, so a click acts
            // on that snapshot. AppSearchFragment redraws the rows when the task list changes,
            // which binds them again with fresh values.
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    logger.debug("mDownloadInfo=" + downloadInfo);
                    // This is the same test as the display branch, so each click does what the
                    // label currently shows.
                    if (updateStatus == 10
                            && (downloadInfo == null
                            || (downloadInfo != null && downloadInfo.getState() != 1 && downloadInfo.getState() != 2
                            && downloadInfo.getState() != 3)
                            )
                            ) {
                        logger.debug("apklistViewAdapter buttong clicked. start to update.");
                        // The context is cast to Activity again here. The result message of the
                        // new download goes to handler, which only logs it.
                        AppDownloadManager appDownloadManager = new AppDownloadManager((Activity)context);
                        appDownloadManager.startDownload(AppInfoFactory.makeAppTaskInfo(appItem), handler);
                    } else if (updateStatus == 9) {
                        AppActionLauncher.launch(context, appItem.appKey, appItem.appId,
                                appItem.packageName, appItem.type, 4);
                    } else if (downloadInfo == null) {
                        AppDownloadManager appDownloadManager = new AppDownloadManager((Activity)context);
                        appDownloadManager.startDownload(AppInfoFactory.makeAppTaskInfo(appItem), handler);
                    } else {

                        int downloadState = downloadInfo.getState();
                        // By state: 3 installs the downloaded file, and 1 and 0 pause the task.
                        // States 4 and 2 resume only when CommonUtils.isAppReady passes, and
                        // otherwise show the no-network toast. Any other state does nothing.
                        if (downloadState == 3) {
                            InstallManager.getInstance().installApk(downloadInfo);
                        } else if (downloadState == 1) {
                            DownloadEngine.getInstance().pauseTask(downloadInfo.downloadId);
                        } else if (downloadState == 4 || downloadState == 2) {
                            if (!CommonUtils.isAppReady()) {
                                Toast.makeText(context, context.getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
                            } else {
                            	DownloadEngine.getInstance().confirmResumeTask(context, downloadInfo.downloadId);
                            }
                        } else if (downloadState == 0) {
                            DownloadEngine.getInstance().pauseTask(downloadInfo.downloadId);
                        }
                    }
                }
            });
        	
    	}
    	
        /**
         * Each show method sets the button label and which of the two layouts is visible. Only
         * showDownloadingState reveals the progress layout.
         */
        private void showInitState() {
            actionButton.setText(R.string.download_app_init);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        protected void showDownloadingState(DownloadInfo downloadInfo) {
            // This label goes with state 1, where a click pauses the task.
            actionButton.setText(R.string.download_app_paused);
            infoLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            // Sizes and speed are filled only when the task is in state 1; otherwise only the
            // label and layouts change.
            if (downloadInfo.getState() == 1) {
                // Both sizes are formatted in the total's unit, part 1, so the text reads
                // current/total followed by that one unit. A size of 0 or less shows no size text.
                String[] totalSizeParts = CommonUtils.formatSizeParts(downloadInfo.fileSize,
                        0, true, null);
                String[] currentSizeParts = CommonUtils.formatSizeParts(
                        downloadInfo.getDownloadedSize(), 0, true, totalSizeParts[1]);
                String sizeInfo = "";
                if (downloadInfo.fileSize <= 0) {
                    sizeInfo = "";
                } else {
                    sizeInfo = currentSizeParts[0] + "/" + totalSizeParts[0] + totalSizeParts[1];
                }

                fileSizeView.setText(sizeInfo);
                rateView.setText(CommonUtils.formatSize(downloadInfo.downloadSpeed, 2, false) + "/s");
            }
        }

        private void showResumeState() {
            actionButton.setText(R.string.download_app_resume);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showOpenState() {
            actionButton.setText(R.string.download_app_open);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showUpdateState() {
            actionButton.setText(R.string.download_app_update);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showFailedState() {
            actionButton.setText(R.string.download_app_failed);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showInstallState() {
            actionButton.setText(R.string.download_app_install);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        private void showWaitState() {
            actionButton.setText(R.string.download_app_wait_down);
            infoLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Section heading row. It is built with a null adapter and context because it only sets text
     * from its item.
     */
    public static class HeaderViewHolder extends SearchViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View view) {
            super(view, null, null);

            titleView = (TextView) view.findViewById(R.id.title_textview);
        }

        @Override
        public void bindItem(Object info) {
            // The item must be a CharSequence, as GameAppSearchAdapter stores for its heading
            // rows. Any other type fails this cast.
            CharSequence title = (CharSequence)info;
            titleView.setText(title);
        }
    }

    /**
     * Horizontal video row. The title is highlighted in full with no length limit, and a click
     * plays the video directly.
     */
    public static class MovieViewHolder extends SearchViewHolder {
        public ImageView posterView;
        public TextView titleView;
        public MovieViewHolder(View view, SearchResultAdapter adapter, Context context) {
            super(view, adapter, context);

            imageOptions = new ImageOptionsBuilder()
                .forResource(R.drawable.default_movie_horizontal)
                .build();
            
            posterView = (ImageView)view.findViewById(R.id.iv_search_result_list_item_poster);
            titleView = (TextView)view.findViewById(R.id.tv_search_result_list_item_title);
        }

        @Override
        public void bindItem(Object info) {

            // The item must be a CmsVedioBaseInfo; any other type fails this cast.
            final CmsVedioBaseInfo vedioInfo = (CmsVedioBaseInfo)info;
            String title = vedioInfo.title;
            setHighlightedTextLimited(adapter.keyword, title, titleView, 0);
            
            String iconUrl = AppIconHelper.getHorizontalPosterUrl(vedioInfo);
            imageLoader.displayImage(iconUrl, posterView, imageOptions);
            itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                playVideo(vedioInfo);
					
				}
			});
        }

        private void playVideo(CmsVedioBaseInfo vedioInfo) {

            String mediaPath = AppIconHelper.getHorizontalPosterUrl(vedioInfo);
            String name = vedioInfo.getTitle();
            int albumId = vedioInfo.getId();
            int vedioId = vedioInfo.getVideoId();
            logger.debug("albumId=" + albumId + ",vedioId=" + vedioId);

            // Mode and subtitles come from the first film. With no films, mode 0 and null
            // subtitles go to the player.
            int mode = 0;
            ArrayList<SubTitleInfo> srtList = null;
            if (vedioInfo != null && vedioInfo.films != null && vedioInfo.films.size() > 0) {
                mode = vedioInfo.films.get(0).mode;
                srtList = vedioInfo.films.get(0).subtitles;
            }
            new PlayerLauncher(context).play(mode, null, srtList, vedioInfo.getTitle(), vedioInfo.getId(), vedioInfo.getVideoId(), false);
        }
    }
    /**
     * Vertical video row showing title, directors, actors, genres, release text and score. It
     * overrides bind, so bindItem stays empty.
     */
    public static class VerticalMovieViewHolder extends SearchViewHolder {
        public ImageView posterView;
        public TextView titleView;
        public TextView directorView;
        public TextView actorView;
        public TextView typeView;
        public TextView timeView;
        public TextView gradeView;
        
        public VerticalMovieViewHolder(View view, SearchResultAdapter adapter, Context context) {
            super(view, adapter, context);

            imageOptions = new ImageOptionsBuilder()
                    .forResource(R.drawable.default_movie_vertical)
                    .build();
            
            posterView = (ImageView)view.findViewById(R.id.iv_search_result_list_item_poster);
            titleView = (TextView)view.findViewById(R.id.tv_search_result_list_item_title);
            directorView = (TextView) view.findViewById(R.id.tv_search_result_list_item_directer);
            actorView = (TextView) view.findViewById(R.id.tv_search_result_list_item_actor);
            typeView = (TextView) view.findViewById(R.id.tv_search_result_list_item_type);
            timeView = (TextView)view.findViewById(R.id.tv_search_result_list_item_time);
            gradeView = (TextView) view.findViewById(R.id.search_result_grade);
        }
        
        @Override
        public void bindItem(Object info) {
        	
        }

        /**
         * Overrides bind rather than bindItem. The position and isLast arguments are not read.
         */
        public void bind(Object info, int position, boolean isLast) {
        	
            final CmsVedioBaseInfo vedioInfo = (CmsVedioBaseInfo)info;
            if (vedioInfo != null) {
            	
                String keyword = adapter.keyword;
                
                posterView.setVisibility(View.VISIBLE);
                String iconUrl = AppIconHelper.getVerticalPosterUrl(vedioInfo);
                imageLoader.displayImage(iconUrl, posterView, imageOptions);
                
                setHighlightedTextLimited(keyword, vedioInfo.title, titleView, 0);
                
                // Each list is joined with "/" and highlighted. A null or empty list shows the
                // none_current text.
                setHighlightedList(keyword, vedioInfo.directors, directorView);
                setHighlightedList(keyword, vedioInfo.actors, actorView);
                setHighlightedList(keyword, vedioInfo.genres, typeView);
                // Only the first four characters of the release text are kept, and the cut is made
                // before the keyword is highlighted.
                setHighlightedTextLimited(keyword, vedioInfo.releaseDate, timeView, 4);
                
                String scoreValue = vedioInfo.getScore();
                // The first character is sized 11 dp and the next two 9 dp, so "8.5" shows a large
                // "8" and a smaller ".5"; a score shorter than 3 characters is shown as it is.
                if (scoreValue != null && scoreValue.length() >= 3) {
                    SpannableString ssSize = new SpannableString(scoreValue);
                    AbsoluteSizeSpan ssSizeLarge = new AbsoluteSizeSpan(11, true);
                    ssSize.setSpan(ssSizeLarge, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AbsoluteSizeSpan ssSizeSmall = new AbsoluteSizeSpan(9, true);
                    ssSize.setSpan(ssSizeSmall, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    gradeView.setText(ssSize);
                } else {
                    gradeView.setText(scoreValue);
                }
                
                // Kept in a final local for the listener. A click passes the poster view along
                // with the id to DetailActivity.start.
                final int albumId = vedioInfo.getId();
                itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DetailActivity.start(context, posterView, albumId);
					}
				});
                
            }
        	
        }
    }
    /**
     * Photo row with a highlighted title and the photo image. A click opens the gallery through
     * UnityBridgeActivity.
     */
    public static class PhotoListViewHolder extends SearchViewHolder {
        public ImageView posterView;
        public TextView titleView;

        public PhotoListViewHolder(View view, SearchResultAdapter adapter, Context context) {
            super(view, adapter, context);
            
            imageOptions = new ImageOptionsBuilder()
                .forResource(R.drawable.default_gallery_horizontal)
                .build();
            
            posterView = (ImageView)view.findViewById(R.id.iv_search_result_list_item_poster);
            titleView = (TextView)view.findViewById(R.id.tv_search_result_list_item_title);
        }
        
        @Override
        public void bindItem(Object info) {
            
            // The item must be a PhotoItemInfo; any other type fails this cast.
            final PhotoItemInfo photoInfo = (PhotoItemInfo)info;
            String title = photoInfo.title;
            setHighlightedTextLimited(adapter.keyword, title, titleView, 0);
            
            String iconUrl = AppIconHelper.getPhotoUrl(photoInfo);
            imageLoader.displayImage(iconUrl, posterView, imageOptions);
            
            int photoId = photoInfo.getId();
            itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UnityBridgeActivity.class);
					intent.putExtra("action_type", 2);
					intent.putExtra("from", 2);
					// Opens the gallery inside the Unity bridge; the extras 2 and 2 and the launch
					// type are read by the receiving activity.
					GalleryStartParams params = new GalleryStartParams(GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE,photoInfo);
					intent.putExtra(GalleryStartParams.class.getSimpleName(), params);
					context.startActivity(intent);
					
				}
			});
        }

    }

    /**
     * Cell shared by videos and photos. bindItem branches on the item's runtime type, and an item
     * of any other type leaves the cell unchanged.
     */
    public static class PosterViewHolder extends SearchViewHolder {
        public ImageView posterView;
        public TextView titleView;
        public TextView gradeView;
        public RelativeLayout scoreContainer;

        public PosterViewHolder(View view, SearchResultAdapter adapter, Context context) {
            super(view, adapter, context);
            imageOptions = new ImageOptionsBuilder()
                    .forResource(R.drawable.default_gallery_horizontal)
                    .build();
            
            posterView = (ImageView)view.findViewById(R.id.iv_search_panor_item_logo);
            titleView = (TextView)view.findViewById(R.id.tv_search_item_name);
            gradeView = (TextView) view.findViewById(R.id.tv_search_commend_grade);
            scoreContainer = (RelativeLayout)view.findViewById(R.id.rl_score_container);
        }
        
        @Override
        public void bindItem(Object info) {
        	
            // Videos and photos share this layout; the score container is hidden for photos and
            // shown again for videos.
            if (info instanceof CmsVedioBaseInfo) {
                final CmsVedioBaseInfo vedioInfo = (CmsVedioBaseInfo)info;
                scoreContainer.setVisibility(View.VISIBLE);
                String iconUrl = AppIconHelper.getHorizontalPosterUrl(vedioInfo);
                imageLoader.displayImage(iconUrl, posterView, imageOptions);
                setHighlightedText(adapter.keyword, vedioInfo.getTitle(), titleView, true, 0);
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setText(vedioInfo.getScore());
                itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A video flagged light plays at once with its first film's mode and
						// subtitles, or mode 0 and none with no films. Otherwise its albumId opens
						// DetailActivity.
						if(vedioInfo.light) {
				            int mode = 0;
				            ArrayList<SubTitleInfo> srtList = null;
				            if (vedioInfo != null && vedioInfo.films != null && vedioInfo.films.size() > 0) {
				                mode = vedioInfo.films.get(0).mode;
				                srtList = vedioInfo.films.get(0).subtitles;
				            }
				            new PlayerLauncher(context).play(mode, null, srtList, vedioInfo.getTitle(), vedioInfo.getId(), vedioInfo.getVideoId(), false);
						}else{
						    Intent detailIntent = new Intent(context, DetailActivity.class);
						    detailIntent.putExtra("albumid", vedioInfo.albumId);
						    context.startActivity(detailIntent);
						}
						
					}
				});
            } else if (info instanceof PhotoItemInfo) {
                // Photos open GalleryDetailActivity for this item, with the poster view passed
                // along.
                final PhotoItemInfo photoInfo = (PhotoItemInfo)info;
                String iconUrl = AppIconHelper.getPhotoUrl(photoInfo);
                imageLoader.displayImage(iconUrl, posterView, imageOptions);
				setHighlightedText(adapter.keyword, photoInfo.getTitle(), titleView,
						true, 0);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GalleryDetailActivity.start(context,posterView,photoInfo,-1,"");
					}
				});
				scoreContainer.setVisibility(View.GONE);
			}
        }
    }
    /**
     * Shows text cut to its first limit characters when limit is non-zero. Each exact,
     * case-sensitive match of keyword is wrapped in a colored font tag. Null or empty text shows
     * the none_current string instead, and the view is made visible either way.
     */
    private static void setHighlightedTextLimited(String keyword, String text, TextView textView, int limit) {

        if (text != null && text.length() > 0) {
            // cut before adding markup so the tags are never truncated
            if (limit != 0) {
                // Math.min keeps short text whole. For example, limit 4 on "ab" keeps "ab", while
                // limit 0 skips the cut.
                text = text.substring(0, Math.min(limit, text.length()));
            }
            if (!TextUtils.isEmpty(keyword)) {
                // replace marks every occurrence. For example, keyword "VR" in "VR Park VR" colors
                // both matches.
                text = text.replace(keyword, "<font color='#ba41f3'>" + keyword + "</font>");
            }
            // Html.fromHtml turns the font tags into colored spans.
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setText(StoreApplication.instance.getString(R.string.none_current));
        }
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Works like the limited form, but highlight can turn the marking off, and limit is applied to
     * the text after the tags are added. Every call in this class passes true and 0, so the full
     * marked-up text is shown.
     */
    private static void setHighlightedText(String keyword, String text, TextView textView, boolean highlight, int limit) {

        if (text != null && text.length() > 0) {
            if (!TextUtils.isEmpty(keyword) && highlight) {
                text = text.replace(keyword, "<font color='#ba41f3'>" + keyword + "</font>");
            }
            if (limit == 0) {
                textView.setText(Html.fromHtml(text));
            } else {
                textView.setText(Html.fromHtml(text.subSequence(0, limit).toString()));
            }
        } else {
            textView.setText(StoreApplication.instance.getString(R.string.none_current));
        }
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks each element, then joins them with "/". For example, keyword "VR" and ["Action", "VR
     * Sports"] give Action/VR Sports with VR colored. A null or empty list shows the none_current
     * string.
     */
    private static void setHighlightedList(String keyword, ArrayList<String> list, TextView textView) {

        int size;
        if (list != null && (size = list.size()) > 0) {

            StringBuilder result = new StringBuilder();
            for (int i = 0; i < size; i++) {
                String text = list.get(i);
                if (!TextUtils.isEmpty(keyword)) {
                    text = text.replace(keyword, "<font color='#ba41f3'>" + keyword + "</font>");
                }

                // The separator goes before every element except the first, so the text has no
                // leading or trailing slash.
                result.append(i == 0 ? "" : "/").append(text);
            }
            textView.setText(Html.fromHtml(result.toString()));
        } else {
            textView.setText(StoreApplication.instance.getString(R.string.none_current));
        }
        textView.setVisibility(View.VISIBLE);
    }
}
