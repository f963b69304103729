package com.gartalia.vrlauncher.action.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.valrador.vrstore.R;

import java.util.Collections;
import java.util.Map;

/**
 * Edits the signed-in member's nickname: the new name goes to UserManager.updateUserInfo, and the
 * screen closes once the server has taken it.
 */
public class ChangeNikkyActivity extends BaseActionBarActivity implements View.OnClickListener {
	private EditText mNickname;
	private View mSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nikky);
		mNickname = (EditText) findViewById(R.id.nikky_edit);
		mSave = findViewById(R.id.nikky_save);
		mSave.setOnClickListener(this);
		MemberInfo info = UserManager.getInstance().getMemberInfo();
		// Prefilled only on first creation; after a restore the EditText keeps what the user
		// typed.
		if (info != null && savedInstanceState == null) {
			mNickname.setText(info.nickname);
		}
		UserManager.getInstance().addUserInfoChangeListener(mListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserManager.getInstance().removeUserInfoChangeListener(mListener);
	}

	@Override
	public void onClick(View v) {
		String nickname = mNickname.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(this, R.string.nikky_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled until the "nickname" answer arrives, so only one update is in flight.
		mSave.setEnabled(false);
		UserManager.getInstance().updateUserInfo(Collections.singletonMap("nickname", nickname));
	}

	private final UserManager.OnUserInfoChangeListener mListener = new UserManager.OnUserInfoChangeListener() {
		@Override
		public void onUserInfoChanged(int errCode, Map<String, String> infoMap) {
			// The listener hears every user-info change; only an answer carrying "nickname"
			// belongs to this screen.
			if (!infoMap.containsKey("nickname")) {
				return;
			}
			mSave.setEnabled(true);
			// 0 means the server took the name; any other code is shown after the failure text.
			if (errCode == 0) {
				finish();
			} else {
				Toast.makeText(ChangeNikkyActivity.this, getString(R.string.edit_user_info_fail) + errCode,
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
