package com.gartalia.vrlauncher.action.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.gartalia.sweedee.installbackup.InstalledAppManager;
import com.gartalia.user.member.provider.MemberInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.action.login.UserInfoActivity;
import com.gartalia.vrlauncher.action.pay.RechargeRecordActivity;
import com.gartalia.vrlauncher.action.pay.paypassword.PayPasswordTypeActivity;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.AppPageInfo;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.google.gson.Gson;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The user centre the home screen's user button opens: the profile (or sign-in), downloads and
 * updates (given the store-installed apps the catalogue has a newer version of), the payment
 * password, the recharge history, and the download/playback settings the app reads and nothing
 * else writes.
 */
public class UserAndSettingActivity extends BaseActionBarActivity {
    /**
     * One app-list request goes out per type. Both answers reach the same handler and add to the
     * same updates list.
     */
    private static final String[] APP_TYPES = {"GAME", "APP"};

    private TextView userView;
    private final ArrayList<AppItemInfo> updates = new ArrayList<>();

    /**
     * Bound to the thread that builds the activity, the main thread, so the answers are handled
     * there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a successful app-list answer (arg1 0) counts; answers after finish are ignored.
            if (msg.what != MessageDispatcher.MSG_APP_LIST || msg.arg1 != 0 || isFinishing()) {
                return;
            }
            AppPageInfo page = (AppPageInfo) msg.obj;
            Set<String> storeInstalled = new HashSet<>();
            for (InstalledAppManager.InstalledApp app : InstalledAppManager.getInstance().getInstalledApps()) {
                storeInstalled.add(app.packageName);
            }
            if (page.list != null) {
                for (AppItemInfo app : page.list) {
                    // An app is added once: store-installed, update status 10, and not already
                    // listed from the other type's answer.
                    if (storeInstalled.contains(app.packageName) && InstallManager.getUpdateStatus(app) == 10
                            && !hasUpdate(app.packageName)) {
                        updates.add(app);
                    }
                }
            }
            // Set again after each answer, so it turns true as soon as any update is known.
            BadgeFlags.showBadge = !updates.isEmpty();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        userView = (TextView) findViewById(R.id.user_center_user);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> target = UserManager.getInstance().isLoggedIn() ? UserInfoActivity.class : LoginActivity.class;
                startActivity(new Intent(UserAndSettingActivity.this, target));
            }
        });
        findViewById(R.id.user_center_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAndSettingActivity.this, TaskAndUpdateActivity.class);
                // Only the updates known at the time of the tap go along as JSON under "values"; a
                // tap before both answers sends what is there.
                intent.putExtra("values", new Gson().toJson(updates));
                startActivity(intent);
            }
        });
        findViewById(R.id.user_center_pay_password).setOnClickListener(new SignedInStarter(PayPasswordTypeActivity.class));
        findViewById(R.id.user_center_recharge).setOnClickListener(new SignedInStarter(RechargeRecordActivity.class));
        bindSwitch(R.id.settings_mobile_download, "mobile_download", false);
        bindSwitch(R.id.settings_mobile_play, "mobile_play", false);
        bindSwitch(R.id.settings_loop_play, "isloop", false);
        bindSwitch(R.id.settings_notify_install, "is_notify_install_after_download", true);

        for (String type : APP_TYPES) {
            // The requests start only on create; the update list is not refreshed on resume.
            MessageDispatcher.getInstance().requestAppList(false, type, 0, 1000, handler);
        }
    }

    /**
     * Runs on every resume, so a sign-in or a nickname change made from a screen opened here shows
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MemberInfo member = UserManager.getInstance().getMemberInfo();
        if (UserManager.getInstance().isLoggedIn() && member != null) {
            userView.setText(member.nickname);
        } else {
            userView.setText(R.string.user_center_login);
        }
    }

    private boolean hasUpdate(String packageName) {
        for (AppItemInfo app : updates) {
            if (app.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * def applies until the user first toggles; each toggle is written at once.
     */
    private void bindSwitch(int id, final String key, boolean def) {
        Switch view = (Switch) findViewById(id);
        view.setChecked(AppPrefs.getInstance(this).getBoolean(key, def));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.getInstance(UserAndSettingActivity.this).putBoolean(key, isChecked);
            }
        });
    }

    /** Opens a screen of the signed-in user, or the sign-in first. */
    private class SignedInStarter implements View.OnClickListener {
        private final Class<?> target;

        SignedInStarter(Class<?> target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            // Without a sign-in the login screen opens instead, and the user has to tap again
            // afterwards.
            Class<?> screen = UserManager.getInstance().isLoggedIn() ? target : LoginActivity.class;
            startActivity(new Intent(UserAndSettingActivity.this, screen));
        }
    }
}
