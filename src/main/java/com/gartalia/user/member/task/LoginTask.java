package com.gartalia.user.member.task;

import android.os.Bundle;

import com.gartalia.common.util.PackageUtil;
import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.net.http.ResponseCallback;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with an account (the mobile number) and password; on rtn 0 the reply's data is the
 * member, token included. The result reaches listeners as onMemberAction(errorCode, member, account).
 */
public class LoginTask extends MemberTask {
	private final String url = "https://zeus.d3dstore.com/v1.5/home/login";
	private final String account;
	private final String password;

	public LoginTask(TaskContext context, String account, String password) {
		super(context);
		this.account = account;
		this.password = password;
	}

	@Override
	public boolean handleResult(MemberTaskListener listener, Bundle bundle) {
		// Every listener gets every dispatched bundle; the "loginTask" action picks out this
		// task's results.
		if (bundle == null || !"loginTask".equals(bundle.getString("action"))) {
			return false;
		}
		return listener.onMemberAction(bundle.getInt("errorCode"),
				(MemberInfo) bundle.getSerializable("member"), account);
	}

	@Override
	public boolean execute() {
		// A canceled task neither sends a request nor reports a result.
		if (TaskState.TS_CANCELED == getState())
			return false;
		if (!PackageUtil.isNetworkAvailable()) {
			// No network is also reported to listeners, and notifyResult still sets DONE, although
			// DOING was never set.
			notifyResult(ErrorCodeUtil.NO_NETWORK, null);
			return false;
		}
		setState(TaskState.TS_DOING);
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
		} catch (JSONException e) {
			notifyResult(30001, null);
			return false;
		}
		// getBytes uses the platform default charset.
		ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes());
		getContext().getHttpClient().post(url, entity, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject reply = new JSONObject(responseString);
					int rtn = reply.getInt("rtn");
					MemberInfo info = null;
					// Only rtn 0 carries a member; any other code reaches listeners with a null
					// member.
					if (rtn == 0) {
						info = new Gson().fromJson(reply.getJSONObject("data").toString(), MemberInfo.class);
					}
					notifyResult(rtn, info);
				} catch (Exception e) {
					// A reply that is not JSON, lacks rtn, or whose data does not map to
					// MemberInfo is reported as PARSE_ERROR.
					notifyResult(ErrorCodeUtil.PARSE_ERROR, null);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				notifyResult(ErrorCodeUtil.getErrorCode(e), null);
			}
		});
		return true;
	}

	private void notifyResult(int errorCode, MemberInfo info) {
		Bundle result = new Bundle();
		result.putString("action", "loginTask");
		result.putInt("errorCode", errorCode);
		result.putSerializable("member", info);
		getContext().dispatchResult(this, result);
		// DONE is set right after posting, before listeners run on the main thread.
		setState(TaskState.TS_DONE);
	}
}
