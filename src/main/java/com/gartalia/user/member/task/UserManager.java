package com.gartalia.user.member.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.util.AppPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in member and the login state. The member is kept in LoginProvider's single row, so
 * a restart keeps the user signed in; its token also goes to the prefs key "rtm", where the
 * download engine reads it. Also the TaskContext's owner: login, registration and
 * profile tasks run through it, and their results come back on the main thread.
 */
public class UserManager {
	public enum LoginState {
		COMMON, LOGINING, LOGINED
	}

	public interface LoginStateListener {
		void onChange(LoginState cur, LoginState state, Object obj);
	}

	public interface OnUserInfoChangeListener {
		void onUserInfoChanged(int errCode, Map<String, String> info);
	}

	private static final Uri USER_URI = Uri.parse("content://com.gartalia.boxlauncher.userProvider/userinfo");
	private static UserManager sInstance;

	private final TaskContext mTaskContext = new TaskContext();
	private final List<LoginStateListener> mStateListeners = new CopyOnWriteArrayList<LoginStateListener>();
	private final List<OnUserInfoChangeListener> mInfoListeners = new CopyOnWriteArrayList<OnUserInfoChangeListener>();
	private volatile MemberInfo mMemberInfo;
	private volatile LoginState mState = LoginState.COMMON;

	public static synchronized UserManager getInstance() {
		if (sInstance == null) {
			sInstance = new UserManager();
		}
		return sInstance;
	}

	private UserManager() {
		// Added first, so the member is stored before the other listeners see a login result.
		mTaskContext.addListener(mTaskListener);
		// A stored row means signed in at start, with no check against the server.
		mMemberInfo = loadMember();
		if (mMemberInfo != null) {
			mState = LoginState.LOGINED;
		}
	}

	private final MemberTaskListener mTaskListener = new MemberTaskListener() {
		@Override
		public boolean onMemberAction(int errorCode, MemberInfo info, Object extra) {
			// Success needs code 0 and a member. Anything else returns to COMMON, with the error
			// code as obj.
			if (errorCode == 0 && info != null) {
				mMemberInfo = info;
				saveMember(info);
				// The token is copied to "rtm" for the download engine; logout blanks it.
				AppPrefs.getInstance().putString("rtm", info.token);
				setState(LoginState.LOGINED, info);
			} else {
				setState(LoginState.COMMON, errorCode);
			}
			return true;
		}

		@Override
		public boolean onUserInfoResult(int errorCode, Map<String, String> params) {
			MemberInfo info = mMemberInfo;
			// Params are applied and stored only on success with a member; info listeners hear
			// every result either way.
			if (errorCode == 0 && info != null) {
				applyParams(info, params);
				saveMember(info);
			}
			for (OnUserInfoChangeListener l : mInfoListeners) {
				l.onUserInfoChanged(errorCode, params);
			}
			return true;
		}
	};

	public void login(String account, String password) {
		// LOGINING is announced before the request. A no-network failure then moves to COMMON,
		// once the result has been posted to the main thread.
		setState(LoginState.LOGINING, null);
		new LoginTask(mTaskContext, account, password).execute();
	}

	/** The result reaches MemberTaskListener.onMemberEvent of the listeners added here. */
	public void register(String countryCode, String mobile, String password) {
		new RegisterTask(mTaskContext, countryCode, mobile, password).execute();
	}

	public void addMemberTaskListener(MemberTaskListener listener) {
		mTaskContext.addListener(listener);
	}

	public void removeMemberTaskListener(MemberTaskListener listener) {
		mTaskContext.removeListener(listener);
	}

	public void updateUserInfo(Map<String, String> params) {
		new UpdateUserInfoTask(mTaskContext, params).execute();
	}

	public MemberInfo getMemberInfo() {
		return mMemberInfo;
	}

	public MemberInfo getUserInfo() {
		return mMemberInfo;
	}

	public long getUserId() {
		MemberInfo info = mMemberInfo;
		// 0 when nobody is signed in.
		return info == null ? 0 : info.userid;
	}

	public LoginState getLoginState() {
		return mState;
	}

	public boolean isLoggedIn() {
		return mState == LoginState.LOGINED;
	}

	public boolean isLogging() {
		return mState == LoginState.LOGINING;
	}

	/** false: the session is no longer valid (the server refused the token), so sign out. */
	public void setLoggedIn(boolean loggedIn) {
		if (loggedIn) {
			// Without a member, passing true changes nothing.
			if (mMemberInfo != null) {
				setState(LoginState.LOGINED, mMemberInfo);
			}
		} else {
			logout(true);
		}
	}

	/** Forgets the member and its stored row; notify says whether listeners hear of it. */
	public void logout(boolean notify) {
		mMemberInfo = null;
		// The stored row is deleted so a restart does not sign the user back in.
		context().getContentResolver().delete(USER_URI, null, null);
		AppPrefs.getInstance().putString("rtm", "");
		if (notify) {
			setState(LoginState.COMMON, null);
		} else {
			// A silent logout skips both the state listeners and the wallet notice.
			mState = LoginState.COMMON;
		}
	}

	public void addLoginStateListener(LoginStateListener listener) {
		if (!mStateListeners.contains(listener)) {
			mStateListeners.add(listener);
		}
	}

	public void removeLoginStateListener(LoginStateListener listener) {
		mStateListeners.remove(listener);
	}

	public void addUserInfoChangeListener(OnUserInfoChangeListener listener) {
		if (!mInfoListeners.contains(listener)) {
			mInfoListeners.add(listener);
		}
	}

	public void removeUserInfoChangeListener(OnUserInfoChangeListener listener) {
		mInfoListeners.remove(listener);
	}

	private void setState(LoginState state, Object obj) {
		LoginState cur = mState;
		mState = state;
		// obj is the member on LOGINED, the error code after a failed login, and null otherwise.
		for (LoginStateListener l : mStateListeners) {
			l.onChange(cur, state, obj);
		}
		// The wallet hears only settled states, never LOGINING.
		if (state != LoginState.LOGINING) {
			StoreApplication.walletManager.notifyChange(state == LoginState.LOGINED, null);
		}
	}

	private static Context context() {
		return StoreApplication.appContext;
	}

	private static Field[] memberFields() {
		// Public fields only, both declared and inherited.
		return MemberInfo.class.getFields();
	}

	private static boolean isColumn(Field f) {
		// Static fields are not stored; every public instance field is a column.
		return !Modifier.isStatic(f.getModifiers());
	}

	/** The server's field names are the member's, so each param goes to the field of its name. */
	private static void applyParams(MemberInfo info, Map<String, String> params) {
		for (Map.Entry<String, String> e : params.entrySet()) {
			try {
				// Unknown keys and ints that do not parse are skipped silently. Fields that are
				// neither String nor int are left alone.
				Field f = MemberInfo.class.getField(e.getKey());
				if (f.getType() == String.class) {
					f.set(info, e.getValue());
				} else if (f.getType() == int.class) {
					f.setInt(info, Integer.parseInt(e.getValue()));
				}
			} catch (Exception ignored) {
			}
		}
	}

	private void saveMember(MemberInfo info) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : memberFields()) {
				if (!isColumn(f)) continue;
				Object v = f.get(info);
				// Every value is stored as its toString text; a null stays null.
				values.put(f.getName(), v == null ? null : v.toString());
			}
			context().getContentResolver().insert(USER_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MemberInfo loadMember() {
		Cursor c = null;
		try {
			c = context().getContentResolver().query(USER_URI, null, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			MemberInfo info = new MemberInfo();
			for (Field f : memberFields()) {
				int i = c.getColumnIndex(f.getName());
				// A missing column or a null value leaves the field at its default.
				if (!isColumn(f) || i < 0 || c.isNull(i)) continue;
				// Fields other than long and int are set from the string. A field of any other
				// non-String type throws, and the whole load returns null.
				if (f.getType() == long.class) {
					f.setLong(info, c.getLong(i));
				} else if (f.getType() == int.class) {
					f.setInt(info, c.getInt(i));
				} else {
					f.set(info, c.getString(i));
				}
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
