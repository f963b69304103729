package com.gartalia.vrlauncher.manager;

import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;

public class HttpRequestManager {

    private com.loopj.android.http.AsyncHttpClient httpClient;
    private ObjectCache cache;

    private Set<String> pendingUrls = new HashSet<String>();

    public HttpRequestManager() {
        httpClient = new com.loopj.android.http.AsyncHttpClient();
        cache = ObjectCache.getInstance();
    }

    public void setSslSocketFactory(SSLSocketFactory sf) {
        httpClient.setSSLSocketFactory(sf);
    }

    public void load(String url, UrlParamsBuilder.RequestCallback callback, boolean useCache) {
        Handler h = callback.getHandler();
        h.post(this.new RequestTask(url, callback, useCache));
    }

    public void postJson(String url, String json, UrlParamsBuilder.RequestCallback mRequestCallback) {
        Handler h = mRequestCallback.getHandler();
        h.post(this.new JsonPostTask(url, mRequestCallback, json));
    }

    public void markPending(String url) {
        pendingUrls.add(url);
    }

    private class RequestTask implements Runnable {

        protected boolean useCache = true;
        protected String url;
        protected UrlParamsBuilder.RequestCallback callback;

        public RequestTask(String url, UrlParamsBuilder.RequestCallback callback, boolean useCache) {
            this.url = url;
            this.callback = callback;
            this.useCache = useCache;
        }

        @Override
        public void run() {
            Object cacheObj = null;
            UrlParamsBuilder.CacheInfo cacheInfo = callback.getCacheInfo();
            if (cacheInfo.key != null) {
                // fetch from cache
                cacheObj = cache.get(cacheInfo.key, cacheInfo.type, cacheInfo.config);
                if (cacheObj != null) {
                    callback.onCacheLoaded(cacheObj);
                }
            }
            if (cacheObj == null || !pendingUrls.contains(cacheInfo.key)
                    || (cacheInfo.policy != UrlParamsBuilder.CachePolicy.Stop && cacheInfo.policy != UrlParamsBuilder.CachePolicy.StopButRefresh)) {
                deliver();
            }
        }

        protected void deliver() {
            if (useCache) {
                httpClient.get(url, callback);
            } else {
                String text = LocalDataReader.read(callback.getLocalPath());
                int status_code = (text == null) ? 404 : 200;
                callback.onResult(status_code, null, text);
            }
        }
    }

    private class JsonPostTask extends RequestTask {

        protected String body;

        public JsonPostTask(String url, UrlParamsBuilder.RequestCallback callback, String json) {
            super(url, callback, true);
            this.body = json;
        }

        @Override
        protected void deliver() {
            ByteArrayEntity entity = new ByteArrayEntity(body.getBytes());
            httpClient.post(null, url, entity, "application/json", callback);
        }
    }
}
