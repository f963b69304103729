package com.gartalia.vrlauncher.action.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.gartalia.common.util.FileUploader;
import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.view.ClipSquareImageView;
import com.valrador.vrstore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Crops the picture named by the "path" extra with ClipSquareImageView; the clip is uploaded with
 * FileUploader and the avatar URL it answers is saved as the member's headposter.
 */
public class PhotoEditActivity extends BaseActionBarActivity implements View.OnClickListener {
	private static final String UPLOAD_URL = "https://zeus.d3dstore.com/v1.5/home/uploadHeadImage";
	private static final int MAX_SIDE = 1280;

	private ClipSquareImageView mClipView;
	private View mDone;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);
		mClipView = (ClipSquareImageView) findViewById(R.id.photo_clip_view);
		mDone = findViewById(R.id.photo_edit_done);
		mDone.setOnClickListener(this);
		Bitmap bitmap = decode(getIntent().getStringExtra("path"));
		// A missing path or an unreadable file ends the screen before the listener is added.
		if (bitmap == null) {
			Toast.makeText(this, R.string.photo_edit_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mClipView.setImageBitmap(bitmap);
		UserManager.getInstance().addUserInfoChangeListener(mListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserManager.getInstance().removeUserInfoChangeListener(mListener);
	}

	/** Decodes the picture scaled down by a power of two to MAX_SIDE at most; null if unreadable. */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles until both sides fit MAX_SIDE: a 4000x3000 picture gives sample 4 (1000x750). An
		// unreadable file leaves sample at 1, and the second decode returns null.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onClick(View v) {
		// Without a signed-in member there is no token to upload with, so the screen just closes.
		MemberInfo info = UserManager.getInstance().getUserInfo();
		if (info == null) {
			finish();
			return;
		}
		// The same cache file is overwritten on every save.
		final File file = new File(getCacheDir(), "headImage.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mClipView.getClippedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, R.string.photo_edit_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled during upload and update; it comes back on upload failure or when the listener
		// hears "headposter".
		mDone.setEnabled(false);
		final String url = UPLOAD_URL + "?token=" + info.token;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload runs off the main thread. Its result goes back through mHandler, so
				// the views and UserManager are touched on the main thread.
				final String headposter = FileUploader.uploadFile(file, url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// null means the upload failed; otherwise it is the avatar URL saved as
						// headposter.
						if (headposter == null) {
							mDone.setEnabled(true);
							Toast.makeText(PhotoEditActivity.this, R.string.photo_upload_fail, Toast.LENGTH_LONG).show();
						} else {
							UserManager.getInstance().updateUserInfo(Collections.singletonMap("headposter", headposter));
						}
					}
				});
			}
		}).start();
	}

	private final UserManager.OnUserInfoChangeListener mListener = new UserManager.OnUserInfoChangeListener() {
		@Override
		public void onUserInfoChanged(int errCode, Map<String, String> infoMap) {
			// Only an answer carrying "headposter" belongs to this screen.
			if (!infoMap.containsKey("headposter")) {
				return;
			}
			mDone.setEnabled(true);
			if (errCode == 0) {
				finish();
			} else {
				Toast.makeText(PhotoEditActivity.this, getString(R.string.edit_user_info_fail) + errCode,
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
