package com.gartalia.vrlauncher.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartalia.vrlauncher.model.CmsModuleInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the data of a screen for its listeners, from the cache first and then the network; each
 * answer reaches onLoaded on the main thread. A listener returning false is dropped.
 */
public class LoadManager {

    public enum LoadType {
        LoadHomeData("quanjing_recoment");

        final String moduleKey;

        LoadType(String moduleKey) {
            this.moduleKey = moduleKey;
        }
    }

    public interface OnLoadListener {
        /** type: the status, 0 on success; data: the loaded model, or null on failure. */
        boolean onLoaded(int type, boolean fromCache, Object data);
    }

    private static LoadManager instance;

    /**
     * An EnumMap keyed by screen type; each list holds that type's listeners in registration
     * order.
     */
    private final Map<LoadType, List<OnLoadListener>> listeners = new EnumMap<LoadType, List<OnLoadListener>>(LoadType.class);

    public static synchronized LoadManager getInstance() {
        if (instance == null) {
            instance = new LoadManager();
        }
        return instance;
    }

    public void request(LoadType type, OnLoadListener listener) {
        List<OnLoadListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<OnLoadListener>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        // Every request loads again, cache first, even for a listener already registered, and
        // every listener of the type hears the answer.
        load(type, true);
    }

    /** Asks the network again for every type that has listeners. */
    public void reload() {
        for (LoadType type : listeners.keySet()) {
            // Network only, so no cached copy is sent.
            load(type, false);
        }
    }

    private void load(final LoadType type, boolean useCache) {
        // A new main-looper Handler per load, so answers reach listeners on the main thread
        // whatever thread called load.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                List<OnLoadListener> list = listeners.get(type);
                // Iterating a copy lets listeners be removed during the loop.
                for (OnLoadListener l : new ArrayList<OnLoadListener>(list)) {
                    if (!l.onLoaded(msg.arg1, msg.arg2 == 1, msg.obj)) {
                        list.remove(l);
                    }
                }
            }
        };
        MessageDispatcher.getInstance().request(MessageDispatcher.API + "cms/modules/" + type.moduleKey,
                CmsModuleInfo.class, MessageDispatcher.MSG_CMS_MODULE, useCache, handler);
    }
}
