package com.gartalia.vrlauncher.action.pay.paypassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.view.gridpasswordview.GridPasswordView;
import com.valrador.vrstore.R;

/**
 * Changes the payment password: the current one must be entered and match first, then
 * SetPasswordView takes the new one.
 */
public class ChangePayPasswordActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		final View oldLayout = findViewById(R.id.old_password_layout);
		final GridPasswordView oldPasswordView = (GridPasswordView) findViewById(R.id.old_password_gpv);
		final SetPasswordView setPasswordView = (SetPasswordView) findViewById(R.id.set_password_view);
		// Once the new password is set, the caller gets RESULT_OK and this screen closes.
		setPasswordView.setOnPasswordSetListener(new SetPasswordView.OnPasswordSetListener() {
			@Override
			public void onPasswordSet() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		oldPasswordView.setPasswordListener(new GridPasswordView.PasswordInputListener() {
			@Override
			public void onComplete(String psw) {
				// The new-password view appears only after a match. A wrong entry is cleared for
				// another try, with no limit on attempts here.
				if (PayPasswordHelper.checkPayPassword(psw)) {
					oldLayout.setVisibility(View.GONE);
					setPasswordView.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(ChangePayPasswordActivity.this, R.string.old_pay_password_wrong, Toast.LENGTH_SHORT).show();
					oldPasswordView.clearPassword();
				}
			}

			// Nothing happens until every digit is entered.
			@Override
			public void onChanged(String psw) {
			}
		});
		// Focuses the old-password grid so typing can begin at once.
		oldPasswordView.requestInputFocus();
	}
}
