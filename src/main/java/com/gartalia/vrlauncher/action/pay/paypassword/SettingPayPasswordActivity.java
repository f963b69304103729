package com.gartalia.vrlauncher.action.pay.paypassword;

import android.os.Bundle;

import com.gartalia.vrlauncher.BaseActionBarActivity;

/**
 * Sets the first payment password: SetPasswordView asks for it twice and finishes this screen
 * with RESULT_OK once it is saved.
 */
public class SettingPayPasswordActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SetPasswordView alone is the screen, built in code; no listener is attached here.
		setContentView(new SetPasswordView(this));
	}
}
