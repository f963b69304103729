/*
 * Names three gallery kinds and carries one between screens as its ordinal, keyed by the enum's
 * class name, in an Intent or a Bundle.
 */
package com.gartalia.vrlauncher.action.gallery;

import android.content.Intent;
import android.os.Bundle;

public enum GalleryType {
    GALLERY_TYPE_RECOMMEND,
    GALLERY_TYPE_CATGORY,
    GALLERY_TYPE_360;

    public static final String EXTRA_TYPE = GalleryType.class.getName();
    public void putInto(Intent intent){
        intent.putExtra(EXTRA_TYPE, ordinal());
    }

    public static GalleryType fromIntent(Intent intent){
        if(!intent.hasExtra(EXTRA_TYPE)) throw new IllegalStateException();
        // The stored int is mapped back through values(), so reordering the constants changes what
        // earlier ordinals mean.
        return values()[intent.getIntExtra(EXTRA_TYPE, -1)];
    }

    public static GalleryType fromBundle(Bundle bundle){
        // A missing key yields -1, which lies outside values() and throws
        // ArrayIndexOutOfBoundsException.
        return values()[bundle.getInt(EXTRA_TYPE, -1)];
    }
}
