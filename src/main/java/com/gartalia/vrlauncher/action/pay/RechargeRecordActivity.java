package com.gartalia.vrlauncher.action.pay;

import android.os.Bundle;

import com.gartalia.vrlauncher.BaseActionBarActivity;

/**
 * The recharge history screen: hosts RechargeRecordFragment.
 */
public class RechargeRecordActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start. After recreation the fragment manager restores the fragment, and
		// adding it again would show two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new RechargeRecordFragment()).commit();
		}
	}
}
