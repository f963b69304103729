package com.gartalia.vrlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.manager.ApkDownloadMgr;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.manager.PlayerLauncher;
import com.gartalia.vrlauncher.manager.VideoDownloadManager;
import com.gartalia.vrlauncher.model.CmsVedioDetailInfo;
import com.gartalia.vrlauncher.model.VOPrice;
import com.gartalia.vrlauncher.view.EmptyView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.vrstore.R;

import java.util.ArrayList;

/**
 * One album (extra "albumid"): poster, title, score, people and description from the catalogue's
 * album detail; Play hands the selected video to VR through PlayerLauncher, Download makes its
 * video task through VideoDownloadManager. A priced album carries its price to both.
 */
public class DetailActivity extends BaseActionBarActivity {
    /**
     * The "what" of the album detail reply.
     */
    private static final int MSG_ALBUM = 1;
    /** VOPrice.productType of an album (the server's orders use it). */
    private static final int PRODUCT_ALBUM = 1;

    /** The album detail with its price, as the catalogue sends it. */
    static class Album extends CmsVedioDetailInfo {
        private static final long serialVersionUID = 1L;
        /**
         * Zero or less means the album is free; see getPrice.
         */
        int price;
        int currencyId;
    }

    private int albumId;
    private boolean vertical;
    private Album album;
    private EmptyView emptyView;

    /**
     * Built on the main thread, so the replies for the album and the download are handled there
     * and may touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALBUM) {
                // arg1 0 with a body is success. When a request fails, an album already shown
                // stays on screen. Only when nothing has been shown yet does the empty view
                // appear.
                if (msg.arg1 == 0 && msg.obj != null) {
                    album = (Album) msg.obj;
                    emptyView.setState(EmptyView.ViewState.Gone);
                    showAlbum();
                } else if (album == null) {
                    emptyView.setState(EmptyView.ViewState.Empty);
                }
            } else if (msg.what == ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG) {
                // the download's creation result
                int text = msg.arg1 == 0 || msg.arg1 == 10003 ? R.string.movie_download_started
                        : msg.arg1 == 10002 ? R.string.movie_downloaded : 0;
                Toast.makeText(DetailActivity.this, text != 0 ? getString(text)
                        : getString(R.string.movie_download_result, msg.arg1), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static void start(Context context, View view, int albumId) {
        start(context, view, albumId, false);
    }

    /**
     * The context must be an Activity because it is cast for the shared-element transition of
     * view. When vertical is true, the tile poster is used instead of the horizontal one.
     */
    public static void start(Context context, View view, int albumId, boolean vertical) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("albumid", albumId);
        intent.putExtra("vertical", vertical);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                new Pair<View, String>(view, "detail:header:image"));
        ActivityCompat.startActivity((Activity) context, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);
        // With no extra, albumId is 0 and the request asks for albums/0.
        albumId = getIntent().getIntExtra("albumid", 0);
        vertical = getIntent().getBooleanExtra("vertical", false);
        setTitle(R.string.movie_detail);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                load();
            }
        });
        findViewById(R.id.bt_detail_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        findViewById(R.id.bt_detail_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        load();
    }

    /**
     * Shows Loading until the reply. Retry calls this again.
     */
    private void load() {
        emptyView.setState(EmptyView.ViewState.Loading);
        MessageDispatcher.getInstance().request(MessageDispatcher.API + "albums/" + albumId, Album.class, MSG_ALBUM,
                false, handler);
    }

    private void showAlbum() {
        setTitle(album.title);
        ((TextView) findViewById(R.id.tv_detail_title)).setText(album.title);
        ((TextView) findViewById(R.id.tv_detail_score)).setText(album.getScore());
        // A line is added only for a field that is present, and trim drops the last newline. For
        // example, only directors and genres give two lines.
        StringBuilder info = new StringBuilder();
        if (album.directors != null) {
            info.append(getString(R.string.movie_directors)).append(TextUtils.join(", ", album.directors)).append('\n');
        }
        if (album.actors != null) {
            info.append(getString(R.string.movie_actors)).append(TextUtils.join(", ", album.actors)).append('\n');
        }
        if (album.genres != null) {
            info.append(getString(R.string.movie_genres)).append(TextUtils.join("/", album.genres)).append('\n');
        }
        if (album.releaseDate != null) {
            info.append(getString(R.string.movie_release)).append(album.releaseDate).append('\n');
        }
        // A free album shows no price line.
        if (album.price > 0) {
            info.append(getString(R.string.movie_price, album.price));
        }
        ((TextView) findViewById(R.id.tv_detail_info)).setText(info.toString().trim());
        ((TextView) findViewById(R.id.tv_detail_desc)).setText(album.description);
        String poster = vertical ? AppIconHelper.getTileImageUrl(album) : AppIconHelper.getHorizontalImageUrl(album);
        ImageLoader.getInstance().displayImage(poster, (ImageView) findViewById(R.id.iv_detail_poster),
                new ImageOptionsBuilder().forResource(R.drawable.default_movie_horizontal).build());
    }

    /** The album's price in its currency, or null for a free album. */
    private VOPrice getPrice() {
        // Zero or a negative price counts as free, so play and download get null.
        if (album.price <= 0) {
            return null;
        }
        VOPrice price = new VOPrice();
        price.productName = album.title;
        price.productId = album.id;
        price.productType = PRODUCT_ALBUM;
        VOPrice.PriceInfo info = new VOPrice.PriceInfo();
        info.price = album.price;
        info.currencyId = album.currencyId;
        // A single price entry, in the album's own currency.
        price.prices = new ArrayList<>();
        price.prices.add(info);
        return price;
    }

    private void play() {
        // Taps are ignored until the detail has loaded with at least one video.
        if (album == null || album.films == null || album.films.isEmpty()) {
            return;
        }
        // Play and download both go through selectVedio to pick the video.
        CmsVedioDetailInfo.Vedio film = PlayerLauncher.selectVedio(album.films);
        new PlayerLauncher(this).play(film.mode, getPrice(), film.subtitles, album.title, album.id, film.videoId, false);
    }

    private void download() {
        if (album == null || album.films == null || album.films.isEmpty()) {
            return;
        }
        CmsVedioDetailInfo.Vedio film = PlayerLauncher.selectVedio(album.films);
        // The file is named after the title plus ".mp4", and the subtitles go as JSON text. The
        // result of creating the task comes back to handler as RET_CREATE_DOWNLOAD_MSG.
        new VideoDownloadManager().startTask(this, getPrice(), album.id, album.title + ".mp4", film.videoId,
                new Gson().toJson(film.subtitles), AppIconHelper.getHorizontalImageUrl(album), film.mode, handler);
    }
}
