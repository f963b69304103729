/*
 * Picks a platform decoder name for a MIME type by walking MediaCodecList. Encoders, and decoders
 * that do not list the type, are skipped, and the first remaining decoder is returned. For
 * video/avc the decoder must also pass a hardware test and a profile/level capability check. The
 * hardware test classifies names using the OMX prefix, the soft-codec prefix list and a hardware
 * whitelist, which are static arrays read by both helpers.
 */
package com.gartalia.player.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

@SuppressLint("NewApi")
public class TDMediaCodecInfo {
    private final static String TAG = TDMediaCodecInfo.class.getSimpleName();
    private final static String OMX = "";
    /**
     * Lowercase prefixes matched against the lowercased codec name to mark software
     * implementations.
     */
    private static String[] SOFTCODEC_PREFIX = { OMX, "omx.google.","omx.ffmpeg.",
        "omx.k3.ffmpeg.","omx.avcodec.","omx.avcodec.", "omx.ittiam."};

    /**
     * Names that count as hardware even when they match a soft prefix; compared ignoring case.
     */
    private static String[] HARDCODEC_WHITELIST = new String[]{
        "OMX.Nvidia.h264.decode", OMX,
        "OMX.Intel.VideoDecoder.AVC", "OMX.qcom.video.decoder.avc",
        "OMX.SEC.AVC.Decoder",
        "OMX.TI.DUCATI1.VIDEO.DECODER",
        OMX, "OMX.rk.video_decoder.avc", OMX, OMX,
        "OMX.hantro.81x0.video.decoder",
        "OMX.Exynos.avc.dec"
    };

    // Only called for "video/avc"
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isHardWareCodecSupported(MediaCodecInfo codecInfo, String mimeType, int profile, int level) {
        // A decoder that fails the hardware test returns false without its capabilities being
        // read.
        boolean isHardDecode = isHardWareCodec(codecInfo);
        boolean isHardCodecSupported = false;
        Log.i(TAG, "isHardWareCodecSupported We need mimeType : " + mimeType + " profile : " + profile + " level : " + level + " isHardDecode = " + isHardDecode);
        if(isHardDecode) {
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
            MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
            for(MediaCodecInfo.CodecProfileLevel pl : profileLevels){
                Log.i(TAG, "isHardWareCodecSupported profile : " + pl.profile + " level : " + pl.level);
                // A match needs the exact profile and a level at least the requested one; for
                // example, a request for profile 8 level 512 accepts a capability of 8 with level
                // 2048 but not 8 with level 256.
                if(pl.profile == profile && pl.level >= level) {
                    isHardCodecSupported = true;
                    break;
                }
            }
        } 
        return isHardCodecSupported;
    }
    
    
    public static String getHardCodecName(String mimeType, int profile, int level) {
        String codecName = null;
        // video/mp4v-es never gets a decoder name, so the caller receives null.
        if(mimeType.equals("video/mp4v-es")) {
            return codecName;
        }

        int codecCount = MediaCodecList.getCodecCount();
        for(int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(codecInfo.isEncoder())
                continue;
            String[] supportTypes = codecInfo.getSupportedTypes();
            if(null == supportTypes) {
                continue;
            }
            Log.i(TAG, "getHardCodecName supportTypes = " + Arrays.toString(supportTypes) + " codecName = " + codecInfo.getName());
            boolean isSupport = false;
            for(String supportType : supportTypes) {
                // The comparison ignores case.
                if(supportType.equalsIgnoreCase(mimeType)) {
                    isSupport = true;
                    break;
                }
            }
            
            if(isSupport) {
                // Types other than video/avc accept the first decoder that lists them, with no
                // hardware or level check.
                boolean flag = true;
                if(mimeType.equals("video/avc"))
                    flag = isHardWareCodecSupported(codecInfo, mimeType, profile, level);
                
                if(flag){
                    Log.i(TAG, "The Hard codec name : " + codecInfo.getName());
                    return codecInfo.getName();
                }
            }
        }
        
        // Null when no decoder qualified.
        return codecName;
    }
    
    private static boolean isHardWareCodec(MediaCodecInfo codecInfo) {
        boolean isFind = false;
        String codecNameLower = codecInfo.getName().toLowerCase(Locale.US);
        Log.i(TAG, "The system codec name : " + codecInfo.getName());
        // There are three cases: a name without the OMX prefix is rejected, a soft-prefixed name
        // is accepted only if whitelisted, and any other OMX name counts as hardware on API 18
        // (JELLY_BEAN_MR2) or later.
        if(!codecNameLower.startsWith(OMX)) {
            return false;
        } else if (isSoftCodec(codecNameLower)) {
            for (String name : HARDCODEC_WHITELIST) {
                if (name.equalsIgnoreCase(codecNameLower)) {
                    return true;
                }
            }
            return false;
        } else {
            isFind = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }
        return isFind;
    }

    private static boolean isSoftCodec(String codecNameLower) {
        for (String prefix : SOFTCODEC_PREFIX) {
            if (codecNameLower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
