package com.gartalia.vrlauncher.action.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.valrador.vrstore.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ProfileTest {
    private final UserManager um = UserManager.getInstance();

    /**
     * The manager is a shared singleton and each test signs in, so each test ends logged out.
     */
    @After
    public void tearDown() {
        um.logout(false);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void genderAndNicknameChangesShowOnProfile() {
        Members.signIn();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A newly signed-in member has no gender.
        assertEquals("Not set", text(profile, R.id.textView_userSexy));

        profile.findViewById(R.id.layout_userSexy).performClick();
        // The dialog's second option sets Female, which the member stores as "1".
        ShadowDialog.getLatestDialog().findViewById(android.R.id.text2).performClick();
        Engines.await(() -> "Female".equals(text(profile, R.id.textView_userSexy)));
        assertEquals("1", um.getMemberInfo().gender);

        profile.findViewById(R.id.layout_userNikky).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        ChangeNikkyActivity nikky = Robolectric.buildActivity(ChangeNikkyActivity.class, edit).setup().get();
        // With no nickname set, the edit field starts with the member's mobile.
        assertEquals(um.getMemberInfo().mobile, text(nikky, R.id.nikky_edit));
        ((TextView) nikky.findViewById(R.id.nikky_edit)).setText("Stargazer");
        nikky.findViewById(R.id.nikky_save).performClick();
        Engines.await(nikky::isFinishing);
        // The profile shows the new nickname without being re-created.
        assertEquals("Stargazer", text(profile, R.id.textView_userNikky));
    }

    @Test
    public void cameraPictureCroppedBecomesAvatar() throws Exception {
        Members.signIn();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        controller.get().findViewById(R.id.layout_userIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_take_photos).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The crop screen's path extra is compared with this file, so it must be where the profile
        // screen expects the photo.
        File photo = new File(Environment.getExternalStorageDirectory(), "imageClip/temp.jpg");
        // The test writes an 800×600 JPEG here as the camera's picture.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The camera app makes the profile screen be re-created before the result comes back.
        UserInfoActivity profile = controller.recreate().get();
        // The result goes to the re-created instance with no data, so the photo must be found by
        // its file path.
        shadowOf(profile).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(photo.getPath(), crop.getStringExtra("path"));

        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, crop).setup().get();
        edit.findViewById(R.id.photo_edit_done).performClick();
        Engines.await(edit::isFinishing);
        // The headposter value is the failure message, so a failed check shows the URL.
        assertTrue(um.getMemberInfo().headposter, um.getMemberInfo().headposter
                .startsWith("http://images.example/public/image/avatars/"));
    }
}
