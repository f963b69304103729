package com.gartalia.vrlauncher.action.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.vrlauncher.DetailActivity;
import com.gartalia.vrlauncher.action.gallery.GalleryDetailActivity;
import com.gartalia.vrlauncher.action.gallery.GalleryRecmdActivity;
import com.gartalia.vrlauncher.action.gallery.GalleryType;
import com.gartalia.vrlauncher.action.movie.MovieCatalogActivity;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.SortHotWordInfo;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Panorama tab against the stand-in catalogue (modules quanjing and quanjing_recoment). */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTabTest {
    private PanoramaHomeFragment tab;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        Tabs.online();
        tab = new PanoramaHomeFragment();
        // The network is set up before hosting, because the tab loads its pages once it is added.
        activity = Tabs.host(tab);
    }

    private RecyclerView page(int index, int listId) {
        tab.pager.setCurrentItem(index);
        // This waits for the selected page's view; reading it earlier would fail on null.
        Engines.await(() -> tab.pagerAdapter.getPage(index).getView() != null);
        return (RecyclerView) tab.pagerAdapter.getPage(index).getView().findViewById(listId);
    }

    @Test
    public void recommendedFeedShowsBannerAndMovieAndPhotoSections() {
        RecyclerView list = page(0, R.id.cms_list);
        RecyclerView.Adapter rows = Tabs.rows(list);
        HomeRecommendFragment home = (HomeRecommendFragment) tab.pagerAdapter.getPage(0);
        assertEquals(3, home.header.getPageCount());
        // header, then each section's title and cards: 1 + (1 + 4 albums) + (1 + 4 photos)
        assertEquals(11, rows.getItemCount());
        // Rows 1 and 2 are the movie section's title and first card. Row 7 is the photo section's
        // first card after its title at 6, since 1 + (1 + 4) = 6.
        assertEquals(0, rows.getItemViewType(1));
        assertEquals(1, rows.getItemViewType(2));
        assertEquals(6, rows.getItemViewType(7));

        Intent movie = Tabs.tap(activity, list, 2);
        assertEquals(DetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(201, movie.getIntExtra("albumid", 0));
        Intent photo = Tabs.tap(activity, list, 7);
        assertEquals(GalleryDetailActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(301, ((PhotoItemInfo) photo.getSerializableExtra("info")).id);
        // The default of 0 makes this fail if the extra is missing.
        assertEquals(-1, photo.getIntExtra("picIndex", 0));
    }

    @Test
    public void videoAndPhotoPagesListCataloguesThatOpenOnTap() {
        RecyclerView videos = page(1, R.id.gallery_list);
        // There are three video catalogues and four photo catalogues; the tap below opens the last
        // one, at position 3.
        assertEquals(3, Tabs.rows(videos).getItemCount());
        Intent catalogue = Tabs.tap(activity, videos, 0);
        assertEquals(MovieCatalogActivity.class.getName(), catalogue.getComponent().getClassName());
        // The default of false means the extra must be set to pass.
        assertTrue(catalogue.getBooleanExtra("isPanorama", false));
        assertEquals("360 Videos", ((SortHotWordInfo) catalogue.getSerializableExtra("SortHotWordInfo")).title);

        RecyclerView photos = page(2, R.id.gallery_list);
        assertEquals(4, Tabs.rows(photos).getItemCount());
        Intent grid = Tabs.tap(activity, photos, 3);
        assertEquals(GalleryRecmdActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("http://api.example/api/v1/photos?type=IMAGE", grid.getStringExtra("href"));
        assertEquals(GalleryType.GALLERY_TYPE_360, GalleryType.fromIntent(grid));
    }
}
