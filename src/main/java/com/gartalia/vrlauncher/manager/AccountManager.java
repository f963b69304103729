package com.gartalia.vrlauncher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.user.net.http.HttpClient;
import com.gartalia.user.net.http.ResponseCallback;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.model.UserAccount;
import com.gartalia.vrlauncher.model.VOPrice;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's wallet: one balance per currency, loaded from the billing service when
 * the user signs in or the wallet changes (USER_WALLET_CHANGE_ACTION), and cleared when the user
 * signs out. Listeners hear each change on the main thread, as onAccountChange(result code, balances).
 */
public class AccountManager implements UserManager.LoginStateListener {
	public interface AccountListener {
		void onAccountChange(int type, List<UserAccount> accounts);
	}

	private static final String URL = "http://api.example/api/v1/wallet/accounts?token=";
	private static AccountManager sInstance;

	private final HttpClient mHttpClient = new HttpClient();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<AccountListener> mListeners = new CopyOnWriteArrayList<AccountListener>();
	/**
	 * Null until the first successful load and again after sign-out.
	 */
	private volatile List<UserAccount> mAccounts;

	public static synchronized AccountManager getInstance() {
		if (sInstance == null) {
			sInstance = new AccountManager();
		}
		return sInstance;
	}

	private AccountManager() {
		UserManager.getInstance().addLoginStateListener(this);
		BroadcastReceiver walletChange = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requestAccount();
			}
		};
		IntentFilter filter = new IntentFilter("com.gartalia.sweedee.USER_WALLET_CHANGE_ACTION");
		// Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			StoreApplication.appContext.registerReceiver(walletChange, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			StoreApplication.appContext.registerReceiver(walletChange, filter);
		}
		// A user already signed in before the first getInstance gets no LOGINED change, so the
		// balances are loaded here.
		if (UserManager.getInstance().isLoggedIn()) {
			requestAccount();
		}
	}

	public void addListener(AccountListener listener) {
		// Duplicates are ignored, so each listener hears a change once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(AccountListener listener) {
		mListeners.remove(listener);
	}

	/** The balance in the store's virtual currency (else the first one), or null if not loaded. */
	public UserAccount getAccount() {
		List<UserAccount> accounts = mAccounts;
		if (accounts == null || accounts.isEmpty()) {
			return null;
		}
		for (UserAccount account : accounts) {
			if (account.currencyId == VOPrice.VIRTUAL_CURRENCY_ID) {
				return account;
			}
		}
		return accounts.get(0);
	}

	/** Reloads the balances, for example after a recharge or a payment. */
	public void requestAccount() {
		MemberInfo member = UserManager.getInstance().getMemberInfo();
		// When signed out, nothing is requested and no listener is called.
		if (member == null) {
			return;
		}
		mHttpClient.get(URL + member.token, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject reply = new JSONObject(responseString);
					int rtn = reply.getInt("rtn");
					List<UserAccount> accounts = null;
					// Only rtn 0 carries data; any other rtn reaches listeners together with the
					// kept balances.
					if (rtn == 0) {
						accounts = new Gson().fromJson(reply.getJSONArray("data").toString(),
								new TypeToken<List<UserAccount>>() {}.getType());
					}
					onAccounts(rtn, accounts);
				} catch (Exception e) {
					onAccounts(ErrorCodeUtil.PARSE_ERROR, null);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				onAccounts(ErrorCodeUtil.getErrorCode(e), null);
			}
		});
	}

	private void onAccounts(final int rtn, final List<UserAccount> accounts) {
		// Listeners are always called on the main thread, whatever thread the HTTP callback ran
		// on.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A failure keeps the last good balances, so listeners get the error code with the
				// previous list, which may be null.
				if (rtn == 0) {
					mAccounts = accounts;
				}
				for (AccountListener l : mListeners) {
					l.onAccountChange(rtn, mAccounts);
				}
				// walletManager is notified only after a successful load.
				if (rtn == 0) {
					StoreApplication.walletManager.notifyChange(UserManager.getInstance().isLoggedIn(), null);
				}
			}
		});
	}

	@Override
	public void onChange(UserManager.LoginState cur, UserManager.LoginState state, Object obj) {
		if (state == UserManager.LoginState.LOGINED) {
			requestAccount();
		} else if (state == UserManager.LoginState.COMMON && mAccounts != null) {
			mAccounts = null;
			for (AccountListener l : mListeners) {
				l.onAccountChange(0, null);
			}
		}
	}
}
