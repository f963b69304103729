package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartalia.common.util.Logger;
import com.gartalia.vrlauncher.view.RefreshHeader;

/**
 * A pull-to-refresh header whose height follows the drag. Its state goes NORMAL, READY once pulled
 * past headerHeight, REFRESHING, then DONE, and reset returns it to NORMAL.
 */
public class ValraDorRefreshHeader extends LinearLayout implements RefreshHeader.RefreshCompleteListener{
	private View headerContent;
	private RefreshHeader refreshView;
	private int state = STATE_NORMAL;
	public int headerHeight;
	String tag = ValraDorRefreshHeader.class.getSimpleName();
	public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;
	public ValraDorRefreshHeader(Context context) {
		super(context);
		initView();
	}
	
	public ValraDorRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		refreshView = new RefreshHeader(getContext(),this);
		headerContent = refreshView.getHeaderView();
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The content starts at height 0, so the header is hidden. The visible height is always
		// this child's layout height.
		addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// headerHeight is both the pull distance that triggers a refresh and the height held while
		// refreshing.
		headerHeight = getMeasuredHeight();
	}
	public void setState(int state) {
        // A repeated state is ignored, so RefreshHeader never receives the same state twice in a
        // row.
        if (state == this.state) return ;
        Logger.logDebug(tag, "setState state = " + state);
        switch(state){
		case STATE_NORMAL:
			refreshView.setRefreshState(RefreshHeader.RefreshState.Normal);
			break;
		// READY shows the same view as NORMAL; it only records that the pull has passed
		// headerHeight.
		case STATE_READY:
			refreshView.setRefreshState(RefreshHeader.RefreshState.Normal);
			break;
        case STATE_REFRESHING:
        	refreshView.setRefreshState(RefreshHeader.RefreshState.Refreshing);
            break;
        case STATE_DONE:
        	refreshView.setRefreshState(RefreshHeader.RefreshState.Done);
            break;
        default:
		}
		this.state = state;
    }
	public int getState() {
        return state;
    }
	/**
	 * Only a refreshing header moves to DONE, 800 ms later. new Handler() needs a Looper on the
	 * calling thread.
	 */
	public void refreshComplete() {
		if(state == STATE_REFRESHING){
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					setState(STATE_DONE);
				}
			}, 800);
		}
	}
	public void setVisibleHeight(int height) {
        // Negative heights clamp to 0.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = height;
        headerContent.setLayoutParams(lp);
    }
	 public int getVisibleHeight() {
	        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
	        return lp.height;
	    }
	 public void onMove(float delta) {
	        // Upward drags on a fully hidden header are ignored.
	        if(getVisibleHeight() > 0 || delta > 0) {
	            setVisibleHeight((int) delta + getVisibleHeight());
	            // While refreshing or done, dragging still resizes the header but leaves the state
	            // alone.
	            if (state <= STATE_READY) { // 未处于刷新状态
	                if (getVisibleHeight() > headerHeight) {    
	                    setState(STATE_READY);
	                } else {
	                    setState(STATE_NORMAL);
	                }
	            }
	        }
	    }
	 /**
	  * Returns true only when this release starts a refresh.
	  */
	 public boolean releaseAction() {
	        boolean isOnRefresh = false;
	        int height = getVisibleHeight();
			
	        if (getVisibleHeight() > headerHeight && state < STATE_REFRESHING) {
	            setState(STATE_REFRESHING);
	            isOnRefresh = true;
	        }
	        int destHeight = 0;
			if(state == STATE_REFRESHING){
				if(height > headerHeight){
					destHeight = headerHeight;
				}
			}
			// A refreshing header settles at headerHeight; every other state collapses to 0.
			destHeight = state == STATE_REFRESHING ? headerHeight : 0;
	        
	        
	        animateHeight(destHeight);
	        return isOnRefresh;
	    }
	
	 /**
	  * The state returns to NORMAL 310 ms later, just after the 300 ms collapse, so the view does
	  * not switch while still visible.
	  */
	 public void reset() {
	        animateHeight(0);
	        new Handler().postDelayed(new Runnable(){
	            @Override            
	            public void run() {
	                setState(STATE_NORMAL);
	            }
	        }, 300+10);
	    }
	 
	/**
	 * Animates from the current height to the target over 300 ms, resizing the content on every
	 * frame.
	 */
	private void animateHeight(int height) {
		ValueAnimator va = ValueAnimator.ofInt(getVisibleHeight(), height);
		va.setDuration(300).start(); 
	    va.addUpdateListener(new AnimatorUpdateListener() {
	    	@Override
	    	public void onAnimationUpdate(ValueAnimator animation) {
	    		int value = (Integer) animation.getAnimatedValue();
	                setVisibleHeight(value);
	    	}
		});
	    va.start();
	}
	/**
	 * Called through the listener passed to RefreshHeader in initView.
	 */
	@Override
	public void onRefreshComplete() {
		reset();
	}
}
