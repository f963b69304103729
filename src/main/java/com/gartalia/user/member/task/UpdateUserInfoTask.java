/*
 * Posts the params map as a JSON body to an update endpoint, with the current user's token
 * appended to the URL. execute builds and sends the request without waiting for the reply. Each
 * later outcome (no network, a map that fails JSON conversion, an unparsable reply, an HTTP
 * failure or the server's rtn) goes through notifyResult. notifyResult sends a Bundle tagged with
 * this task's action to the context and marks the task done. handleResult matches that tag and
 * passes the code and the original params to the listener.
 */
package com.gartalia.user.member.task;

import android.os.Bundle;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.common.util.PackageUtil;
import com.gartalia.user.net.http.ResponseCallback;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoTask extends MemberTask {

	public Map<String, String> params;
	private final String url = "https://zeus.d3dstore.com/v1.5/home/updateUserInfo?token=";
	private ClassLogger log = new ClassLogger(UpdateUserInfoTask.class);

	public UpdateUserInfoTask(TaskContext context, Map<String, String> params) {
		super(context);
		this.params = params;
	}

	@Override
	public boolean handleResult(MemberTaskListener listener, Bundle bundle) {
		if (bundle == null)
			return false;
		// Bundles with another action tag are rejected here; false means this task did not handle
		// them.
		if (!"updateUserInfoTask".equals(bundle.getString("action"))) {
			return false;
		}
		int errorCode = bundle.getInt("errorCode");
		return listener.onUserInfoResult(errorCode, params);
	}

	@Override
	public boolean execute() {
		// A canceled task sends no request and reports no result.
		if (TaskState.TS_CANCELED == getState())
			return false;
        
        if (!PackageUtil.isNetworkAvailable()) {
        	notifyResult(ErrorCodeUtil.NO_NETWORK);
        	return false;
        }
        
		setState(TaskState.TS_DOING);
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				json.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyResult(30001);
			return false;
		}
		String jsonContent = json.toString();
		// getBytes() encodes the body with the platform default charset.
		ByteArrayEntity entity = new ByteArrayEntity(jsonContent.getBytes());
		log.debug("execute jsonContent=" + jsonContent);
		
		// The token is read when execute runs, not when the task is built.
		String requestUrl = url + UserManager.getInstance().getUserInfo().token;
		getContext().getHttpClient().post(requestUrl, entity, new ResponseCallback() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				log.debug("Update onSuccess result=" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int rtn = jsonObject.getInt("rtn");
					// The server's rtn value is passed on unchanged as the error code, so rtn 0
					// reaches the listener as errorCode 0.
					notifyResult(rtn);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyResult(ErrorCodeUtil.PARSE_ERROR);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				e.printStackTrace();
				notifyResult(ErrorCodeUtil.getErrorCode(e));
			}
		});
		// True only means the request was sent; the result arrives later through notifyResult.
		return true;
	}

	private void notifyResult(int errorCode) {
		Bundle result = new Bundle();
		result.putString("action", "updateUserInfoTask");
		result.putInt("errorCode", errorCode);
		getContext().dispatchResult(this, result);
		setState(TaskState.TS_DONE);
	}

}
