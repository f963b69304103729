package com.gartalia.vrlauncher.action.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.manager.PlayerLauncher;
import com.gartalia.vrlauncher.util.AppActionLauncher;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

import java.util.List;

/**
 * The Downloads tab: every download task, grouped Movies / Games / Pictures, each row offering the
 * action its state allows; an edit mode selects tasks and deletes them with their files.
 */
public class TaskManagerFragment extends BaseFragment implements TaskListAdapter.OnTaskActionListener {
    private ExpandableListView listView;
    private EmptyView emptyView;
    private TextView editButton;
    private View deleteButton;
    private TaskListAdapter adapter;
    private DownloadEngine downloadEngine;
    private boolean editMode;

    /**
     * Any state change rebuilds the whole list from the engine's task list.
     */
    private final DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener() {
        @Override
        public void onTaskStateChanged(int taskId, int state, String fileName, String filePath) {
            refresh(downloadEngine.getTaskList());
        }

        @Override
        public void onTaskListChanged(List<DownloadInfo> taskList) {
            refresh(taskList);
        }
    };

    public TaskManagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_taskmanager, container, false);
        listView = (ExpandableListView) root.findViewById(R.id.taskmanager_listview);
        emptyView = (EmptyView) root.findViewById(R.id.taskmanager_empty_tip);
        emptyView.setEmptyText(R.string.taskmanager_emptytip).setEmptyImage(R.drawable.image_empty_update);
        editButton = (TextView) root.findViewById(R.id.taskmanager_edit);
        deleteButton = root.findViewById(R.id.taskmanager_delete);
        adapter = new TaskListAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the click keeps groups from collapsing; refresh expands them all.
                return true; // groups stay expanded
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Outside edit mode the click goes back to the list; rows act through onAction.
                if (!editMode) {
                    return false;
                }
                DownloadInfo info = (DownloadInfo) adapter.getChild(groupPosition, childPosition);
                // The selection lives on the DownloadInfo itself, not in the adapter. The delete
                // button and setEditMode read it back from getTaskList.
                info.checked = !info.checked;
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DownloadInfo info : downloadEngine.getTaskList()) {
                    if (info.checked) {
                        downloadEngine.deleteTaskRecord(info.downloadId, true);
                    }
                }
                // Leaving edit mode clears every checked flag.
                setEditMode(false);
            }
        });

        downloadEngine = DownloadEngine.getInstance();
        downloadEngine.addListener(downloadListener);
        // This is the first fill; later fills come from downloadListener.
        refresh(downloadEngine.getTaskList());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (downloadEngine != null) {
            downloadEngine.removeListener(downloadListener);
        }
    }

    private void refresh(List<DownloadInfo> list) {
        // Engine callbacks can come before the view exists or after the fragment is detached; they
        // are dropped then.
        if (adapter == null || !isAdded()) {
            return;
        }
        adapter.clear();
        // Install state for app downloads is worked out before the adapter sees them; onAction
        // reads it back as status.
        for (DownloadInfo info : list) {
            if (info instanceof AppDownloadInfo) {
                ((AppDownloadInfo) info).status = TaskListAdapter.getInstallState((AppDownloadInfo) info);
            }
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        // Groups are rebuilt on every refresh, so each one is expanded again.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // The empty view shows only when the adapter holds no items.
        emptyView.setState(adapter.getItemCount() > 0 ? EmptyView.ViewState.Gone : EmptyView.ViewState.Empty);
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            for (DownloadInfo info : downloadEngine.getTaskList()) {
                info.checked = false;
            }
        }
        // Row buttons are disabled while editing, so a tap only toggles selection.
        adapter.setClickDisabled(edit);
        adapter.notifyDataSetChanged();
        editButton.setText(edit ? R.string.ok : R.string.taskmanager_edit);
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Paging and the tabs are locked during edit mode, but only when the host is
        // TaskAndUpdateActivity.
        if (getActivity() instanceof TaskAndUpdateActivity) {
            TaskAndUpdateActivity activity = (TaskAndUpdateActivity) getActivity();
            activity.getViewPager().setScrollEnabled(!edit);
            activity.getTabView().setEnabled(!edit);
            activity.getTabView().setVisibility(edit ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves edit mode and clears the selection; only a second back leaves the
        // screen.
        if (editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onAction(View row, DownloadInfo info) {
        // An app download with status 9 launches the app instead of acting on the download.
        if (info instanceof AppDownloadInfo && ((AppDownloadInfo) info).status == 9) {
            AppDownloadInfo app = (AppDownloadInfo) info;
            AppActionLauncher.launch(getActivity(), app.appKey, app.appId, app.pkgName, app.downloadType, 4);
            return;
        }
        int state = info.getState();
        // States 0 and 1 pause, 2 and 4 resume, and 3 installs or plays; any other state does
        // nothing.
        if (state == 1 || state == 0) {
            downloadEngine.pauseTask(info.downloadId);
        } else if (state == 2 || state == 4) {
            // Resuming needs the network; nothing starts without it.
            if (!CommonUtils.isAppReady()) {
                Toast.makeText(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            downloadEngine.confirmResumeTask(getActivity(), info.downloadId);
        } else if (state == 3) {
            if (info instanceof AppDownloadInfo) {
                InstallManager.getInstance().installApk((AppDownloadInfo) info);
            } else if (info instanceof VideoDownloadTask) {
                PlayerLauncher.playLocal(getActivity(), (VideoDownloadTask) info);
            }
        }
    }
}
