package com.gartalia.vrlauncher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** The launcher screen: the 2D store's tabs in MainTabView. */
public class HomeActivity extends AppCompatActivity {

	private MainTabView mainTabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved state is passed in so the tab view can restore itself.
		mainTabView = new MainTabView(this, savedInstanceState);
		setContentView(mainTabView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mainTabView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		// The tabs get the back key first. Only when they do not consume it does the activity
		// close.
		if (!mainTabView.handleBackPressed()) {
			super.onBackPressed();
		}
	}
}
