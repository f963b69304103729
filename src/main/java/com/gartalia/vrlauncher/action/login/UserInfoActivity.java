/*
 * Shows the signed-in member's avatar, nickname, gender and mobile from UserManager and lets the
 * user change the avatar, nickname or gender. Avatar changes go through a dialog that starts the
 * camera or the gallery; onActivityResult turns the result into a file path and hands it to
 * PhotoEditActivity. Gender changes are sent to UserManager as a single-entry map, and the
 * registered change listener refreshes the views on success or shows a toast when a gender update
 * fails. The mPhotoPath field carries the chosen file across that round trip and through instance
 * state, and mAlertDialog holds whichever dialog was opened last.
 */
package com.gartalia.vrlauncher.action.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.view.RoundImageview;
import com.gartalia.vrlauncher.view.gridpasswordview.Util;
import com.valrador.vrstore.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class UserInfoActivity extends BaseActionBarActivity implements View.OnClickListener {
	private RoundImageview imageView_userIcon;
	private TextView textView_userNikky;
	private TextView textView_userSexy;
	private TextView textView_userPhone;

	private ProgressDialog mProgressDialog;
	private DisplayImageOptions mOptions;
	private ClassLogger log = new ClassLogger(UserInfoActivity.class);
	private static final int TAKE_PIC_CODE = 1;
	private static final int GET_PIC_CODE = 2;
	/**
	 * Null means the image must be resolved from the returned URI; non-null is the camera output
	 * file.
	 */
	private String mPhotoPath;
	private int flagPosition;

	/**
	 * Index of the current gender: 0 male, 1 female, 2 unknown; it doubles as the gender value
	 * sent to the server.
	 */
	private int sexPosition;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		if (savedInstanceState != null) {
			// Restores the camera file path so a result delivered after re-creation still finds
			// the photo.
			mPhotoPath = savedInstanceState.getString("photoPath");
		}
		mOptions = new ImageOptionsBuilder().forResource(R.drawable.ic_user_default).build();
		mProgressDialog = new ProgressDialog(this);
		imageView_userIcon = (RoundImageview) findViewById(R.id.imageView_userIcon);
		textView_userNikky = (TextView) findViewById(R.id.textView_userNikky);
		textView_userSexy = (TextView) findViewById(R.id.textView_userSexy);
		textView_userPhone = (TextView) findViewById(R.id.textView_userPhone);
		setUserInfo();

		findViewById(R.id.layout_userIcon).setOnClickListener(this);
		findViewById(R.id.layout_userNikky).setOnClickListener(this);
		findViewById(R.id.layout_userPhone).setOnClickListener(this);
		findViewById(R.id.layout_userSexy).setOnClickListener(this);
		// Paired with the removal in onDestroy so the singleton manager does not keep calling into
		// a destroyed activity.
		UserManager.getInstance().addUserInfoChangeListener(mUserInfoChangeListener);
	}

	private UserManager.OnUserInfoChangeListener mUserInfoChangeListener = new UserManager.OnUserInfoChangeListener() {
		@Override
		public void onUserInfoChanged(int errCode, Map<String, String> infoMap) {
			// Closes the progress dialog opened by a gender choice, whatever the result.
			CommonUtils.dismissProgressDialog(mProgressDialog);
			if (errCode == 0) {
				setUserInfo();
			}else{
				// Errors are reported only when the failed change carried a gender key, which is
				// what this screen sends.
				if(infoMap.containsKey("gender")){
					CommonUtils.showToastOnMainThread(UserInfoActivity.this,
							getString(R.string.edit_user_info_fail) + errCode, Toast.LENGTH_LONG);
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app often makes this activity be re-created before its result arrives.
		outState.putString("photoPath", mPhotoPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserManager.getInstance().removeUserInfoChangeListener(mUserInfoChangeListener);
	}

	
	private void setUserInfo() {
		MemberInfo info = UserManager.getInstance().getMemberInfo();
		
		textView_userNikky.setText(info.nickname);
		// Gender is stored as a string: null, the literal "null" or "2" mean unknown, "0" means
		// male, and any other value, such as "1", is shown as female.
		if (info.gender == null || info.gender.equals("null") || info.gender.equals("2")) {
			textView_userSexy.setText(getString(R.string.sexy_unknow));
			sexPosition = 2;
        }else if(info.gender.equals("0")){
			textView_userSexy.setText(getString(R.string.sexy_male));
			sexPosition = 0;
		} else {
			textView_userSexy.setText(getString(R.string.sexy_female));
			sexPosition = 1;
		}
		textView_userPhone.setText(info.mobile);

		ImageLoader.getInstance().displayImage(info.headposter, imageView_userIcon,mOptions);
		imageView_userIcon.setBorderVisible(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userIcon:
			showChoosePhoto();
			break;
		case R.id.layout_userNikky:
			startActivity(new Intent(this,ChangeNikkyActivity.class));
			break;
		case R.id.layout_userSexy:
			selectSexy();
			break;

		default:
			break;
		}
	}

	private String getCameraFilePath() {
		File filepath = Environment.getExternalStorageDirectory();
		// A single-level mkdir under the external storage root; the path is returned whether or
		// not the directory was made.
		File clipDir = new File(filepath, "/imageClip");
		if (!clipDir.exists()) {
			clipDir.mkdir();
		}
		return clipDir.getAbsolutePath();
	}

	private void showChoosePhoto() {
		View v = LayoutInflater.from(this).inflate(R.layout.view_selectpicture,
				null, false);
		v.findViewById(R.id.layout_take_photos).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file;
						try {
							// The same temp.jpg is reused for each capture; createNewFile leaves
							// an existing file in place.
							file = new File(getCameraFilePath(), "temp.jpg");
							file.createNewFile();
							// Stored before launching because onActivityResult reads this path,
							// not the result intent, for camera shots.
							mPhotoPath = file.getPath();
							// The file is shared through a FileProvider whose authority is the
							// package name plus ".fileprovider", and the write grant lets the
							// camera app save into it.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
									UserInfoActivity.this, getPackageName() + ".fileprovider", file));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						} catch (IOException e) {
							e.printStackTrace();
						}
						startActivityForResult(intent, TAKE_PIC_CODE);
						mAlertDialog.dismiss();
					}
				});

		v.findViewById(R.id.layout_choose_album).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cleared so onActivityResult resolves the picked image through the
						// content resolver instead of reusing an earlier camera path.
						mPhotoPath = null;
						Intent pickIntent = new Intent(Intent.ACTION_PICK,
								null);
						pickIntent
								.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
						startActivityForResult(pickIntent, GET_PIC_CODE);
						mAlertDialog.dismiss();
					}
				});
		TextView modifyTitle = (TextView) v
				.findViewById(R.id.layout_modify_title);
		modifyTitle.getPaint().setFakeBoldText(true);
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setView(v);
		mAlertDialog.show();
		// The window size is set after show(), fixing the dialog at 292 by 216 dp.
		WindowManager.LayoutParams lp = mAlertDialog.getWindow()
				.getAttributes();
		lp.width = Util.dp2px(this, 292);
		lp.height = Util.dp2px(this, 216);
		mAlertDialog.getWindow().setAttributes(lp);
	}

	private void selectSexy() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_sexinfo, null, false);
		// Reuses mAlertDialog, so from here the field refers to the gender dialog, which each
		// choice dismisses.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setView(view);
		mAlertDialog.show();
		WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
		lp.width = Util.dp2px(this, 292);
		mAlertDialog.getWindow().setAttributes(lp);
		TextView title = (TextView) view.findViewById(R.id.sexinfo_title);
		title.getPaint().setFakeBoldText(true);
		final CheckedTextView checkMale = (CheckedTextView) view.findViewById(android.R.id.text1);
		final CheckedTextView checkFemale = (CheckedTextView) view.findViewById(android.R.id.text2);
		final CheckedTextView checkUnknown = (CheckedTextView) view.findViewById(R.id.text3);

		// Pre-checks the entry matching the gender currently displayed.
		if (sexPosition == 0) {
			checkMale.setChecked(true);
			checkMale.setCheckMarkDrawable(R.drawable.ic_check_dialog);
		} else if (sexPosition == 1) {
			checkFemale.setChecked(true);
			checkFemale.setCheckMarkDrawable(R.drawable.ic_check_dialog);
		} else if (sexPosition == 2) {
			checkUnknown.setChecked(true);
			checkUnknown.setCheckMarkDrawable(R.drawable.ic_check_dialog);
		}

		checkMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMale.setChecked(true);
				checkMale.setCheckMarkDrawable(R.drawable.ic_check_dialog);
				mAlertDialog.dismiss();
				CommonUtils.showProgressDialog(mProgressDialog, getString(
                        R.string.loading));
				// Example: choosing male sets 0, so the map sent is gender -> "0", which
				// setUserInfo later reads back as male.
				sexPosition = 0;
				UserManager.getInstance().updateUserInfo(Collections.singletonMap("gender", "" + sexPosition));
			}
		});
		checkFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkFemale.setChecked(true);
				checkFemale.setCheckMarkDrawable(R.drawable.ic_check_dialog);
				mAlertDialog.dismiss();
				CommonUtils.showProgressDialog(mProgressDialog, getString(
                        R.string.loading));
				sexPosition = 1;
				UserManager.getInstance().updateUserInfo(Collections.singletonMap("gender", "" + sexPosition));

			}
		});
		checkUnknown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUnknown.setChecked(true);
				checkUnknown.setCheckMarkDrawable(R.drawable.ic_check_dialog);
				mAlertDialog.dismiss();
				CommonUtils.showProgressDialog(mProgressDialog, getString(
						R.string.loading));
				sexPosition = 2;
				UserManager.getInstance().updateUserInfo(Collections.singletonMap("gender", "" + sexPosition));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the screen as it is.
		if (resultCode != android.app.Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case GET_PIC_CODE:
		case TAKE_PIC_CODE:
			// Only the gallery path arrives here with a null path; the image's DATA column is read
			// from the first row of the query on the returned URI.
			if (mPhotoPath == null) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor =getContentResolver().query(
						selectedImage, null, null, null, null);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					mPhotoPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			// Closes the chooser if it is still showing before moving on.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}
			// PhotoEditActivity receives the resolved file path under the "path" extra.
			Intent intent = new Intent(UserInfoActivity.this,PhotoEditActivity.class);
			intent.putExtra("path",mPhotoPath);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
