package org.lucasr.twowayview;

/*
 * Stand-in for twowayview's TwoWayLayoutManager (org.lucasr.twowayview), which is not served:
 * the base of its layout managers on the served RecyclerView, with the orientation the app names.
 */

import android.support.v7.widget.RecyclerView;

public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Only VERTICAL; twowayview also has HORIZONTAL.
     */
    public enum Orientation {
        VERTICAL
    }

    public TwoWayLayoutManager(Orientation orientation) {
    }
}
