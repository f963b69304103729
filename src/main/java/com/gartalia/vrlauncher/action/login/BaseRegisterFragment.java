package com.gartalia.vrlauncher.action.login;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gartalia.user.cache.CountryCodeLoader;
import com.gartalia.user.member.task.OpenCountryCode;

import java.util.List;
import java.util.Locale;

/**
 * A registration page. Each page shows the chosen country calling code; a code picked on one page
 * goes to the listener (RegisterActivity), which passes it to every page through setCountryCode.
 * The countries come from CountryCodeLoader; until one is picked, the device's country is taken.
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
		// An empty mcc means no country yet; the view keeps its layout text until one is set.
		if (mCountryCodeView != null && mMcc.length() > 0) {
			mCountryCodeView.setText(mCode + " +" + mMcc);
		}
	}

	/** The user picked a country on this page. */
	protected void onCountryCodePicked(String mcc, String code) {
		setCountryCode(mcc, code);
		// setCountryCode runs first, so this page shows the code even with no listener.
		if (mCountryCodeListener != null) {
			mCountryCodeListener.onCountryCodeSelected(mcc, code);
		}
	}

	/** Makes the view show the code and open the country list; takes the device's country first. */
	protected void bindCountryCodeView(TextView view) {
		mCountryCodeView = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCountries(true);
			}
		});
		showCountryCode();
		// Only a page with no code asks for the device's country; a code passed in earlier through
		// setCountryCode is kept.
		if (mMcc.length() == 0) {
			loadCountries(false);
		}
	}

	/** showList: let the user pick from the list; else take the device's country if none is set. */
	private void loadCountries(final boolean showList) {
		new CountryCodeLoader(getActivity()).fetchCountryCode(new CountryCodeLoader.Callback<OpenCountryCode>() {
			@Override
			public void onResult(OpenCountryCode result) {
				// No answer, an empty list or a detached fragment ends the load silently, so a tap
				// on the code view then shows nothing.
				if (result == null || result.data == null || result.data.isEmpty() || getActivity() == null) {
					return;
				}
				if (showList) {
					showCountryList(result.data);
				} else if (mMcc.length() == 0) {
					// The first country is the fallback when none matches the device locale; with
					// several matches the last one wins.
					OpenCountryCode.CountryInfo pick = result.data.get(0);
					for (OpenCountryCode.CountryInfo info : result.data) {
						if (Locale.getDefault().getCountry().equalsIgnoreCase(info.locale)) {
							pick = info;
						}
					}
					onCountryCodePicked(pick.countrycode, pick.locale);
				}
			}
		});
	}

	private void showCountryList(final List<OpenCountryCode.CountryInfo> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).name + " +" + list.get(i).countrycode;
		}
		new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row index, and it matches the list index because names was built in
				// list order.
				onCountryCodePicked(list.get(which).countrycode, list.get(which).locale);
			}
		}).show();
	}
}
