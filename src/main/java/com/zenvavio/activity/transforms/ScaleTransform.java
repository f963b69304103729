/*
 * Animates an activity window's decor view: attach captures the view, enter grows it from zero to
 * full scale around the pivot, and exit fades it out and then notifies the listener. attach must
 * run before enter, which uses decorView without a null check; exit clears decorView once the fade
 * ends, so a later enter needs a new attach.
 */
package com.zenvavio.activity.transforms;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleTransform extends Transform {
    
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    View decorView;
    @Override
    public void attach(Activity act) {
        decorView = act.getWindow().getDecorView();
    }

    @Override
    public void enter(Activity activity) {
        // With both pivots at 0, the window grows out from its top-left corner.
        decorView.setPivotX(pivotX);//设置X轴中心点
        decorView.setPivotY(pivotY);//设置Y轴中心点
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(decorView, "scaleX", 0f, 1.0f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(decorView, "scaleY", 0f, 1.0f);
        animatorSet.playTogether(animatorScaleX, animatorScaleY);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(duration);
        // Delays the start by about one frame: 1000/60 is 16 ms in integer math.
        animatorSet.setStartDelay(1000/60);
        animatorSet.start();
    }

    @Override
    public void exit(final TransitionEndListener listener) {
        // With no attached view there is nothing to fade, so the listener is called at once.
        if(null == decorView) {
            listener.onEnd();
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(decorView, "alpha", 1.0f, 0f);
        animatorSet.playTogether(animatorAlpha);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The fade takes half the enter time, 250 ms with the default 500.
        animatorSet.setDuration(duration/2);
        animatorSet.addListener(new AnimationEndAction(){
            @Override
            public void onFinished() {
                listener.onEnd();
                decorView = null;
            }
        });
        animatorSet.start();
    }

    /**
     * Sends both end and cancel to onFinished, so the exit listener runs once the fade stops
     * either way.
     */
    abstract class AnimationEndAction implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onFinished();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onFinished();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        public abstract void onFinished();
    }
}
