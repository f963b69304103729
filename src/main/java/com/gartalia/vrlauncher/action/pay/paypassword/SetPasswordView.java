/*
 * A two-step input view that creates a pay password: the user types it once, then again to
 * confirm. The first GridPasswordView rejects passwords made of one repeated character. An
 * accepted entry is kept in firstPassword, and showStep(2) swaps in the confirm layout. On a
 * match, PayPasswordHelper saves the password and, once the dialog's OK is pressed, either the
 * listener is told or the hosting Activity finishes with RESULT_OK; a mismatch clears both inputs
 * and returns to step 1.
 */
package com.gartalia.vrlauncher.action.pay.paypassword;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.view.gridpasswordview.GridPasswordView;
import com.valrador.vrstore.R;

/**
 *  创建用户支付密码View
 */
public class SetPasswordView extends FrameLayout{

	private LinearLayout enterLayout;
	private LinearLayout ensureLayout;
	private GridPasswordView enterPasswordView;
	private GridPasswordView ensurePasswordView;

	private String firstPassword;
	private String secondPassword;
	/**
	 * Logs under the SettingPayPasswordActivity class rather than this one.
	 */
	private ClassLogger logger = new ClassLogger(SettingPayPasswordActivity.class);
	private int step = 1;// 当前步骤
	
	
	public interface OnPasswordSetListener{
		void onPasswordSet();
	}
	/**
	 * Optional. When it is null, the view treats its Context as an Activity and finishes it after
	 * a successful save.
	 */
	private OnPasswordSetListener callback;

	public void setOnPasswordSetListener(OnPasswordSetListener l) {
		callback = l;
	}

	public SetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, R.layout.activity_setting_password);
	}

	public SetPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, R.layout.activity_setting_password);
	}

	public SetPasswordView(Context context) {
		super(context);
		initView(context, R.layout.activity_setting_password);
	}

	/**
	 * Inflates the layout into this FrameLayout itself, so the ids below are found among its
	 * children; every constructor calls this with the same layout.
	 */
	private void initView(Context context, int layoutId) {
		LayoutInflater.from(context).inflate(layoutId, this);
		
		enterLayout = (LinearLayout) findViewById(R.id.enter_new_password_layout);
		ensureLayout = (LinearLayout) findViewById(R.id.ensure_new_password_layout);
		enterPasswordView = (GridPasswordView) findViewById(R.id.enter_new_password_gpv);
		ensurePasswordView = (GridPasswordView) findViewById(R.id.ensure_new_password_gpv);

		((TextView) findViewById(R.id.setting_new_pay_password)).setText(Html.fromHtml(getResources().getString(R.string.please_end_new_password)));
		
		enterPasswordView.setPasswordListener(new GridPasswordView.PasswordInputListener() {
			
			@Override
			public void onComplete(String psw) {
				logger.debug("password input complete");
				
				// A weak entry keeps the view on step 1, and the dialog's OK only clears the grid
				// for another try.
				if (isWeakPassword(psw)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.confirm_title);
					builder.setMessage(R.string.password_is_too_young_too_simple);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 重复输入新密码
							enterPasswordView.clearPassword();
						}
					});
					builder.create().show();
					
					return;
				}
				
				firstPassword = psw;
				//重复输入新密码
				showStep(2);
			}

			@Override
			public void onChanged(String psw) {
				logger.debug("password input changed");
			}

		});
		
		ensurePasswordView.setPasswordListener(new GridPasswordView.PasswordInputListener() {
			
			@Override
			public void onComplete(String psw) {
				secondPassword = psw;
				// firstPassword is set before step 2 can appear, since only a non-weak first entry
				// calls showStep(2).
				if (secondPassword.equals(firstPassword)) {
					// The password is saved before the dialog shows, so it stays stored even if
					// the dialog is dismissed without pressing OK.
					PayPasswordHelper.savePayPassword(secondPassword);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.confirm_title);
					builder.setMessage(R.string.pay_password_set_success);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 设置支付密码成功
							if (callback != null) {
								callback.onPasswordSet();
							} else {
								// This cast requires the view to be hosted directly in an Activity
								// context.
								Activity context = (Activity)getContext();
								context.setResult(Activity.RESULT_OK);
								context.finish();
							}
						}
					});
					builder.create().show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.confirm_title);
					builder.setMessage(R.string.two_password_is_not_the_same);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 重复输入新密码
							enterPasswordView.clearPassword();
							ensurePasswordView.clearPassword();
							showStep(1);
						}
					});
					builder.create().show();
				}
			}

			@Override
			public void onChanged(String psw) {

			}

		});
		
		showStep(1);
	}

	/**
	 * Builds a regex of the first character repeated length times: "111111" gives "1{6}", which
	 * matches only six 1s. psw must be non-empty, because substring(0, 1) throws on an empty
	 * string.
	 */
	public static boolean isWeakPassword(String psw) {
		String firstLetter = psw.substring(0, 1);
		StringBuilder regularTestTemplate = new StringBuilder();
		regularTestTemplate.append(firstLetter).append("{").append(psw.length()).append("}");

		// 判断密码是否是同一个字符
		return psw.matches(regularTestTemplate.toString());
	}
	
	/**
	 * Only 1 and 2 change the layout; any other value just updates step. Focus moves to the grid
	 * that becomes visible.
	 */
	private void showStep(int step) {
		this.step = step;
		switch (step) {
		case 1:
			enterLayout.setVisibility(View.VISIBLE);
			ensureLayout.setVisibility(View.GONE);
			enterPasswordView.requestInputFocus();
			break;

		case 2:
			enterLayout.setVisibility(View.GONE);
			ensureLayout.setVisibility(View.VISIBLE);
			ensurePasswordView.requestInputFocus();
			break;

		default:
			break;
		}
	}

}
