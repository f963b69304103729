package com.gartalia.user.member.task;

import android.os.Bundle;

import com.gartalia.common.util.PackageUtil;
import com.gartalia.user.net.http.ResponseCallback;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new account: a mobile number with its country calling code, and a password. It
 * does not sign in; the result reaches listeners as onMemberEvent(errorCode, null, mobile).
 */
public class RegisterTask extends MemberTask {
	private final String url = "https://zeus.d3dstore.com/v1.5/home/register";
	private final String countryCode;
	private final String mobile;
	private final String password;

	public RegisterTask(TaskContext context, String countryCode, String mobile, String password) {
		super(context);
		this.countryCode = countryCode;
		this.mobile = mobile;
		this.password = password;
	}

	@Override
	public boolean handleResult(MemberTaskListener listener, Bundle bundle) {
		// Every listener gets every bundle; the "registerTask" action picks out this task's
		// results.
		if (bundle == null || !"registerTask".equals(bundle.getString("action"))) {
			return false;
		}
		// Registration carries no member; the mobile number is passed as the extra.
		return listener.onMemberEvent(bundle.getInt("errorCode"), null, mobile);
	}

	@Override
	public boolean execute() {
		if (TaskState.TS_CANCELED == getState())
			return false;
		// Listeners hear of the missing network too, and the state still ends as DONE.
		if (!PackageUtil.isNetworkAvailable()) {
			notifyResult(ErrorCodeUtil.NO_NETWORK);
			return false;
		}
		setState(TaskState.TS_DOING);
		JSONObject json = new JSONObject();
		try {
			json.put("countryCode", countryCode);
			json.put("mobile", mobile);
			json.put("password", password);
		} catch (JSONException e) {
			notifyResult(30001);
			return false;
		}
		ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes());
		getContext().getHttpClient().post(url, entity, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// The reply's rtn goes to listeners unchanged as the error code.
					notifyResult(new JSONObject(responseString).getInt("rtn"));
				} catch (JSONException e) {
					// Only JSONException is caught here; a missing rtn is one.
					notifyResult(ErrorCodeUtil.PARSE_ERROR);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				notifyResult(ErrorCodeUtil.getErrorCode(e));
			}
		});
		return true;
	}

	private void notifyResult(int errorCode) {
		Bundle result = new Bundle();
		result.putString("action", "registerTask");
		result.putInt("errorCode", errorCode);
		// DONE is set right after posting, before listeners run on the main thread.
		getContext().dispatchResult(this, result);
		setState(TaskState.TS_DONE);
	}
}
