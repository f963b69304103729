package com.gartalia.user.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gartalia.vrlauncher.StoreApplication;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a URL's text in the background; a good answer is kept in the DiskCache. When the network
 * fails or its answer does not parse, the cached copy and then the raw resource are handed over.
 * onLoad runs on the main thread.
 */
public class DataLoader {

    public interface LoadCallback {
        /**
         * Throw JsonSyntaxException to reject the text; the loader then tries the next source.
         */
        void onLoad(String s) throws JsonSyntaxException;
    }

    private static DataLoader instance;

    public static synchronized DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    public void load(final String url, final int rawResId, final LoadCallback callback) {
        final Context context = StoreApplication.appContext;
        // Made here so onLoad always runs on the main thread, whatever thread called load.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three sources are read on this thread before posting, even when the network
                // answer ends up used.
                final String fromNet = fetch(url);
                final String cached = new DiskCache(context).load(url);
                final String raw = readRaw(context, rawResId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Order: the network text, then the cached copy, then the raw resource.
                        // The first one onLoad accepts wins; later ones are not offered.
                        if (deliver(callback, fromNet)) {
                            // Only a network answer the callback accepted is cached, so a fallback
                            // never overwrites the cache.
                            new DiskCache(context).save(fromNet, url);
                        } else if (!deliver(callback, cached)) {
                            deliver(callback, raw);
                        }
                    }
                });
            }
        }, "DataLoader").start();
    }

    private static boolean deliver(LoadCallback callback, String s) {
        // null means that source failed, so the next one is tried.
        if (s == null) {
            return false;
        }
        try {
            callback.onLoad(s);
            return true;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-200 answer counts as a failure, the same as an exception.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readRaw(Context context, int resId) {
        try {
            return read(context.getResources().openRawResource(resId));
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reading stops at end of stream, when read returns -1, or when it returns 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8 in one go, so multi-byte characters split across
            // reads stay whole.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
