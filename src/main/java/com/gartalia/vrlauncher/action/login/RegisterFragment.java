package com.gartalia.vrlauncher.action.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.MemberTaskListener;
import com.gartalia.user.member.task.UserManager;
import com.valrador.vrstore.R;

/**
 * Registration by mobile number: country code, number and password (entered twice) go to
 * UserManager's registration; on success RegisterActivity finishes with the new account's mobile
 * and password, with which its caller signs in.
 */
public class RegisterFragment extends BaseRegisterFragment implements View.OnClickListener {
	public static final String EXTRA_MOBILE = "mobile";
	public static final String EXTRA_PASSWORD = "password";

	private EditText mMobile;
	private EditText mPassword;
	private EditText mPasswordAgain;
	private TextView mError;
	private View mSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		mMobile = (EditText) v.findViewById(R.id.register_mobile);
		mPassword = (EditText) v.findViewById(R.id.register_password);
		mPasswordAgain = (EditText) v.findViewById(R.id.register_password_again);
		mError = (TextView) v.findViewById(R.id.register_error);
		mSubmit = v.findViewById(R.id.register_submit);
		mSubmit.setOnClickListener(this);
		// Shows the country code, and fetches the device's country if none has been passed in yet.
		bindCountryCodeView((TextView) v.findViewById(R.id.register_country_code));
		// Tied to the view: it is removed in onDestroyView, so a rebuilt view adds it once again.
		UserManager.getInstance().addMemberTaskListener(mTaskListener);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UserManager.getInstance().removeMemberTaskListener(mTaskListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_submit) {
			String mobile = mMobile.getText().toString().trim();
			String password = mPassword.getText().toString();
			if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
				showError(getString(R.string.login_input_empty));
			} else if (!password.equals(mPasswordAgain.getText().toString())) {
				showError(getString(R.string.register_password_mismatch));
			} else {
				mError.setVisibility(View.GONE);
				mSubmit.setEnabled(false);
				// mMcc is still empty if no country has arrived yet.
				UserManager.getInstance().register(mMcc, mobile, password);
			}
		}
	}

	private void showError(String text) {
		mError.setText(text);
		mError.setVisibility(View.VISIBLE);
	}

	private final MemberTaskListener mTaskListener = new MemberTaskListener() {
		@Override
		public boolean onMemberEvent(int errorCode, MemberInfo info, Object extra) {
			Activity activity = getActivity();
			// Every member event reaches this listener; only one whose extra equals the mobile now
			// in the field counts as this registration's answer.
			if (activity == null || !String.valueOf(extra).equals(mMobile.getText().toString().trim())) {
				return true;
			}
			mSubmit.setEnabled(true);
			if (errorCode == 0) {
				Intent data = new Intent();
				data.putExtra(EXTRA_MOBILE, String.valueOf(extra));
				// The caller signs in with these two extras in its onActivityResult.
				data.putExtra(EXTRA_PASSWORD, mPassword.getText().toString());
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			} else {
				// register_fail takes the error code as its format argument.
				showError(getString(R.string.register_fail, errorCode));
			}
			return true;
		}
	};
}
