package com.gartalia.vrlauncher;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the store's fragments: keeps the host activity as {@link #context}, passes the show/hide
 * of pager pages on and lets a fragment consume the back key.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set when the fragment is attached. */
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /** @return true when the fragment consumed the back key. */
    public boolean onBackPressed() {
        // By default the key is not consumed, so the activity handles it.
        return false;
    }

    /** The fragment became the visible page. */
    public void onShow() {
        // onShow and onHide only forward to the hooks below, so subclasses override onPageShow or
        // onPageHide.
        onPageShow();
    }

    /** The fragment is no longer the visible page. */
    public void onHide() {
        onPageHide();
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    /** Detaches a kept root view from its old parent so that onCreateView can return it again. */
    protected View reuseRootView(View root) {
        // A view kept across onCreateView calls still has its old parent, and adding it again
        // would throw, so it is detached first.
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }
}
