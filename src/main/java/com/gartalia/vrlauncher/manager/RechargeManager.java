package com.gartalia.vrlauncher.manager;

import android.os.Handler;
import android.os.Message;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.user.net.http.HttpClient;
import com.gartalia.user.net.http.ResponseCallback;
import com.gartalia.vrlauncher.model.RechargeHistory;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.MessageFormat;

/**
 * The signed-in user's recharge records, a page at a time. The reply reaches the handler as
 * MSG_RECHARGE_HISTORY with arg1 = 0 and obj = RechargeHistory, or arg1 = the error code and
 * obj = null.
 */
public class RechargeManager {
	public static final int MSG_RECHARGE_HISTORY = 131;
	private static final String URL = "http://api.example/api/v1/wallet/recharges?type={0}&page={1}&size={2}&token={3}";
	private static RechargeManager sInstance;

	private final HttpClient mHttpClient = new HttpClient();

	public static synchronized RechargeManager getInstance() {
		if (sInstance == null) {
			sInstance = new RechargeManager();
		}
		return sInstance;
	}

	public void requestRechargeHistory(int type, int page, int size, final Handler handler) {
		MemberInfo member = UserManager.getInstance().getMemberInfo();
		String url = MessageFormat.format(URL, "" + type, "" + page, "" + size, member == null ? "" : member.token);
		mHttpClient.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					int rtn = new JSONObject(responseString).getInt("rtn");
					RechargeHistory history = rtn == 0 ? new Gson().fromJson(responseString, RechargeHistory.class) : null;
					send(handler, rtn, history);
				} catch (Exception e) {
					send(handler, ErrorCodeUtil.PARSE_ERROR, null);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				send(handler, ErrorCodeUtil.getErrorCode(e), null);
			}
		});
	}

	private void send(Handler handler, int rtn, RechargeHistory history) {
		Message.obtain(handler, MSG_RECHARGE_HISTORY, rtn, 0, history).sendToTarget();
	}
}
