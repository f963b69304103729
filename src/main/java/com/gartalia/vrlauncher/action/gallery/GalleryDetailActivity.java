/*
 * Shows one photo's details (title, tags, size, source, description and poster) and lets the user
 * open it in the panorama viewer or queue it for download. Data arrives either from the extras
 * that start() sets, or, for a URI launch, through a MessageDispatcher query whose reply reaches
 * mHandler. Both paths end in initData. mInfo, pIndex and url are shared by these paths and read
 * again by the click listener, gotoPanoramaView and onResume. Clicks do nothing until mInfo is
 * set. With the page-turn flag the layout is wrapped in a PageContainer, and message 1002 ends
 * that launch effect.
 */
package com.gartalia.vrlauncher.action.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.common.util.ResourceUtil;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.MainActivity;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.datadao.GalleryRecord;
import com.gartalia.vrlauncher.helper.GalleryRecordHelper;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.manager.InstallManager;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.GalleryStartParams;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.StereoMode;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.view.BlurImageView;
import com.gartalia.vrlauncher.view.pageturn.PageContainer;
import com.gartalia.vrlauncher.view.pageturn.PageUtils;
import com.valrador.vrstore.R;

import java.io.File;
import java.text.DecimalFormat;

public class GalleryDetailActivity extends
        com.zenvavio.activity.transforms.AnimActivity {
    private static final String ANIM_SCALE_DATA = "anim_scale_data";
    private View actView;
    private static final String ANIM_OPENGL_ENABLED = "anim_opengl_enabled";
    

    /**
     * One mebibyte in bytes; sizes above it are shown in megabytes.
     */
    private static final long FORMAT_SIZE = 1024 * 1024;

    private BlurImageView gallery_poster;
    private TextView tv_gallery_title;
    private PageContainer effectView;
    private boolean isAnimLaunch = false;

    ClassLogger log = new ClassLogger(GalleryDetailActivity.class);

    private TextView tv_photo_tags;
    private TextView tv_gallery_filesize;
    private TextView tv_gallery_from;
    private TextView tv_gallery_desc;

    private View bt_gallery_play;
    private View bt_gallery_download;

    private DisplayImageOptions mOptions;

    PhotoItemInfo mInfo;
    /**
     * -1 means no picture index was given; with url it decides which launch parameters
     * gotoPanoramaView builds.
     */
    int pIndex;
    String url;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MessageDispatcher.MSG_PHOTO_INFO:

                // arg1 of 0 marks a successful reply; any other value, or a null photo, closes the
                // screen. A URI launch has no index or link, so pIndex is -1 and url is empty
                // before the views are filled.
                if (msg.arg1 == 0) {
                    mInfo = (PhotoItemInfo) msg.obj;
                    if (null == mInfo) {
                        finish();
                        break;
                    }

                    pIndex = -1;
                    url = "";

                    initData();
                } else {
                    finish();
                }
                break;
            // Clears the shared PageUtils.launching flag before the container shows its first
            // page.
            case 1002:
                PageUtils.launching = false;
                effectView.showFirstPage();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started with the page-turn effect: the content shows through a PageContainer, which
        // reports 1002 when the effect ends.
        if (getIntent().getBooleanExtra(ANIM_OPENGL_ENABLED, false)) {
            View content = getLayoutInflater().inflate(R.layout.activity_gallery_detail, null);
            effectView = new PageContainer(this, content, true, mHandler, null);
            setContentView(effectView);
        } else {
            setContentView(R.layout.activity_gallery_detail);
        }
        // The options must exist before initData runs, because initData passes them to
        // displayImage.
        mOptions = new ImageOptionsBuilder().forResource(R.drawable.default_gallery_header).build();
        initUI();
        
      
        // For a URI launch the path is split on "/", so "/123" gives ["", "123"] and sp[1] is the
        // id that is queried; the views stay unfilled until the reply reaches mHandler.
        if (getIntent().getScheme() != null) {
			Uri data = getIntent().getData();
			String path = data.getPath();
			log.debug("path=" + path);
			String[] sp = path.split("/");
			MessageDispatcher.getInstance().queryPhotoInfo(true, sp[1], mHandler);
		} else {
	
        // A normal launch expects the serialized photo under "info", which start() places in a
        // Bundle merged into the extras.
        mInfo = (PhotoItemInfo) getIntent().getExtras().get("info");
        pIndex = getIntent().getIntExtra("picIndex", -1);
        url = getIntent().getStringExtra("link");
        initData();
		}
    }

    private void initUI() {
        gallery_poster = (BlurImageView) findViewById(R.id.gallery_poster);
        tv_gallery_title = (TextView) findViewById(R.id.tv_gallery_title);
        // This name must match the one start() gives the shared-element transition, so that the
        // caller's view animates into the poster.
        ViewCompat.setTransitionName(gallery_poster, "detail:header:image");
        tv_photo_tags = (TextView) findViewById(R.id.tv_photo_tags);
        tv_gallery_filesize = (TextView) findViewById(R.id.tv_gallery_filesize);
        tv_gallery_from = (TextView) findViewById(R.id.tv_gallery_from);
        tv_gallery_desc = (TextView) findViewById(R.id.tv_gallery_desc);
        bt_gallery_play = findViewById(R.id.bt_gallery_play);
        bt_gallery_download = findViewById(R.id.bt_gallery_download);
        bt_gallery_play.setOnClickListener(buttonClickListener);
        bt_gallery_download.setOnClickListener(buttonClickListener);
        gallery_poster.setOnClickListener(buttonClickListener);
        
        setTitle(R.string.gallery_detail);
    }

    private void initData() {
        tv_gallery_title.setText(mInfo.getTitle());
        String tags = "";
        if (null != mInfo.tags) {
            // A tags string of the form "[a, b]" becomes "a/ b": commas turn into slashes, the
            // brackets are dropped and the space after each comma stays.
            tags = mInfo.tags.toString().replaceAll(",", "/").replace("[", "")
                    .replace("]", "");
            tv_photo_tags.setText(getString(R.string.movie_genres) + tags);
        }

        // Sizes above 1048576 bytes use megabytes with two decimals (1572864 gives "1.50M");
        // exactly 1048576 falls to the kilobyte branch as "1024.00K"; a positive size up to 1024
        // is shown in bytes; zero or a negative size leaves only the label.
        DecimalFormat df = new DecimalFormat("##0.00");
        String sizeStr = "";
        if (mInfo.fileSize > FORMAT_SIZE)
            sizeStr = df.format((float) mInfo.fileSize / 1024 / 1024) + "M";
        else if (mInfo.fileSize > 1024)
            sizeStr = df.format((float) mInfo.fileSize / 1024) + "K";
        else if (mInfo.fileSize > 0)
            sizeStr = mInfo.fileSize + "B";
        tv_gallery_filesize.setText(getResources().getString(
                R.string.appdetail_size_text)
                + sizeStr);
        tv_gallery_from.setText(getString(R.string.resource)
                + mInfo.authorName);
        tv_gallery_desc.setText(mInfo.description);
        String logoUrl = AppIconHelper.getPosterUrl(mInfo);
        mImageLoader.displayImage(logoUrl, gallery_poster, mOptions);
    }

    /**
     * One listener serves the poster and both buttons; tapping the poster acts the same as the
     * play button.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mInfo == null) {
                return; // a deep link's photo has not arrived yet
            }
            switch (v.getId()) {
            case R.id.gallery_poster:
            case R.id.bt_gallery_play:
                gotoPanoramaView(mInfo);
                break;
            case R.id.bt_gallery_download:
                // When CommonUtils.isAppReady() returns false, a no-network toast is shown and no
                // download task is made.
                if (!CommonUtils.isAppReady()) {
                    Toast.makeText(GalleryDetailActivity.this,
                            ResourceUtil.getString(R.string.no_network_toast),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                createDownload(mInfo);
                break;
            }
        }

    };

    /**
     * Offline, only a photo with a stored GalleryRecord can be opened, and it launches from local
     * storage; otherwise a toast is shown. Online, with pIndex -1 the photo itself is passed with
     * a "from" of SEARCH, while the parameters say ONLINE; otherwise the index and link are passed
     * instead of the photo.
     */
    private void gotoPanoramaView(PhotoItemInfo photo) {
        boolean local = false;
        if (!CommonUtils.isNetworkConnected(this)) {
            if (GalleryRecordHelper.findRecordById(photo.id) == null) {
                Toast.makeText(this, getString(R.string.has_no_using_network),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                local = true;
            }
        }

        Intent tIntent = new Intent(this, UnityBridgeActivity.class);
        tIntent.putExtra(MainActivity.INTENT_PAR_TYPE, MainActivity.LAUNCHER_ACTION_GALLERY);
        GalleryStartParams ps;
        if (local) {
            ps = new GalleryStartParams(GalleryStartParams.GALLERY_LAUNCH_FROM_LOCAL, photo);
            tIntent.putExtra("from", GalleryStartParams.GALLERY_LAUNCH_FROM_LOCAL);
        } else if (pIndex == -1) {
            ps = new GalleryStartParams(GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE, photo);
            tIntent.putExtra("from", GalleryStartParams.GALLERY_LAUNCH_FROM_SEARCH);
        } else {
            ps = new GalleryStartParams(GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE, pIndex, url);
            tIntent.putExtra("from", GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE);
        }

        // The parameters are stored under the class's simple name, "GalleryStartParams".
        tIntent.putExtra(GalleryStartParams.class.getSimpleName(), ps);
        this.startActivity(tIntent);

    }

    /**
     * The context is cast to Activity, so it must be one. The call returns early whenever
     * CommonUtils.isRapidClick(2000) reports true. Every launch from here sets the page-turn flag,
     * so onCreate wraps the layout in a PageContainer.
     */
    public static void start(Context context, View view, PhotoItemInfo info,
            int index, String link) {
        if (CommonUtils.isRapidClick(2000)) {
            return;
        }
        Intent intent = new Intent(context, GalleryDetailActivity.class);
        intent.putExtra(ANIM_OPENGL_ENABLED, true);
        Bundle bd = new Bundle();
        bd.putSerializable("info", info);
        intent.putExtra("picIndex", index);
        intent.putExtra("link", link);
        intent.putExtras(bd);
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation((Activity) context, new Pair(
                        view, "detail:header:image"));
        ActivityCompat.startActivity((Activity) context, intent,
                options.toBundle());
    }

    /**
     * The target folder is the download directory plus "Panorama" or "3D", depending on whether
     * the photo's mode is panoramic. For example, a directory "/d" gives "/d/Panorama". A download
     * is refused if a record already exists for that file, or if the engine already holds a task
     * with the photo's id.
     */
    private void createDownload(PhotoItemInfo photo) {
        
        File fPath = new File(StorageUtil.getDownloadDir());
        if (!fPath.exists()) {
            // mkdirs creates any missing parent folders as well.
            fPath.mkdirs();
        }
        String path = fPath.getAbsolutePath();
        if (!path.endsWith(File.separator))
            path = path + File.separator;

        if (StereoMode.isPanorama(photo.mode))
            path=path+"Panorama";
        else
            path=path+"3D";

        // The lookup path must be built the same way as the file the task writes, folder +
        // separator + title + ".jpg", or an earlier download would not be found.
        GalleryRecord record = GalleryRecordHelper.findRecordByPath(path+File.separator+photo.title+".jpg");// 查找已下载的内容
        if(record!=null){
            CommonUtils.showToastOnMainThread(this,
                    getString(R.string.picture_has_been_download),
                    Toast.LENGTH_SHORT);
            return;
        }
        WorkDownloadInfo info = (WorkDownloadInfo) DownloadEngine
                .getInstance().getTask("" + photo.id);
        if (null != info) {
            CommonUtils.showToastOnMainThread(this,
                    getString(R.string.task_has_been_exist),
                    Toast.LENGTH_SHORT);
        } else {
            WorkDownloadInfo downTask = new WorkDownloadInfo();
            downTask.id = photo.id;
            downTask.mode = photo.mode;
            downTask.type = photo.type;
            downTask.authorId = photo.authorId;
            downTask.description = photo.description;
            downTask.authorName = photo.authorName;
            downTask.fileName = photo.title + ".jpg";
            downTask.url = photo.url;
            downTask.startTime = (int) (System.currentTimeMillis());
            downTask.downloadType = 4;
            downTask.fileSize = photo.fileSize;
            // Any file left at the target path is deleted before the task is queued.
            InstallManager.deleteFile(path + File.separator + downTask.fileName);
            downTask.path = path;
            DownloadEngine.getInstance().createTask(downTask);
            
            Toast.makeText(GalleryDetailActivity.this,
                    getString(R.string.has_been_download), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A photo with a stored record shows the downloaded icon. Without mInfo, such as a URI
        // launch whose reply has not come yet, the default selector is set. A loaded photo with no
        // record keeps its current background.
        if (mInfo != null) {
            GalleryRecord info = GalleryRecordHelper.findRecordById(mInfo.getId());
            if (info != null) {
                bt_gallery_download.setBackgroundResource(R.drawable.ic_download2);
            }
        } else {
            bt_gallery_download
                    .setBackgroundResource(R.drawable.movie_download_selector);

        }

    }
}
