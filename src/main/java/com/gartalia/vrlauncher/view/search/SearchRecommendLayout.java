/*
 * Groups recommended search keys by category into four containers from the inflated
 * search_recommend_layout. setSearchKeys empties the containers, buckets each VOSearchKey's list
 * by its type string, and adds one SearchHotkeyLayout per non-empty bucket with a category tag
 * from 0 to 3. This view listens to every hotkey row it creates and forwards each tap, with its
 * tag, to the listener set through setOnHotkeyClickListener. The containers are looked up in
 * onFinishInflate, so setSearchKeys relies on that having run.
 */
package com.gartalia.vrlauncher.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.model.VOSearchKey;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class SearchRecommendLayout extends RelativeLayout implements SearchHotkeyLayout.OnHotkeyClickListener {
    private ClassLogger logger = new ClassLogger(SearchRecommendLayout.class);
    private Context context;
    /**
     * Copy of the data last given to setSearchKeys, replaced on each call.
     */
    ArrayList<VOSearchKey> searchKeys;
    private LinearLayout panoramaContainer, movieContainer, gameContainer, galleryContainer;
    private SearchHotkeyLayout.OnHotkeyClickListener hotkeyClickListener;

    public SearchRecommendLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchRecommendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecommendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        this.context = context;
        searchKeys = new ArrayList<VOSearchKey>();
        // Inflated with attach set to true, so the layout's views become children of this view.
        LayoutInflater.from(context).inflate(R.layout.search_recommend_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once this view's own XML inflation finishes. The four fields stay null until then,
        // and setSearchKeys dereferences them.
        panoramaContainer = (LinearLayout)findViewById(R.id.hotkey_paranoma);
        movieContainer = (LinearLayout) findViewById(R.id.hotkey_movie);
        gameContainer = (LinearLayout) findViewById(R.id.hotkey_game);
        galleryContainer = (LinearLayout) findViewById(R.id.hotkey_gallery);
    }

    /**
     * Each call replaces the hotkey rows of the four containers.
     */
    public void setSearchKeys(ArrayList<VOSearchKey> data) {
        panoramaContainer.removeAllViews();
        movieContainer.removeAllViews();
        gameContainer.removeAllViews();
        galleryContainer.removeAllViews();
        searchKeys.clear();
        searchKeys.addAll(data);
        ArrayList<String> panoramaKeys = new ArrayList<String>();
        ArrayList<String> movieKeys = new ArrayList<String>();
        ArrayList<String> gameKeys = new ArrayList<String>();
        ArrayList<String> imageKeys = new ArrayList<String>();
        // Empty data leaves all four containers empty and only logs a message.
        if (searchKeys.size() > 0) {
            for (VOSearchKey key : searchKeys) {
                // Entries of the same type are concatenated in order, and types other than these
                // four are skipped. ALBUM feeds the movie container and IMAGE feeds the gallery
                // one.
                if (key.type.equals("PANORAMA")) {
                    panoramaKeys.addAll(key.list);
                } else if (key.type.equals("ALBUM")) {
                    movieKeys.addAll(key.list);
                } else if (key.type.equals("GAME")) {
                    gameKeys.addAll(key.list);
                } else if (key.type.equals("IMAGE")) {
                    imageKeys.addAll(key.list);
                }
            }

            // Tags 0 to 3 name the category (panorama, movie, game, gallery) carried in the
            // forwarded click.
            if (panoramaKeys.size() > 0) {
                SearchHotkeyLayout hotkeyLayout = new SearchHotkeyLayout(context);
                hotkeyLayout.setHotkeys(context, panoramaKeys, 0);
                panoramaContainer.addView(hotkeyLayout);
                // The listener is read only when a tap happens, so registering it after addView
                // has the same effect.
                hotkeyLayout.setOnHotkeyClickListener(this);
            }
            if (movieKeys.size() > 0) {
                SearchHotkeyLayout hotkeyLayout = new SearchHotkeyLayout(context);
                hotkeyLayout.setHotkeys(context, movieKeys, 1);
                movieContainer.addView(hotkeyLayout);
                hotkeyLayout.setOnHotkeyClickListener(this);
            }
            if (gameKeys.size() > 0) {
                SearchHotkeyLayout hotkeyLayout = new SearchHotkeyLayout(context);
                hotkeyLayout.setHotkeys(context, gameKeys, 2);
                gameContainer.addView(hotkeyLayout);
                hotkeyLayout.setOnHotkeyClickListener(this);
            }
            if (imageKeys.size() > 0) {
                SearchHotkeyLayout hotkeyLayout = new SearchHotkeyLayout(context);
                hotkeyLayout.setHotkeys(context, imageKeys, 3);
                galleryContainer.addView(hotkeyLayout);
                hotkeyLayout.setOnHotkeyClickListener(this);
            }
        } else {
            logger.log("handle Recommend Data error");
        }
    }

    public void setOnHotkeyClickListener(SearchHotkeyLayout.OnHotkeyClickListener listener) {
        hotkeyClickListener = listener;
    }

    @Override
    public void onHotkeyClick(String hotkey, int tag) {
        if (hotkeyClickListener != null) {
            hotkeyClickListener.onHotkeyClick(hotkey, tag);
        }
    }
}
