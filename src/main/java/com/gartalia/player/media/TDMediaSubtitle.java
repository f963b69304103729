/*
 * Loads subtitles through the same native library as the retriever. loadSubtitle flattens optional
 * request headers into two parallel string arrays and passes them, with the data source, to native
 * code. Native work follows the order of library load, then native_init in the static block, then
 * native_setup in the constructor. Release happens in finalize. SubtitleMetaData only holds a name
 * and a language.
 */
package com.gartalia.player.media;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class TDMediaSubtitle {
    private static final String TAG = TDMediaSubtitle.class.getSimpleName();
    /**
     * Not written by any Java code in this class.
     */
    private int mNativeContext;

    static {
        try {
            System.loadLibrary("tdmedia_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "WARNING: Could not load libtdmedia_jni.so");
        }
        // Runs even when the library failed to load, since that failure is only logged.
        native_init();
    }

    public TDMediaSubtitle(Context context) {
        native_setup(new WeakReference<TDMediaSubtitle>(this), context);
    }

    public void loadSubtitle(String datasource, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG,"The datasource path is : " + datasource);
        String[] keys = null;
        String[] values = null;

        // Null headers send null for both arrays; an empty map sends two zero-length arrays.
        if (headers != null) {
            keys = new String[headers.size()];
            values = new String[headers.size()];

            int i = 0;
            // Keys and values are filled in one pass over entrySet, so keys[i] always pairs with
            // values[i].
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                ++i;
            }
        }
        // Overload resolution picks the private array version because keys and values are String
        // arrays.
        loadSubtitle(datasource, keys, values);
    }

    private void loadSubtitle(String datasource, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _loadSubtitle(datasource, keys, values);
    }

    private native void _loadSubtitle(String datasource, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /*
     * ********************************************************
     * native methods
     */
    private final static native void native_init();
    private final native void native_setup(Object weakThis, Context context);
    private final native void native_finalize();

    public static class SubtitleMetaData {
        private String mSubtitleName;
        private String mSubtitleLanguage;

        public void setSubtitleName(final String subtitleName) {
            mSubtitleName = subtitleName;
        }

        public String getSubtitleName() {
            return mSubtitleName;
        }

        public void setSubtitleLanguage(final String subtitleLanguage) {
            mSubtitleLanguage = subtitleLanguage;
        }

        public String getSubtitleLanguage() {
            return mSubtitleLanguage;
        }
    }
    
    @Override
    protected void finalize() {
      native_finalize();
    }
}
