package com.gartalia.vrlauncher.manager;

import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * The common query parameters every request carries, and the callback through which
 * HttpRequestManager delivers a request's cached copy and its answer.
 */
public class UrlParamsBuilder {

    /** Query fragment (no leading '&') with the platform, app version, model and language. */
    public static String buildParams(boolean isNeedMac) {
        StringBuilder sb = new StringBuilder();
        sb.append("platform=").append(encode(StorageUtil.getPlatformId()));
        sb.append("&version=").append(encode(StorageUtil.getAppVersion()));
        sb.append("&model=").append(encode(Build.MODEL));
        sb.append("&language=").append(encode(Locale.getDefault().getLanguage()));
        if (isNeedMac && StoreApplication.appContext != null) {
            sb.append("&mac=").append(encode(Settings.Secure.getString(
                    StoreApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
        }
        return sb.toString();
    }

    /** buildParams and, when signed in, the user's token (servers answer per user: purchases, sign-in state). */
    public static String buildCommonParams(boolean isNeedMac) {
        String token = StorageUtil.getString("rtm");
        return buildParams(isNeedMac) + (token.isEmpty() ? "" : "&token=" + encode(token));
    }

    public static String getUrlSuffix(boolean isNeedMac) {
        return buildParams(isNeedMac);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Stop: a cached copy ends a pending request; Continue: the network is asked as well. */
    public enum CachePolicy {
        Stop, StopButRefresh, Continue
    }

    public static class CacheInfo {
        public Object key;
        public Class<?> type;
        public ObjectCache.CacheConfig config;
        public CachePolicy policy = CachePolicy.Continue;
    }

    /**
     * A text response handler: the answer (on failure the HTTP status, or the ErrorCodeUtil code
     * when nothing came back, and a null body) arrives
     * in onResult, on the thread that made the callback when it has a looper.
     */
    public static abstract class RequestCallback extends TextHttpResponseHandler {
        private final CacheInfo cacheInfo = new CacheInfo();

        /** The thread the request is started on (cache look-up included). */
        public Handler getHandler() {
            return BaseManager.handler;
        }

        public CacheInfo getCacheInfo() {
            return cacheInfo;
        }

        public void onCacheLoaded(Object cached) {
        }

        /** The file answering instead of the network when the request is loaded offline. */
        public String getLocalPath() {
            return null;
        }

        public abstract void onResult(int status, Header[] headers, String body);

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            onResult(statusCode, headers, responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onResult(statusCode != 0 ? statusCode : ErrorCodeUtil.getErrorCode(throwable), headers, null);
        }
    }
}
