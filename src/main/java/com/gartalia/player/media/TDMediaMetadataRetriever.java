/*
 * Java front for a native metadata reader. Each public method passes a file path straight to a
 * native call, which returns a thumbnail, a video model number or a metadata map. Native setup
 * runs once per class in the static block and once per instance in the constructor. Native state
 * is released only from finalize, and no explicit release method exists.
 */
package com.gartalia.player.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TDMediaMetadataRetriever {
    public static final String MEDIA_DURATION = "DURATION";
    public static final String VIDEO_WIDTH = "WIDTH";
    public static final String VIDEO_HEIGHT = "HEIGHT";

    private final static String TAG = TDMediaMetadataRetriever.class
            .getSimpleName();
    /**
     * Not written by any Java code in this class.
     */
    private int mNativeContext;
    static {
        try {
            // A load failure is only logged; native_init still runs afterwards.
            System.loadLibrary("tdmedia_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "WARNING: Could not load libtdmedia_jni.so");
        }
        native_init();
    }

    public TDMediaMetadataRetriever(Context context) {
        // Passes a WeakReference to this object rather than the object itself, so holding it does
        // not keep the retriever alive.
        native_setup(new WeakReference<TDMediaMetadataRetriever>(this), context);
    }

    public Bitmap getThunmnail(String videopath, float timeMs, int width, int height) {
        return _getThumbnail(videopath, timeMs, width, height);
    }

    public int getVideoModel(String videopath) {
        return _getVideoModel(videopath);
    }

    public Map<String, Object> getMetadata(String videopath) {
        return _getMetadata(videopath);
    }

    @Override
    protected void finalize() {
      native_finalize();
    }


    /**
     * ***********************************************************
     * native methods
     */
    private final native static void native_init();
    private final native void native_setup(Object weakThis, Context context);
    private final native void native_finalize();
    private native Bitmap _getThumbnail(String videopath, float timeMs, int width, int height);

    private native int _getVideoModel(String videopath);
    private native Map<String, Object> _getMetadata(String videopath);
}
