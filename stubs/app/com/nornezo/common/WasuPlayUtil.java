/*
 * Stand-in for the HuaShu (Wasu) play-URL resolver com.nornezo.common.WasuPlayUtil (the vendor's
 * library and CDN are not available here). It asks the stand-in server which file plays a HuaShu
 * video: GET http://api.example/cdn/huashu/{vid}?cid=&name=&playUrl= answers the GSLB "besturl"
 * JSON, and that URL is returned. It blocks; the callers run it off the main thread.
 */
package com.nornezo.common;

import android.content.Context;
import android.net.Uri;

import com.gartalia.vrlauncher.geturls.GLSBUrlsGson;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WasuPlayUtil {
    private static final String RESOLVE_URL = "http://api.example/cdn/huashu/";
    private static WasuPlayUtil sInstance;

    private WasuPlayUtil() {
    }

    public static synchronized WasuPlayUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WasuPlayUtil();
        }
        return sInstance;
    }

    /** The real play URL of the video, or null when it cannot be resolved. */
    public String getRealPlayUrl(String cid, String vid, String name, String playUrl) {
        String url = RESOLVE_URL + Uri.encode(vid) + "?cid=" + Uri.encode(cid) + "&name="
                + Uri.encode(name) + "&playUrl=" + Uri.encode(playUrl);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            GLSBUrlsGson answer = new Gson().fromJson(in, GLSBUrlsGson.class);
            in.close();
            return answer == null ? null : answer.besturl;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
