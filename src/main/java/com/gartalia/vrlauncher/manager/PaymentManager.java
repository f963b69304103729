package com.gartalia.vrlauncher.manager;

import android.os.Handler;
import android.os.Looper;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.user.net.http.HttpClient;
import com.gartalia.user.net.http.ResponseCallback;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Orders for paid products. createOrder asks the billing service for the user's order of a
 * product (it makes one when there is none); the order stays unpaid until it is paid there.
 * The callback gets 0 when the order exists, else the error code, on the main thread.
 */
public class PaymentManager {
	public interface OrderCallback {
		void onGetOrder(int result);
	}

	/** The order the service answered last. status: STATUS_UNPAID or STATUS_PAID. */
	public static class Order {
		public static final int STATUS_PAID = 1;
		public static final int STATUS_UNPAID = 4;
		public String orderId;
		public int productId;
		public int productType;
		public int price;
		public int currencyId;
		public int status;
	}

	private static final String URL = "http://api.example/api/v1/orders?token=";
	private static PaymentManager sInstance;

	private final HttpClient mHttpClient = new HttpClient();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile Order mLastOrder;

	public static synchronized PaymentManager getInstance() {
		if (sInstance == null) {
			sInstance = new PaymentManager();
		}
		return sInstance;
	}

	public Order getLastOrder() {
		return mLastOrder;
	}

	public void createOrder(String productName, long userId, int productId, int productType, int price,
			int currencyId, final OrderCallback callback, Object extra) {
		MemberInfo member = UserManager.getInstance().getMemberInfo();
		JSONObject json = new JSONObject();
		try {
			json.put("productName", productName);
			json.put("userId", userId);
			json.put("productId", productId);
			json.put("productType", productType);
			json.put("price", price);
			json.put("currencyId", currencyId);
		} catch (Exception e) {
			deliver(callback, 30001);
			return;
		}
		ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes());
		mHttpClient.post(URL + (member == null ? "" : member.token), entity, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject reply = new JSONObject(responseString);
					int rtn = reply.getInt("rtn");
					if (rtn == 0) {
						mLastOrder = new Gson().fromJson(reply.getJSONObject("data").toString(), Order.class);
					}
					deliver(callback, rtn);
				} catch (Exception e) {
					deliver(callback, 30008);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				deliver(callback, ErrorCodeUtil.getErrorCode(e));
			}
		});
	}

	private void deliver(final OrderCallback callback, final int result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onGetOrder(result);
				}
			}
		});
	}
}
