package com.gartalia.vrlauncher.action.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.MainActivity;
import com.valrador.vrstore.R;

/**
 * Signs a user in with a mobile number and password through UserManager, and opens
 * RegisterActivity, signing in with the account it returns. Opened with the extra isFromUnity, it
 * brings VR mode (MainActivity) back to the front when done.
 */
public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {
	public static final String EXTRA_FROM_UNITY = "isFromUnity";

	private EditText mAccount;
	private EditText mPassword;
	private TextView mError;
	private View mLoginButton;
	private boolean isFromUnity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		isFromUnity = getIntent().getBooleanExtra(EXTRA_FROM_UNITY, false);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPassword = (EditText) findViewById(R.id.login_password);
		mError = (TextView) findViewById(R.id.login_error);
		mLoginButton = findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		UserManager.getInstance().addLoginStateListener(mStateListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserManager.getInstance().removeLoginStateListener(mStateListener);
	}

	private final UserManager.LoginStateListener mStateListener = new UserManager.LoginStateListener() {
		@Override
		public void onChange(UserManager.LoginState cur, UserManager.LoginState state, Object obj) {
			// LOGINED closes the screen whoever started the sign-in, including the sign-in after
			// registration.
			if (state == UserManager.LoginState.LOGINED) {
				done();
			} else if (state == UserManager.LoginState.COMMON) {
				mLoginButton.setEnabled(true);
				if (obj instanceof Integer) {
					mError.setText(getString(R.string.login_fail, (Integer) obj));
					mError.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			// The account is trimmed but the password is taken as typed, so spaces in it count.
			login(mAccount.getText().toString().trim(), mPassword.getText().toString());
		} else if (v.getId() == R.id.login_register) {
			startActivityForResult(new Intent(this, RegisterActivity.class), RegisterActivity.REG_REQUEST_CODE);
		}
	}

	private void login(String account, String password) {
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			mError.setText(R.string.login_input_empty);
			mError.setVisibility(View.VISIBLE);
			return;
		}
		mError.setVisibility(View.GONE);
		// Disabled until the state listener answers, so only one sign-in runs at a time.
		mLoginButton.setEnabled(false);
		UserManager.getInstance().login(account, password);
	}

	/** RegisterActivity's caller gets the new account's mobile and password back and signs in. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled registration, or one without data, leaves the form as it was.
		if (requestCode == RegisterActivity.REG_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			String mobile = data.getStringExtra(RegisterFragment.EXTRA_MOBILE);
			String password = data.getStringExtra(RegisterFragment.EXTRA_PASSWORD);
			mAccount.setText(mobile);
			mPassword.setText(password);
			// The form is filled too, so a failed sign-in can be retried with the new account.
			login(mobile, password);
		}
	}

	private void done() {
		// Only a sign-in opened from VR mode hands back to MainActivity. REORDER_TO_FRONT brings
		// its running instance forward instead of starting another.
		if (isFromUnity) {
			// Back to VR mode; the resume type makes MainActivity replay no launch request.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.INTENT_PAR_TYPE, MainActivity.LAUNCHER_ACTION_RESUMETHIS);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		// A caller that started this for a result learns that the user is now signed in.
		setResult(RESULT_OK);
		finish();
	}
}
