package com.gartalia.vrlauncher.action.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.DetailActivity;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.action.home.PanoramaHomeFragment;
import com.gartalia.vrlauncher.action.home.Tabs;
import com.gartalia.vrlauncher.manager.PlayerLauncher;
import com.gartalia.vrlauncher.model.CmsVedioDetailInfo;
import com.gartalia.vrlauncher.model.PlayerStartParams;
import com.gartalia.vrlauncher.model.SortHotWordInfo;
import com.google.gson.Gson;
import com.valrador.vrstore.R;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The Movies tab, an album's page and a filtered catalogue against the stand-in catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MovieTabTest {
    private AppCompatActivity activity;
    private PanoramaHomeFragment.PanoramaPagerAdapter pages;
    private ViewPager pager;

    @Before
    public void setUp() {
        Tabs.online();
        MovieFragment tab = new MovieFragment();
        activity = Tabs.host(tab);
        pager = (ViewPager) tab.getView().findViewById(R.id.detail_viewPager);
        pages = (PanoramaHomeFragment.PanoramaPagerAdapter) pager.getAdapter();
    }

    /**
     * The page's view may not exist right after setCurrentItem, so wait for it before looking up
     * the list.
     */
    private RecyclerView page(int index, int listId) {
        pager.setCurrentItem(index);
        Engines.await(() -> pages.getPage(index).getView() != null);
        return (RecyclerView) pages.getPage(index).getView().findViewById(listId);
    }

    private static DetailActivity detail(Intent intent) {
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Engines.await(() -> ((TextView) page.findViewById(R.id.tv_detail_title)).getText().length() > 0);
        return page;
    }

    @Test
    public void movieCardsOpenTheAlbumThatPlaysInVrAndDownloads() throws Exception {
        RecyclerView list = page(0, R.id.cms_list);
        // header, "Hot movies" with 4 poster cards, "Series" with 2 wide cards; catalogues left out
        assertEquals(9, Tabs.rows(list).getItemCount());
        // Position 2 is the first poster card (view type 5), and position 7 is the first wide card
        // (view type 1).
        assertEquals(5, list.getAdapter().getItemViewType(2));
        assertEquals(1, list.getAdapter().getItemViewType(7));
        // Tapping the first poster opens album 206 with the vertical flag set.
        Intent open = Tabs.tap(activity, list, 2);
        assertEquals(206, open.getIntExtra("albumid", 0));
        assertTrue(open.getBooleanExtra("vertical", false));

        DetailActivity page = detail(open);
        assertEquals("Harbor Story", ((TextView) page.findViewById(R.id.tv_detail_title)).getText().toString());
        page.findViewById(R.id.bt_detail_play).performClick();
        Intent vr = shadowOf(page).getNextStartedActivity();
        assertEquals(UnityBridgeActivity.class.getName(), vr.getComponent().getClassName());
        // Play hands over to the Unity bridge with action_type 1 and a JSON payload for
        // notifyStartOnlinePlayer. albumId arrives as a string, but videoId arrives as a number.
        assertEquals(1, vr.getIntExtra("action_type", 0));
        PlayerStartParams params = new Gson().fromJson(Tabs.unity(vr, "notifyStartOnlinePlayer"), PlayerStartParams.class);
        assertEquals("206", params.albumId);
        assertEquals(2061, params.videoId);

        // A download needs a fresh engine and a signed-in member. The finally block signs out even
        // if an assertion fails.
        DownloadEngine engine = Engines.fresh();
        Members.signIn();
        try {
            page.findViewById(R.id.bt_detail_download).performClick();
            // The task for a free album is keyed by its album id.
            Engines.await(() -> engine.getTask("206") != null);
            Engines.await(() -> ShadowToast.showedToast(page.getString(R.string.movie_download_started)));

            // a paid album stays unpaid: no task, and the order waits for payment
            DetailActivity paid = detail(new Intent(activity, DetailActivity.class).putExtra("albumid", 208));
            paid.findViewById(R.id.bt_detail_download).performClick();
            Engines.await(() -> ShadowToast.showedToast(paid.getString(R.string.pay_waiting)));
            assertNull(engine.getTask("208"));
        } finally {
            UserManager.getInstance().logout(true);
        }
    }

    @Test
    public void playPicksTheTrackInTheDeviceLanguage() {
        // The track marked original is in French, and the dubbed track matches the device
        // language. The dubbed track must win.
        CmsVedioDetailInfo.Vedio original = new CmsVedioDetailInfo.Vedio();
        original.isOriginal = true;
        original.audioLanguage = "fr";
        CmsVedioDetailInfo.Vedio dubbed = new CmsVedioDetailInfo.Vedio();
        dubbed.audioLanguage = Locale.getDefault().getLanguage();
        assertSame(dubbed, PlayerLauncher.selectVedio(Arrays.asList(original, dubbed)));
    }

    @Test
    public void catalogueFiltersNarrowTheList() {
        RecyclerView catalogues = page(1, R.id.gallery_list);
        // The catalogue page lists 2 catalogues, and the first one is Drama.
        assertEquals(2, Tabs.rows(catalogues).getItemCount());
        Intent open = Tabs.tap(activity, catalogues, 0);
        assertEquals("Drama", ((SortHotWordInfo) open.getSerializableExtra("SortHotWordInfo")).title);
        MovieCatalogActivity catalogue = Robolectric.buildActivity(MovieCatalogActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) catalogue.findViewById(R.id.catalog_list);
        Engines.await(() -> list.getAdapter().getItemCount() == 3 + 2); // pull header and footer around 3 albums
        RadioGroup genres = (RadioGroup) catalogue.findViewById(R.id.container);
        RadioButton action = (RadioButton) genres.getChildAt(2); // All, Drama, Action, Sci-Fi
        assertEquals("Action", action.getText().toString());
        action.setChecked(true);
        // Choosing Action narrows the list to 2 albums, plus the header and footer.
        Engines.await(() -> list.getAdapter().getItemCount() == 2 + 2);
    }
}
