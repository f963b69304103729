package com.gartalia.vrlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The 2D screens' way into VR mode: hands its extras (action_type, position, from, the start
 * params) to MainActivity through the static MainActivity.mExtras, brings MainActivity forward in
 * its own task and finishes at once, showing nothing.
 */
public class UnityBridgeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The bundle is copied, so MainActivity keeps the extras after this activity is gone. With
		// no extras it gets an empty bundle rather than null.
		MainActivity.mExtras = extras != null ? new Bundle(extras) : new Bundle();
		int type = MainActivity.mExtras.getInt(MainActivity.INTENT_PAR_TYPE,
				MainActivity.LAUNCHER_ACTION_COMMON);
		if (type == MainActivity.LAUNCHER_ACTION_RESUMETHIS) {
			// type 4 would make a running MainActivity skip the hand-over
			type = MainActivity.LAUNCHER_ACTION_COMMON;
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.INTENT_PAR_TYPE, type);
		// With SINGLE_TOP, a MainActivity already on top gets this intent instead of a new
		// instance starting.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		// No transition after finish, so the hop through this screen is not seen.
		overridePendingTransition(0, 0);
	}
}
