/*
 * Runs cache-then-network HTTP requests: load and postJson wrap a request in a Runnable and post
 * it to the handler the callback supplies, so the cache lookup and the request start on that
 * handler's thread. RequestTask first offers any cached object from the shared ObjectCache, then
 * calls deliver unless the cache rules say to stop. JsonPostTask only replaces deliver with a JSON
 * POST. markPending fills the set that run consults.
 */
package com.gartalia.vrlauncher.manager;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;

public class HttpRequestManager {

    private AsyncHttpClient httpClient;
    private ObjectCache cache;

    private Set<String> pendingUrls = new HashSet<String>();

    public HttpRequestManager() {
        httpClient = new AsyncHttpClient();
        cache = ObjectCache.getInstance();
    }

    public void setSslSocketFactory(SSLSocketFactory sf) {
        httpClient.setSSLSocketFactory(sf);
    }

    public void load(String url, UrlParamsBuilder.RequestCallback callback, boolean online) {
        Handler h = callback.getHandler();
        h.post(new RequestTask(url, callback, online));
    }

    public void postJson(String url, String json, UrlParamsBuilder.RequestCallback callback) {
        Handler h = callback.getHandler();
        h.post(new JsonPostTask(url, callback, json));
    }

    public void markPending(String url) {
        pendingUrls.add(url);
    }

    private class RequestTask implements Runnable {

        protected boolean online = true;
        protected String url;
        protected UrlParamsBuilder.RequestCallback callback;

        public RequestTask(String url, UrlParamsBuilder.RequestCallback callback, boolean online) {
            this.url = url;
            this.callback = callback;
            this.online = online;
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
            // The network step is skipped only when all three hold: a cached object was found, its
            // cache key was passed to markPending, and the policy is Stop or StopButRefresh. A
            // cache miss, for example, always goes on to deliver.
            if (cacheObj == null || !pendingUrls.contains(cacheInfo.key)
                    || (cacheInfo.policy != UrlParamsBuilder.CachePolicy.Stop && cacheInfo.policy != UrlParamsBuilder.CachePolicy.StopButRefresh)) {
                deliver();
            }
        }

        protected void deliver() {
            if (online) {
                httpClient.get(url, callback);
            } else {
                String text = LocalDataReader.read(callback.getLocalPath());
                // Offline mode reads a local file instead of the network; a null result is
                // reported as 404 and any text as 200, both with no headers.
                int statusCode = (text == null) ? 404 : 200;
                callback.onResult(statusCode, null, text);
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
            // getBytes uses the platform default charset; the null first argument passes no
            // Context to the client.
            ByteArrayEntity entity = new ByteArrayEntity(body.getBytes());
            httpClient.post(null, url, entity, "application/json", callback);
        }
    }
}
