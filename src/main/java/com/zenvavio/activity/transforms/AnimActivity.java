package com.zenvavio.activity.transforms;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that enters and exits through the shared {@link TransformManager} animation.
 */
public class AnimActivity extends AppCompatActivity {

    private boolean exiting = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs in onPostCreate, so the content view set in onCreate already exists when the
        // enter animation starts.
        TransformManager.attach(this);
        TransformManager.enter(this);
    }

    /** Plays the exit animation first; the activity finishes when it ends. */
    @Override
    public void finish() {
        // Repeated finish() calls during the exit animation are ignored, so the animation plays
        // only once.
        if (exiting) {
            return;
        }
        exiting = true;
        TransformManager.exit(new Transform.TransitionEndListener() {
            @Override
            public void onEnd() {
                // The activity really finishes only here, from the end callback.
                AnimActivity.super.finish();
            }
        });
    }
}
