package com.gartalia.vrlauncher.action.game;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.action.cms.AppTaskViewHolder;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.valrador.vrstore.R;

import java.util.List;

/**
 * One app's page (extra "app_data" = AppItemInfo): its card with the same
 * download/update/pause/resume/install/open button as the lists, then its version and
 * description. The card follows the download engine's task list.
 */
public class AppDetailActivity extends BaseActionBarActivity {
    private AppItemInfo appItem;
    private AppTaskViewHolder holder;

    private final DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener() {
        @Override
        public void onTaskListChanged(List<DownloadInfo> taskInfos) {
            // Every task list change rebinds the single card, at position 0, so its button follows
            // the engine.
            holder.bind(appItem, 0);
        }

        @Override
        public void onTaskStateChanged(int taskId, int state, String fileName, String filePath) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appItem = (AppItemInfo) getIntent().getSerializableExtra("app_data");
        // Without the extra there is nothing to show, so the activity finishes before any layout
        // is set.
        if (appItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_app_detail);
        setTitle(appItem.getTitle());

        holder = new AppTaskViewHolder(findViewById(R.id.app_detail_card), new Handler()) {
            @Override
            protected void showAppItem(AppItemInfo info) {
                super.showAppItem(info);
                // the card's tap opens this page: here it does nothing
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            }
        };
        ((TextView) findViewById(R.id.tv_app_version)).setText(getString(R.string.app_detail_version, appItem.versionName));
        ((TextView) findViewById(R.id.tv_app_desc)).setText(appItem.description);
        // Added after holder exists, because the listener uses it.
        DownloadEngine.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the app may have been installed or removed meanwhile
        holder.bind(appItem, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // holder is null only when onCreate returned early, and then no listener was added.
        if (holder != null) {
            DownloadEngine.getInstance().removeListener(downloadListener);
        }
    }
}
