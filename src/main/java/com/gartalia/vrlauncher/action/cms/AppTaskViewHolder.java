/*
 * Extends the app entry with a line giving the size and install count. When a task is shown
 * through showPausedState, it also shows the downloaded and total size and the download speed.
 */
package com.gartalia.vrlauncher.action.cms;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

public class AppTaskViewHolder extends AppItemViewHolder {
	private TextView sizeView;
    private TextView fileSizeView;
    private TextView rateView;

    public AppTaskViewHolder(View v, Handler handler) {
		super(v, handler);

        sizeView = (TextView) v.findViewById(R.id.textview_appSize);

        fileSizeView = (TextView) v.findViewById(R.id.item_taskmanager_filesize);
        rateView = (TextView) v.findViewById(R.id.item_taskmanager_rate);
    }

    @Override
    public void bind(Object item, int position) {

        super.bind(item, position);

        if (appItem != null) {

            // Integer division truncates, so 5,767,168 bytes (5.5 MB) prints as "5M", and anything
            // under 1 MB prints as "0M".
            long MB = appItem.fileSize / 1024L / 1024L;       // modify the file size from byte to MegaByte
            String fileSizeMB = MB + "M";

            // Three spaces separate the size from the install count, which CommonUtils formats.
            String  appFileSizeAndRecommend = fileSizeMB + "   ";
            appFileSizeAndRecommend += CommonUtils.formatCount(appItem.installationTimes, context);
            sizeView.setText(appFileSizeAndRecommend);
        }
    }

	@Override
	protected void showPausedState(DownloadInfo downloadInfo){
        super.showPausedState(downloadInfo);
        // The base bind calls this only for state 1, so the check passes on that path.
        if(downloadInfo.getState() == 1){
            String[] totalSize = CommonUtils.formatSizeParts(downloadInfo.fileSize, 0, true, null);
            // The total's unit, totalSize[1], is handed to the second call and appended only once,
            // after the total. A fileSize of 0 or less leaves the text empty.
            String[] size = CommonUtils.formatSizeParts(downloadInfo.getDownloadedSize(), 0, true, totalSize[1]);
            String sizeString = downloadInfo.fileSize <= 0 ? "" : size[0] + "/" + totalSize[0] + totalSize[1];
            fileSizeView.setText(sizeString);
            String speed = CommonUtils.formatSize(downloadInfo.downloadSpeed, 2, false);
            rateView.setText(speed + "/s");
        }
	}
}
