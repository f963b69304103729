package com.gartalia.vrlauncher.action.login;

import android.support.v4.app.Fragment;
import android.widget.TextView;

/**
 * A registration page. Each page shows the chosen country calling code; a code picked on one page
 * goes to the listener (RegisterActivity), which passes it to every page through setCountryCode.
 */
public class BaseRegisterFragment extends Fragment {

	public interface OnCountryCodeListener {
		/** mcc: the calling code ("86"); code: the country's locale code ("CN"). */
		void onCountryCodeSelected(String mcc, String code);
	}

	protected OnCountryCodeListener mCountryCodeListener;
	protected String mMcc = "";
	protected String mCode = "";
	protected TextView mCountryCodeView;

	public void setOnCountryCodeListener(OnCountryCodeListener listener) {
		mCountryCodeListener = listener;
	}

	/** Shows the code on this page without telling the listener again. */
	public void setCountryCode(String mcc, String code) {
		mMcc = mcc;
		mCode = code;
		showCountryCode();
	}

	protected void showCountryCode() {
		if (mCountryCodeView != null) {
			mCountryCodeView.setText(mCode + " +" + mMcc);
		}
	}

	/** The user picked a country on this page. */
	protected void onCountryCodePicked(String mcc, String code) {
		setCountryCode(mcc, code);
		if (mCountryCodeListener != null) {
			mCountryCodeListener.onCountryCodeSelected(mcc, code);
		}
	}
}
