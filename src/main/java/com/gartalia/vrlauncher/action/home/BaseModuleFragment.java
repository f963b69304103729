/*
 * Base for fragments that load one CMS module by key and report the result to registered
 * listeners. load hands the key and this fragment's handler to the message dispatcher, and the
 * handler's MSG_CMS_MODULE case records the status, stores the module on success, marks the
 * fragment loaded and notifies listeners. The handler is created without an explicit looper, so it
 * uses the looper of the thread that builds the fragment. Listener registration and notification
 * are both posted to that handler, so they run in the order they were posted.
 */
package com.gartalia.vrlauncher.action.home;

import android.os.Handler;
import android.os.Message;

import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.CmsModuleInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModuleFragment extends BaseFragment {
    protected CmsModuleInfo moduleInfo;
    protected int loadStatus = 0;
    private List<OnModuleLoadedListener> listeners = new ArrayList<>();
    protected boolean loaded = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageDispatcher.MSG_CMS_MODULE:
                    // On a nonzero status, moduleInfo keeps whatever an earlier successful load
                    // stored.
                    loadStatus = msg.arg1;
                    loaded = true;
                    // status 0 means the module data arrived
                    if (loadStatus == 0) {
                        moduleInfo = (CmsModuleInfo) msg.obj;
                    }
                    notifyListeners();
                    break;
                default:
                    break;
            }
        }
    };

    public void load() {
        MessageDispatcher.getInstance().requestModule(getModuleKey(), handler);
    }

    protected void notifyListeners() {
        // Posting puts the callbacks after the current message, so each listener sees the status
        // and module as they stand when the runnable runs.
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (OnModuleLoadedListener listener : listeners) {
                    listener.onModuleLoaded(loadStatus, moduleInfo);
                }
            }
        });
    }

    protected abstract String getModuleKey();

    /**
     * A listener added after a load has finished gets the stored result at once. Adding the same
     * listener again replays the result but does not register it twice.
     */
    public void addListener(final OnModuleLoadedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    listener.onModuleLoaded(loadStatus, moduleInfo);
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });
    }

    public interface OnModuleLoadedListener {
        void onModuleLoaded(int loadStatus, CmsModuleInfo moduleInfo);
    }
}
