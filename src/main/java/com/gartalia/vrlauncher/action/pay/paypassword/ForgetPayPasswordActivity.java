package com.gartalia.vrlauncher.action.pay.paypassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.LoginTask;
import com.gartalia.user.member.task.MemberTaskListener;
import com.gartalia.user.member.task.TaskContext;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.valrador.vrstore.R;

/**
 * Resets a forgotten payment password: the signed-in user proves the account again with its
 * password at the sign-in service (a separate sign-in, so the current session is untouched);
 * only then does SetPasswordView take the new payment password.
 */
public class ForgetPayPasswordActivity extends BaseActionBarActivity {
	/**
	 * Holds the verification listener for the separate sign-in; it is removed in onDestroy.
	 */
	private final TaskContext taskContext = new TaskContext();
	private MemberTaskListener verifyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MemberInfo member = UserManager.getInstance().getMemberInfo();
		// Without a signed-in member there is no account to verify, so the user is sent to sign in
		// and this screen closes.
		if (member == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_forget_password);

		final View verifyLayout = findViewById(R.id.verify_account_layout);
		final EditText passwordEdit = (EditText) findViewById(R.id.account_password_edit);
		final SetPasswordView setPasswordView = (SetPasswordView) findViewById(R.id.set_password_view);
		setPasswordView.setOnPasswordSetListener(new SetPasswordView.OnPasswordSetListener() {
			@Override
			public void onPasswordSet() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		verifyListener = new MemberTaskListener() {
			@Override
			public boolean onMemberAction(int errorCode, MemberInfo info, Object extra) {
				// A successful sign-in is not enough: it must be the current member's userid, so
				// passing with another account is refused.
				if (errorCode == 0 && info != null && info.userid == member.userid) {
					verifyLayout.setVisibility(View.GONE);
					setPasswordView.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(ForgetPayPasswordActivity.this, R.string.forget_pay_password_refused, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		};
		taskContext.addListener(verifyListener);
		findViewById(R.id.verify_account_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the account name, falling back to the mobile number when there is none.
				new LoginTask(taskContext, member.account != null ? member.account : member.mobile,
						passwordEdit.getText().toString()).execute();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate returned early for lack of a member. Removing it keeps a late answer
		// from touching this screen.
		if (verifyListener != null) {
			taskContext.removeListener(verifyListener);
		}
	}
}
