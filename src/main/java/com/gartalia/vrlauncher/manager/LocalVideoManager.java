/*
 * Keeps the in-memory list of local video files and rebuilds it by scanning storage. A scan walks
 * every path StoragePathManager gives, collects visible files with a known video extension, and
 * attaches mode, album id and an album image URL when a paused download task of type 3 points at
 * the same file, then sorts newest first. Scans run on a two-thread executor while holding the
 * singleton's lock, the same lock that guards reads, removals and the inserts made when a download
 * finishes. Storage changes start a rescan and restart RecursiveFileObserver watchers on the first
 * two paths, whose file events queue further rescans; ScanListener hears each result.
 */
package com.gartalia.vrlauncher.manager;

import android.text.TextUtils;

import com.gartalia.common.util.Logger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.vrlauncher.moduleInfo.VideoObject;
import com.gartalia.vrlauncher.util.AppConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalVideoManager extends BaseManager implements
		DownloadEngine.DownloadListener, StoragePathManager.StorageChangeListener {
	/**
	 * Compared against lower-cased file names, so each entry must be lower case with its dot;
	 * RecursiveFileObserver reuses this same list.
	 */
	public static final String[] VIDEO_EXTENSIONS = { ".mp4", ".mkv", ".mov",
            ".avi", ".3gp", ".mpg", ".rmvb", ".flv", ".wmv", ".dts", ".m4v", ".rmf", ".ts" };
	
	/**
	 * Static, so it is shared by every instance; initExtensionFlags maps ".rmf" to true.
	 */
	public static final Map<String, Boolean> extensionFlags = new HashMap<String, Boolean>();
	
	String logTag = LocalVideoManager.class.getSimpleName();

    /**
     * accept calls scanDirectory, which appends to scannedFiles, so this filter is only meant to
     * be used inside a scan.
     */
    private VideoFileFilter videoFileFilter = new VideoFileFilter();

    private ScanListener scanListener;
    private RecursiveFileObserver primaryObserver;
    private RecursiveFileObserver secondaryObserver;

	/**
	 * Two threads can take scans, but each scan locks the singleton, so at most one scan runs at a
	 * time and the other thread waits.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Scratch list refilled on each scan and read only while the scan's lock is held.
     */
    private List<File> scannedFiles = new ArrayList<File>();
    /**
     * Guarded by the lock on instance; callers outside get copies.
     */
    private ArrayList<VideoObject> videoList = new ArrayList<VideoObject>();

    private StoragePathManager pathProvider;

    private static LocalVideoManager instance;

    public class VideoFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			// Visible subdirectories are scanned during the parent's listFiles call, so their
			// videos land in scannedFiles before the parent's own matches; the later sort puts the
			// order right.
			if (file.isDirectory() && !file.getName().startsWith(".")) {
                // Recurse into visible subdirectories; they are not returned themselves
                scanDirectory(file);
				return false;
			} else {
				for (String extension : VIDEO_EXTENSIONS) {
					// Case is ignored: "Clip.MP4" lower-cases to "clip.mp4" and matches ".mp4",
					// while ".clip.mp4" matches but is then rejected as hidden.
					if (file.getName().toLowerCase(Locale.US).endsWith(extension)) {
                        if (!file.getName().startsWith("."))
						    return true;
					}
				}
			}
			return false;
		}
	}

    /** The videos the last scan and finished downloads found. */
    public List<VideoObject> getVideoList() {
        synchronized (instance) {
            // Copy made under the lock so callers can iterate while a scan rewrites videoList.
            return new ArrayList<VideoObject>(videoList);
        }
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public interface ScanListener {
        void onScanFinished(int reason);
    }

    /**
     * Registers for storage and download events before any scan, and makes sure the image
     * directory exists so local poster paths can be written there.
     */
    private LocalVideoManager() {
		super();
        pathProvider = StoragePathManager.getInstance();
        pathProvider.addListener(this);
        DownloadEngine.getInstance().addListener(this);
        initExtensionFlags();
        File file = new File(getImageDir());
        if(!file.exists()){
            file.mkdirs();
        }
	}

    /**
     * The instance created here is also the lock object for videoList, so it must exist before any
     * scan or getVideoList call.
     */
    public static LocalVideoManager getInstance() {
        if (instance == null)
            instance = new LocalVideoManager();
        return instance;
    }

    /**
     * Computed when the class loads; getImageDir asks StorageUtil again if that first result was
     * empty.
     */
    private static String imageDir =  StorageUtil.getDir("localVideoImg");
    private static String getImageDir() {
    	if(TextUtils.isEmpty(imageDir))
    		imageDir = StorageUtil.getDir("localVideoImg");
    	return imageDir;
    }

	private void initExtensionFlags() {
		extensionFlags.put(".rmf", true);
	}

    public void scanVideosAsync(final int reason) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (instance) {
                    scanVideos(reason);
				}
			}
		});
	}
    /**
     * Reads lastModified from disk on every comparison; a missing file reports 0 and so sorts
     * last. Example: A at 1000 and B at 2000 gives compare(A, B) = 1, so B comes first.
     */
    private Comparator<VideoObject> sortComparator = new Comparator<VideoObject>() {
        @Override
        public int compare(VideoObject lhs, VideoObject rhs) {
            return compareByModifiedTime(lhs, rhs);
        }

        public int compareByModifiedTime(VideoObject lhs, VideoObject rhs) {
            String lhsPath = lhs.videoPath;
            String rhsPath = rhs.videoPath;
            long lastModifyLhs = new File(lhsPath).lastModified();
            long lastModifyRhs = new File(rhsPath).lastModified();
            // Newest first
            int ret = lastModifyRhs > lastModifyLhs ? 1 : (lastModifyRhs < lastModifyLhs ? -1 : 0);
            Logger.logVerbose(logTag,
                    "mVideoSortComparator lhsPath = " + lhsPath + " rhsPath = " + rhsPath + " lastModifyLhs = " + lastModifyLhs
                            + " lastModifyRhs = " + lastModifyRhs + " ret = " + ret);
            return ret;
        }
    };
	
	private synchronized void scanVideos(int reason) {
		List<String> paths = pathProvider.getStoragePaths();
        long start = System.currentTimeMillis();
		//定义容器，存储扫描到的文件
		scannedFiles.clear();
        // Empty storage paths are skipped; each other path is scanned recursively through the
        // filter.
        for (String path : paths) {
            if(!TextUtils.isEmpty(path)) {
                Logger.logDebug(logTag, "scanAllFiles path = " + path);
                scanDirectory(new File(path));
            }
        }
        long scanEnd = System.currentTimeMillis();
        //缓存扫描结果
        List<VideoObject> videos = new ArrayList<VideoObject>();
        // Task list fetched once per scan and reused for every file.
        List<DownloadInfo> infos = DownloadEngine.getInstance().getTaskList();
		for (File file : scannedFiles) {
			VideoObject vo = new VideoObject();
            VideoDownloadTask dtn = findMatchingTask(file.getPath(), infos);
            vo.videoPath = file.getPath();
			if(dtn != null) {
				vo.mode = dtn.mode;
				vo.postUrl = getAlbumImageUrl(String.valueOf(dtn.albumId));
				vo.albumnId = dtn.albumId+"";
			} else {
                // With no matching task, the poster comes from the local image cache keyed by the
                // video path.
                vo.postUrl = getLocalImagePath(vo.videoPath);
			}
			vo.vName = file.getName();
			vo.vType = 0;
			
			if (AppConfig.hideTrailers) {
				// Only a whole "trailers" path segment counts: "/sdcard/x/trailers/a.mp4" is
				// skipped, "/sdcard/trailersX/a.mp4" is kept.
				if (vo.videoPath.contains(File.separator + "trailers" + File.separator)) {
					// skip trailers
				} else {
					videos.add(vo);
				}
			} else {
				videos.add(vo);
			}
		}

		// 清理缓存
		videoList.clear();
        // videoList is replaced only after the full result is built, so the old list stays until
        // then.
        videoList.addAll(videos);
        long listEnd = System.currentTimeMillis();

        Collections.sort(videoList, sortComparator);
        long sortEnd = System.currentTimeMillis();
        // Called on an executor thread while the singleton's lock is still held.
        if(scanListener != null){
            scanListener.onScanFinished(reason);
        }
        long notifyEnd = System.currentTimeMillis();
		
		Logger.logDebug(logTag, "startScanVideo timeCoast scan = " + (scanEnd - start) + " dealData = " + (listEnd - scanEnd)
				+ " sort = " + (sortEnd - listEnd) + " callBack = " + (notifyEnd - sortEnd) + " scanReason = " + reason);
	}

	public static String getAlbumImageUrl(String albumId) {
        return "http://images.example/public/image/albums/" + albumId + "/zh/img.png?ratio=list&width=500&height=271";
	}

    /**
     * 在正在下载的视频种轮询，是否有下载任务就是当前要显示的path
     */
	private VideoDownloadTask findMatchingTask(String path, List<DownloadInfo> infos) {
		// A match needs the task's downloadType to be 3, the task to be paused, and path to equal
		// the task's path plus separator plus fileName exactly; the first match wins.
		VideoDownloadTask result = null;
		for (DownloadInfo dtn : infos) {
            if (dtn.downloadType == 3 && dtn.isPaused()) {
                if (!TextUtils.isEmpty(path)) {
                    if (path.equals(dtn.path + File.separator + dtn.fileName)) {
                        result = (VideoDownloadTask) dtn;
                        break;
                    }
                }
			}
		}
		return result;
	}
	
	/**
	 * First deletes the record of the first paused task whose target path equals videoPath, then
	 * drops the first list entry with that path; returns true even when nothing matched.
	 */
	public boolean removeVideo(String videoPath) {
		if (null == videoList) {
			return false;
		}
		List<DownloadInfo> infos = DownloadEngine.getInstance().getTaskList();
		for (DownloadInfo dtn : infos) {
            if (dtn.isPaused())
                if (videoPath.equals(dtn.path + File.separator + dtn.fileName)) {
                    DownloadEngine.getInstance().deleteTaskRecord(dtn.downloadId, true);
                    break;
                }
		}
		synchronized (instance) {
			Iterator<VideoObject> iter = videoList.iterator();
			while (iter.hasNext()) {
				VideoObject value = iter.next();
				if (videoPath.equals(value.videoPath)) {
					iter.remove();
					break;
				}
			}
		}
		return true;
	}

    /**
     * Poster file name is the path's hashCode, e.g. "abc" gives imageDir + "96354.png"; negative
     * hashes keep their minus sign.
     */
    public static String getLocalImagePath(String path){
        if(path == null)
            return null;
        return getImageDir()+path.hashCode()+".png";
    }

    private void scanDirectory(File directory) {
		try {
            // Errors are logged and whatever scannedFiles already holds is kept, so one unreadable
            // directory does not end the scan.
            File[] files = directory.listFiles(videoFileFilter);
			if (files != null) {
				scannedFiles.addAll(Arrays.asList(files));
			}
		} catch (Throwable e) {
			Logger.logError(logTag, "scanImpl error = " + e);
		}
	}

	@Override
	public void onTaskListChanged(List<DownloadInfo> tasks) {
	}
	@Override
	public void onTaskStateChanged(int id, int state, String errType, String errInfo) {
		// Only state 3 is handled; the finished task must be a special type and its file must
		// exist before it joins the list.
		if (state == 3) {
            DownloadInfo taskNative = DownloadEngine.getInstance().getTaskById(id);
            if(taskNative != null && taskNative.isSpecialType()) {
                VideoDownloadTask videoTask = (VideoDownloadTask) DownloadEngine.getInstance().getTaskById(id);
                File file = new File(videoTask.path + File.separator + videoTask.fileName);
                VideoObject vo = new VideoObject();
				if (file.exists()) {
					vo.videoPath = file.getPath();
					vo.mode = videoTask.mode;
					vo.albumnId = videoTask.albumId+"";
					vo.postUrl = "";
					vo.vName = file.getName();
					vo.vType = 0;

                    synchronized (instance) {
                        // Unlike a full scan, the new entry gets an empty postUrl, and listeners
                        // are told with reason 0.
                        if (!videoList.contains(vo)) {
                            videoList.add(vo);
						}
                        Collections.sort(videoList, sortComparator);
						if (scanListener != null) {
							scanListener.onScanFinished(0);
						}
					}
				}
                Logger.logDebug(logTag, "onDownloadStateChanged taskNative = " + videoTask
						+ " file = " + file + " video = " + vo);
			}
		}
	}

    @Override
    public void onStoragePathsChanged(List<String> paths, int reason) {
        // The rescan runs asynchronously, so the watchers restart and notifyScanDone returns before
        // the scan finishes.
        scanVideosAsync(reason);
        // Old watchers stop before new ones start; only the first two storage paths get a watcher.
        stopWatchers();
        if (paths.size() > 0) { // rescan when videos come or go under the storage
            primaryObserver = new RecursiveFileObserver(paths.get(0), RecursiveFileObserver.defaultEventMask);
            primaryObserver.startWatching();
        }
        if (paths.size() > 1) {
            secondaryObserver = new RecursiveFileObserver(paths.get(1), RecursiveFileObserver.defaultEventMask);
            secondaryObserver.startWatching();
        }
        notifyScanDone();
    }

    public void stopWatchers() {
        Logger.logDebug(logTag, "stopWatchSDCard");
        if(primaryObserver != null) {
            primaryObserver.stopWatching();
            primaryObserver = null;
        }
        if(secondaryObserver != null) {
            secondaryObserver.stopWatching();
            secondaryObserver = null;
        }
    }

    public void notifyScanDone() {
    }
}
