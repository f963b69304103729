/*
 * Parses a country-code list into an OpenCountryCode object and keeps it in a static field that
 * every instance shares. preload fills that field ahead of time without any UI. fetchCountryCode
 * hands the cached object straight to the caller's Callback. When nothing is cached yet, it shows
 * a progress dialog, asks DataLoader for the same URL and raw resource, then caches the parsed
 * result and delivers it.
 */
package com.gartalia.user.cache;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gartalia.common.util.Logger;
import com.gartalia.user.member.task.OpenCountryCode;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

public class CountryCodeLoader {
	private static final String TAG = CountryCodeLoader.class.getSimpleName();
    private static OpenCountryCode countryCode;
    private Gson gson = new Gson();
	private Context context;

	public CountryCodeLoader(Context context) {
		super();
		this.context = context;
	}
	
    public static void preload() {
    	DataLoader.getInstance().load("http://countrycode.example/countryCode/getlist", R.raw.countrycode, new DataLoader.LoadCallback() {

            @Override
            public void onLoad(String s) throws JsonSyntaxException {
            	// A local Gson is needed because this static method has no instance through which
            	// to reach the gson field.
            	Gson gson = new Gson();
                countryCode = gson.fromJson(s, new TypeToken<OpenCountryCode>() {
                }.getType());
                Logger.logDebug(TAG, "initCountryCode mOpenCountryCode = " + countryCode);
            }
        });
    }

	public void fetchCountryCode(final Callback<OpenCountryCode> callback) {
		if (countryCode != null) {
			callback.onResult(countryCode);
		} else {
			final ProgressDialog dialog = new ProgressDialog(context);
			CommonUtils.showProgressDialog(dialog, context.getString(R.string.loading));
			DataLoader.getInstance().load("http://countrycode.example/countryCode/getlist", R.raw.countrycode, new DataLoader.LoadCallback() {

			    @Override
			    public void onLoad(String s) throws JsonSyntaxException {
			    	// The dialog is dismissed before parsing, so it closes even when fromJson
			    	// throws JsonSyntaxException; in that case the callback is not called.
			    	CommonUtils.dismissProgressDialog(dialog);
			        countryCode = gson.fromJson(s, new TypeToken<OpenCountryCode>() {
			        }.getType());
			        callback.onResult(countryCode);
			    }
			});
		}
	}
	
	public static interface Callback<T> {
		public void onResult(T result);
	}
}
