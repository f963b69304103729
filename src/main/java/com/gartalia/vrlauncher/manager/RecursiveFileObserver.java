/*
 * Watches a directory tree by creating one FileObserver per directory, since a plain FileObserver
 * covers a single directory. Each child forwards its events to the outer onEvent with the path
 * joined to its own directory. The outer onEvent queues a LocalVideoManager rescan when a video
 * file is deleted or finishes writing, and rebuilds the whole watcher tree when a subdirectory is
 * created.
 */
package com.gartalia.vrlauncher.manager;

import android.os.FileObserver;
import android.text.TextUtils;

import com.gartalia.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {

    private static final String TAG = RecursiveFileObserver.class.getSimpleName();
    private String rootPath;
    private int eventMask;
    /**
     * Events requested from every directory; onEvent acts only on DELETE, CLOSE_WRITE and
     * directory CREATE, and the rest arrive but are ignored.
     */
    public static int defaultEventMask = FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.CREATE
            | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVED_TO | FileObserver.MOVED_FROM
            | FileObserver.MOVE_SELF;

    /**
     * Null means not watching; startWatching builds the list only from that state.
     */
    private List<DirectoryObserver> watchers;

    class DirectoryObserver extends FileObserver {

        String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);

            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {

            String newPath = this.path;
            // An empty path means the event concerns the watched directory itself, so the
            // directory path is passed on alone.
            if (!TextUtils.isEmpty(path))
                newPath = this.path + "/" + path;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }
    }

    @Override
    public void startWatching() {
        // A second call while watching does nothing; stopWatching must run first.
        if (watchers == null) {
            watchers = new ArrayList<RecursiveFileObserver.DirectoryObserver>();
            // Iterative depth-first walk: for root /a holding b and c, the watchers are made for
            // /a, then /a/c and its subtree, then /a/b.
            Stack<String> stack = new Stack<String>();

            stack.push(rootPath);
            while (!stack.isEmpty()) {
                String path = stack.pop();
                watchers.add(new DirectoryObserver(path, eventMask));

                final File fobj = new File(path);
                final File[] files = fobj.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
                            stack.push(f.getPath());
                        }
                    }
                }
            }
            // All watchers start only after the whole tree is listed.
            for (int i = 0; i < watchers.size(); i++) {
                watchers.get(i).startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        if (watchers != null) {
            for (int i = 0; i < watchers.size(); i++) {
                watchers.get(i).stopWatching();
            }
            watchers.clear();
            // Resetting to null lets the next startWatching rebuild the tree.
            watchers = null;
        }
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.DELETE:
                // Deletes of non-video files cause no rescan.
                if (!hasVideoExtension(path)) {
                    return;
                }
                Logger.logDebug(TAG, "FileObserver.DELETE");
                LocalVideoManager.getInstance().scanVideosAsync(0);
                break;
            case FileObserver.CLOSE_WRITE:
                // A finished write of an ".rmf" file is ignored, although deleting one still
                // queues a rescan.
                if (!hasVideoExtension(path) || (path != null && path.endsWith(".rmf"))) {
                    return;
                }
                Logger.logDebug(TAG, "FileObserver.CLOSE_WRITE");
                LocalVideoManager.getInstance().scanVideosAsync(0);
                break;
            case 0x40000000 | FileObserver.CREATE:
                // A subdirectory was created: rebuild the watcher tree
                stopWatching();
                startWatching();
                break;
        }
    }

    /**
     * Same lower-cased suffix test the scan filter uses, against LocalVideoManager's extension
     * list.
     */
    private boolean hasVideoExtension(String path) {
        boolean result = false;
        for (String extension : LocalVideoManager.VIDEO_EXTENSIONS) {
            if (path.toLowerCase(Locale.US).endsWith(extension)) {
                result = true;
                break;
            }
        }
        return result;
    }

    protected RecursiveFileObserver() {
        super((File) null);
    }

    /**
     * Root and mask are kept for startWatching, which builds the per-directory watchers from them.
     */
    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        rootPath = path;
        eventMask = mask;
    }
}
