/*
 * Menu screen for pay-password actions that opens the change-password or forgot-password screens
 * on tap. When hasPayPassword reports no stored password, it first starts
 * SettingPayPasswordActivity for a result. onActivityResult closes this screen unless that
 * activity returns RESULT_OK.
 */
package com.gartalia.vrlauncher.action.pay.paypassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.valrador.vrstore.R;

/**
 * 
 *  支付密码相关操作，有进行设置支付密码、修改支付密码、忘记支付密码
 */
public class PayPasswordTypeActivity extends BaseActionBarActivity{
	/**
	 * Request code for the set-password launch, the only activity this screen starts for a result.
	 */
	public final static int REQUESTCODE_SETPAYPASSWORD = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 当未设置支付密码时，直接跳转至设置支付密码界面
		if (PayPasswordHelper.hasPayPassword()) {
			Intent intent = new Intent(PayPasswordTypeActivity.this, SettingPayPasswordActivity.class);
			startActivityForResult(intent, REQUESTCODE_SETPAYPASSWORD);
		}
		
		// The layout is set even after the launch, so this screen is ready when the user comes
		// back with a password set.
		setContentView(R.layout.activity_passwordtype);
		
		findViewById(R.id.change_pay_password_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(PayPasswordTypeActivity.this, ChangePayPasswordActivity.class));
			}
		});

		findViewById(R.id.forget_pay_password_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(PayPasswordTypeActivity.this, ForgetPayPasswordActivity.class));

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; this works because REQUESTCODE_SETPAYPASSWORD is the only
		// request ever started for a result here.
		super.onActivityResult(requestCode, resultCode, data);
		
		// 未成功设置支付密码时关闭此界面
		if (resultCode != RESULT_OK) finish();
	}
}
