package com.gartalia.vrlauncher.manager;

import android.os.Handler;
import android.os.Message;

import com.gartalia.vrlauncher.model.AppPageInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.GalleryRecommendList;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.SearchRecommendList;
import com.gartalia.vrlauncher.model.VOSearch;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;

/**
 * Sends the catalogue requests and answers each with a Handler message: what = the request's
 * code, arg1 = 0 on success (else the HTTP status, or an ErrorCodeUtil code), obj = the parsed
 * model (null on failure), arg2 = 1 when the answer is the cached copy sent before the network's.
 * A request without its own Handler answers every handler added with addHandler.
 */
public class MessageDispatcher {

    public static final int MSG_CMS_MODULE = 101;
    public static final int MSG_HOT_WORDS = 106;
    public static final int MSG_SEARCH = 107;
    public static final int MSG_APP_LIST = 113;
    public static final int MSG_PHOTO_CATALOG = 124;
    public static final int MSG_PHOTO_INFO = 125;

    public static final String API = "http://api.example/api/v1/";

    private static MessageDispatcher instance;

    private final HttpRequestManager http = new HttpRequestManager();
    /**
     * Copy-on-write, so send can iterate while handlers are added or removed.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final Gson gson = new Gson();

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** The CMS module of this key (quanjing, quanjing_recoment, gallery, game, gamesort, movie). */
    public void requestModule(String key, Handler handler) {
        request(API + "cms/modules/" + key, CmsModuleInfo.class, MSG_CMS_MODULE, true, handler);
    }

    public void requestCmsModule(String key, Handler handler) {
        requestModule(key, handler);
    }

    /** A page of apps of a type (GAME, APP); loading: a cached copy may answer first. */
    public void requestAppList(boolean loading, String type, int start, int rows, Handler handler) {
        request(API + "apps?type=" + type + "&start=" + start + "&rows=" + rows, AppPageInfo.class,
                MSG_APP_LIST, loading, handler);
    }

    /** A photo catalogue page; url is the catalogue's link with start and rows. */
    public void getPhotoCatalogData(String url, Handler handler) {
        request(url, GalleryRecommendList.class, MSG_PHOTO_CATALOG, false, handler);
    }

    public void queryPhotoInfo(boolean useCache, String photoId, Handler handler) {
        request(API + "photos/" + photoId, PhotoItemInfo.class, MSG_PHOTO_INFO, useCache, handler);
    }

    /** Hot search words, to every added handler. */
    public void requestHotWords() {
        request(API + "search/hotwords", SearchRecommendList.class, MSG_HOT_WORDS, true, null);
    }

    /** Items matching the word, as VOSearch, to every added handler. */
    public void requestSearch(String word) {
        String q;
        try {
            q = URLEncoder.encode(word, "UTF-8");
        } catch (Exception e) {
            q = word;
        }
        request(API + "search?keyword=" + q, VOSearch.class, MSG_SEARCH, false, null);
    }

    /**
     * GETs url (with the common parameters) and answers target (null: the added handlers) with
     * message what and the body parsed as type; with useCache the last answer is kept and sent
     * first.
     */
    public void request(String url, final Class<?> type, final int what, final boolean useCache, final Handler target) {
        final String key = url;
        // Example: "apps?type=GAME" gets "&" before the common parameters, and "photos/5" gets
        // "?". The cache key is the URL without them, so the key does not change with those
        // parameters.
        String fullUrl = url + (url.contains("?") ? "&" : "?") + UrlParamsBuilder.buildCommonParams(false);
        UrlParamsBuilder.RequestCallback callback = new UrlParamsBuilder.RequestCallback() {
            // Set once the cached copy has gone out; a later network failure is then not reported,
            // so receivers keep the cached data.
            private boolean cacheSent;

            @Override
            public void onCacheLoaded(Object cached) {
                cacheSent = true;
                send(target, what, 0, 1, cached);
            }

            @Override
            public void onResult(int status, Header[] headers, String body) {
                Object obj = null;
                // Any status other than 200 becomes the error code; 0 means success.
                int code = status == 200 ? 0 : status;
                if (code == 0) {
                    try {
                        obj = gson.fromJson(body, type);
                    } catch (RuntimeException e) {
                        obj = null;
                    }
                    // Gson returns null for an empty body, so that also counts as a parse failure.
                    if (obj == null) {
                        code = ErrorCodeUtil.PARSE_ERROR;
                    }
                }
                if (code == 0) {
                    // Only successful parses are cached, under the URL without the common
                    // parameters.
                    if (useCache) {
                        ObjectCache.getInstance().put(key, obj, ObjectCache.CacheConfig.DEFAULT);
                    }
                    send(target, what, 0, 0, obj);
                } else if (!cacheSent) {
                    send(target, what, code, 0, null);
                }
            }
        };
        // With cache info set, a cached copy can answer first through onCacheLoaded, before the
        // network result.
        if (useCache) {
            UrlParamsBuilder.CacheInfo info = callback.getCacheInfo();
            info.key = key;
            info.type = type;
            info.config = ObjectCache.CacheConfig.DEFAULT;
        }
        http.load(fullUrl, callback, true);
    }

    private void send(Handler target, int what, int status, int fromCache, Object obj) {
        if (target != null) {
            target.obtainMessage(what, status, fromCache, obj).sendToTarget();
        } else {
            // Each handler gets its own Message, because a Message can be sent only once.
            for (Handler h : handlers) {
                h.obtainMessage(what, status, fromCache, obj).sendToTarget();
            }
        }
    }
}
