/*
 * Entry point for choosing a decoder: returns null below API 16 (JELLY_BEAN) or for a null or
 * empty MIME type, and otherwise delegates to TDMediaCodecInfo.getHardCodecName.
 */
package com.gartalia.player.media;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

public class TDMediaCodecSelector {
    private final static String TAG = TDMediaCodecSelector.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String OnMediaCodecSelect(String mimeType, int profile, int level) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return null;
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        return TDMediaCodecInfo.getHardCodecName(mimeType, profile, level);
    }
}
