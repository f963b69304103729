package com.gartalia.vrlauncher.action.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.action.home.PanoramaHomeFragment;
import com.gartalia.vrlauncher.action.home.Tabs;
import com.gartalia.vrlauncher.helper.GalleryRecordHelper;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.GalleryStartParams;
import com.gartalia.vrlauncher.view.EmptyView;
import com.google.gson.Gson;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

/** The Gallery tab, a photo catalogue and a photo's page against the stand-in catalogue. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTabTest {

    @Before
    public void setUp() {
        Tabs.online();
    }

    /**
     * The gallery type goes into the intent through putInto, and GalleryType.fromIntent reads it
     * back.
     */
    private static GalleryRecmdActivity catalogue(String href, GalleryType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryRecmdActivity.class)
                .putExtra("title", "Photos").putExtra("href", href).putExtra("isPanorama", true);
        type.putInto(intent);
        return Robolectric.buildActivity(GalleryRecmdActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void featuredAndCategoriesListTheirEntries() {
        GalleryTabFragment tab = new GalleryTabFragment();
        AppCompatActivity activity = Tabs.host(tab);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.detail_viewPager);
        PanoramaHomeFragment.PanoramaPagerAdapter pages = (PanoramaHomeFragment.PanoramaPagerAdapter) pager.getAdapter();
        // Pager pages are created lazily, so each page's view is awaited before use.
        Engines.await(() -> pages.getPage(0).getView() != null);
        RecyclerView featured = (RecyclerView) pages.getPage(0).getView().findViewById(R.id.gallery_list);
        // The featured page lists 3 entries and the categories page lists 4.
        assertEquals(3, Tabs.rows(featured).getItemCount());
        pager.setCurrentItem(1);
        Engines.await(() -> pages.getPage(1).getView() != null);
        RecyclerView categories = (RecyclerView) pages.getPage(1).getView().findViewById(R.id.gallery_list);
        assertEquals(4, Tabs.rows(categories).getItemCount());

        Intent open = Tabs.tap(activity, featured, 0);
        assertEquals(GalleryType.GALLERY_TYPE_RECOMMEND, GalleryType.fromIntent(open));
        GalleryRecmdActivity grid = Robolectric.buildActivity(GalleryRecmdActivity.class, open).setup().get();
        // The list is filled asynchronously, so this waits for all 3 entries.
        Engines.await(() -> grid.mLists.size() == 3);
        // the Featured catalogue's banner carries its title
        assertEquals("Featured", ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void secondPageOfAOneEntryModuleShowsTheEmptyView() {
        // Page index 1 is the second page. A module with a single entry leaves it nothing to show,
        // so the empty view appears.
        GalleryListFragment page = GalleryListFragment.newInstance(GalleryType.GALLERY_TYPE_CATGORY, 1);
        Tabs.host(page);
        CmsModuleInfo module = new CmsModuleInfo();
        module.data = new ArrayList<>();
        module.data.add(new CmsModuleInfo.CmsComponent());
        page.onModuleLoaded(0, module);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.empty_relativelayout).getVisibility());
    }

    @Test
    public void photoGridRefreshesAndLoadsMoreUntilTheTotal() {
        GalleryRecmdActivity grid = catalogue("http://api.example/api/v1/photos?type=IMAGE", GalleryType.GALLERY_TYPE_360);
        // The first load brings 16 photos and load-more adds the last 2, up to the total of 18.
        // Refresh goes back to the first 16.
        Engines.await(() -> grid.mLists.size() == 16);
        grid.doLoadMore();
        Engines.await(() -> grid.mLists.size() == 18);
        assertEquals(grid.mRecommendList.total, grid.mLists.size());
        grid.doRefresh();
        Engines.await(() -> grid.mLists.size() == 16);

        // a 360 photo opens its page with its place in the catalogue
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.all_gallery_list);
        Intent detail = Tabs.tap(grid, list, 2); // after the pull header: the second photo
        assertEquals(GalleryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // picIndex is zero-based, so the second photo is 1.
        assertEquals(1, detail.getIntExtra("picIndex", -1));
        assertEquals("http://api.example/api/v1/photos?type=IMAGE", detail.getStringExtra("link"));
    }

    @Test
    public void photoPageShowsThePhotoEntersVrAndDownloadsItOnce() throws Exception {
        Engines.fresh();
        GalleryRecmdActivity grid = catalogue("http://api.example/api/v1/photos?catalog=pano_nature", GalleryType.GALLERY_TYPE_360);
        Engines.await(() -> grid.mLists.size() == 3);
        // Position 1 is the first photo after the pull header, hence picIndex 0 further down.
        Intent open = Tabs.tap(grid, (RecyclerView) grid.findViewById(R.id.all_gallery_list), 1);
        GalleryDetailActivity page = Robolectric.buildActivity(GalleryDetailActivity.class, open).setup().get();
        assertEquals("Alpine Dawn", text(page, R.id.tv_gallery_title));
        assertEquals("Tags: Mountain/ Sunrise", text(page, R.id.tv_photo_tags));
        assertEquals("Size: 29.30K", text(page, R.id.tv_gallery_filesize));
        assertEquals("Source: Ana", text(page, R.id.tv_gallery_from));

        page.findViewById(R.id.bt_gallery_play).performClick();
        Intent vr = shadowOf(page).getNextStartedActivity();
        assertEquals(UnityBridgeActivity.class.getName(), vr.getComponent().getClassName());
        // The gallery enters VR with action_type 2, while the home tabs use 0.
        assertEquals(2, vr.getIntExtra("action_type", 0));
        GalleryStartParams params = new Gson().fromJson(Tabs.unity(vr, "notifyOnlineGallery"), GalleryStartParams.class);
        assertEquals(GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE, params.launchType);
        assertEquals(0, params.picIndex);
        assertEquals("http://api.example/api/v1/photos?catalog=pano_nature", params.link);

        page.findViewById(R.id.bt_gallery_download).performClick();
        // The download record is written asynchronously. The second click finds it and only shows
        // the toast.
        Engines.await(() -> GalleryRecordHelper.findRecordById(301) != null);
        page.findViewById(R.id.bt_gallery_download).performClick();
        assertEquals(page.getString(R.string.picture_has_been_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkLoadsThePhotoById() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vrstore://photo/305"));
        GalleryDetailActivity page = Robolectric.buildActivity(GalleryDetailActivity.class, link).setup().get();
        // The deep link carries only the id, and the page fetches the photo, so the title is
        // awaited.
        Engines.await(() -> "Night Bridge".equals(text(page, R.id.tv_gallery_title)));
        assertEquals("Source: Bo", text(page, R.id.tv_gallery_from));

        page.findViewById(R.id.bt_gallery_play).performClick();
        // A deep-linked photo enters VR through the search variant, which carries the whole
        // photoItemInfo.
        String sent = Tabs.unity(shadowOf(page).getNextStartedActivity(), "notifyOnlineGalleryWithSearch");
        GalleryStartParams params = new Gson().fromJson(sent, GalleryStartParams.class);
        assertEquals(305, params.photoItemInfo.id);
    }

    @Test
    public void failingServerShowsTheEmptyViewAndRetryLoadsAgain() {
        // The server is down only for the first load. Restarting it in finally keeps it up for
        // other tests even if the wait fails.
        StandInServer.stop();
        GalleryRecmdActivity grid;
        try {
            grid = catalogue("http://api.example/api/v1/photos?catalog=pano_city", GalleryType.GALLERY_TYPE_360);
            EmptyView empty = (EmptyView) grid.findViewById(R.id.empty_view);
            Engines.await(() -> empty.findViewById(R.id.empty_relativelayout).getVisibility() == View.VISIBLE);
        } finally {
            StandInServer.ensureStarted();
        }
        // Retry reloads: the list fills and the empty view hides.
        grid.findViewById(R.id.tv_retry_tip).performClick();
        Engines.await(() -> grid.mLists.size() == 3);
        assertTrue(grid.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        assertNotNull(grid.mRecommendList);
    }
}
