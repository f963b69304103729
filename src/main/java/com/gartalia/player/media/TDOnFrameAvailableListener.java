/*
 * Forwards each SurfaceTexture frame-ready callback to native code, tagged with the integer handle
 * given at construction; the constructor always replaces the -1 default.
 */
package com.gartalia.player.media;

import android.graphics.SurfaceTexture;

public class TDOnFrameAvailableListener implements
        SurfaceTexture.OnFrameAvailableListener {
    private int mNativeObject = -1;

    TDOnFrameAvailableListener(int object) {
        mNativeObject = object;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        nativeOnFrameAvailable(mNativeObject, surfaceTexture);
    }

    private native void nativeOnFrameAvailable(int object,
            SurfaceTexture texture);
}
