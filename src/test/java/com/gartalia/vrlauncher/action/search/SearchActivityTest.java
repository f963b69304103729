package com.gartalia.vrlauncher.action.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.vrlauncher.DetailActivity;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.action.search.result.SearchResultAdapter;
import com.gartalia.vrlauncher.datadao.DataBaseManager;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.CmsVedioBaseInfo;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.valrador.vrstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // Set before open() builds any activity, so the activity starts with the flag already on.
        StoreApplication.networkConnected = true;
    }

    private ActivityController<SearchActivity> controller;

    @After
    public void tearDown() {
        controller.destroy(); // its handler leaves the dispatcher, which outlives the test
    }

    /**
     * mainTab travels as "current_tab_key"; setup() runs the activity through resume, so its views
     * exist once this returns.
     */
    private SearchActivity open(int mainTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("current_tab_key", mainTab);
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Only starts the search; callers wait for the reply with awaitReply.
     */
    private static void type(SearchActivity a, String word) {
        ((EditText) a.findViewById(R.id.search_edit)).setText(word);
        a.findViewById(R.id.search_button).performClick();
    }

    /** Waits until the search of word has been answered (its word heads the history). */
    private static void awaitReply(SearchActivity a, String word) {
        // The first chip is the newest word and an empty history gives null. A word that already
        // heads the history passes at once, before its new reply.
        Engines.await(() -> word.equals(chips(a.findViewById(R.id.history_layout)).stream().findFirst().orElse(null)));
    }

    /**
     * Texts of the chips in view order; flow must be a ViewGroup whose children each hold the chip
     * text view.
     */
    private static List<String> chips(View flow) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) flow).getChildCount(); i++) {
            View chip = ((ViewGroup) flow).getChildAt(i).findViewById(R.id.search_history_list_item_text_tv);
            words.add(((TextView) chip).getText().toString());
        }
        return words;
    }

    private static ViewPager pager(SearchActivity a) {
        return (ViewPager) a.findViewById(R.id.search_tab_vp);
    }

    /** The list of result tab i, after the pager has turned to it. */
    private static RecyclerView tab(SearchActivity a, int i) {
        // Turned without animation so the page is current at once; the await's condition already
        // holds, so it only lets queued work take its turn before the lookup.
        pager(a).setCurrentItem(i, false);
        Engines.await(() -> true);
        Fragment result = a.getSupportFragmentManager().findFragmentByTag("result");
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        Fragment page = result.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_tab_vp + ":" + i);
        return (RecyclerView) page.getView().findViewById(R.id.searchRecycleView);
    }

    /** Each row of the list: a header's text or an item's title. */
    private static List<String> rows(RecyclerView list) {
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Section headers are neither video, app nor photo, so their toString gives the header
            // text, e.g. "Films".
            Object item = adapter.getItem(i);
            rows.add(item instanceof CmsVedioBaseInfo ? ((CmsVedioBaseInfo) item).title
                    : item instanceof AppItemInfo ? ((AppItemInfo) item).title
                    : item instanceof PhotoItemInfo ? ((PhotoItemInfo) item).title : item.toString());
        }
        return rows;
    }

    /** Row i as the list binds it. */
    private static View row(RecyclerView list, int i) {
        // Binds into a fresh holder instead of reading a laid-out child, so any position works,
        // whether or not it is on screen, and the click listeners set while binding are attached.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
        adapter.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String highlighted(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Only the first colour span is read; a title without one fails here with an index error.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFBA41F3, span.getForegroundColor());
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void typedWordShowsItsMatchesHighlightedOnTheCallersTab_aMissShowsNothingFound() {
        SearchActivity a = open(1);
        type(a, "Harbor");
        awaitReply(a, "Harbor");
        // The results open on the tab the activity was opened with (1).
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals(View.GONE, a.findViewById(R.id.search_empty_view).getVisibility());

        RecyclerView videos = tab(a, 1);
        // Row 0 is the section header, row 1 the matching film.
        assertEquals(Arrays.asList("Films", "Harbor Story"), rows(videos));
        View film = row(videos, 1);
        assertEquals("Harbor", highlighted((TextView) film.findViewById(R.id.tv_search_result_list_item_title)));
        // The click is what starts the detail activity for the film's album.
        film.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(206, detail.getIntExtra("albumid", 0));

        RecyclerView gallery = tab(a, 3);
        assertEquals(Arrays.asList("Harbor Cranes"), rows(gallery));
        row(gallery, 0).performClick();
        Intent vr = shadowOf(a).getNextStartedActivity();
        assertEquals(UnityBridgeActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(2, vr.getIntExtra("action_type", 0));
        assertNotNull(vr.getSerializableExtra("GalleryStartParams"));
        // Opening on tab 1 earlier leaves this tab not yet created, so tab() turns to it first.
        RecyclerView panorama = tab(a, 0); // no panorama is called so: the tab's own empty view
        assertEquals(0, panorama.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) panorama.getParent()).findViewById(R.id.search_empty_complext_result_rl).getVisibility());

        // A miss hides the result tabs and shows search_empty_view with its tip.
        type(a, "Zeppelin");
        awaitReply(a, "Zeppelin");
        View empty = a.findViewById(R.id.search_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_relativelayout).getVisibility());
        assertEquals("No matching results found", ((TextView) empty.findViewById(R.id.tv_empty_tip)).getText().toString());
    }

    @Test
    public void historyKeepsEachWordOnceNewestFirst_aChipSearchesAgain_clearRemovesAll() {
        SearchActivity a = open(0);
        // "Reef" is searched twice; the repeat moves it to the front instead of adding a chip.
        for (String word : new String[]{"Reef", "Harbor", "Reef"}) {
            type(a, word);
            awaitReply(a, word);
        }
        a.onBackPressed(); // back from the results to history and hot words
        View flow = a.findViewById(R.id.history_layout);
        assertEquals(View.VISIBLE, flow.getVisibility());
        assertEquals(Arrays.asList("Reef", "Harbor"), chips(flow));

        ((ViewGroup) flow).getChildAt(1).findViewById(R.id.search_history_list_item_text_tv).performClick();
        awaitReply(a, "Harbor");
        assertEquals("Harbor", ((EditText) a.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(Arrays.asList("Films", "Harbor Story"), rows(tab(a, 1)));

        a.onBackPressed();
        a.findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, ((ViewGroup) flow).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.search_history_containner_rl).getVisibility());
        // Clearing also empties the stored history, not only the chips.
        assertEquals(0, DataBaseManager.getInstance().getSearchHisDao().count());
    }

    @Test
    public void hotWordsFillTheirFourRows_aHotWordSearchesOnItsRowsTab() {
        SearchActivity a = open(0);
        ViewGroup game = (ViewGroup) a.findViewById(R.id.hotkey_game);
        // Hot words arrive asynchronously; the game row filling is taken as the sign that the one
        // reply filled all four rows.
        Engines.await(() -> game.getChildCount() > 0);
        int[] rows = {R.id.hotkey_paranoma, R.id.hotkey_movie, R.id.hotkey_game, R.id.hotkey_gallery};
        String[] first = {"Glacier", "Harbor", "Sky Raid", "Fox"};
        for (int i = 0; i < 4; i++) {
            ViewGroup hot = (ViewGroup) ((ViewGroup) a.findViewById(rows[i])).getChildAt(0);
            // Each row holds a single line of three words.
            assertEquals(1, ((ViewGroup) a.findViewById(rows[i])).getChildCount());
            assertEquals(3, hot.getChildCount());
            assertEquals(first[i], ((TextView) hot.getChildAt(0).findViewById(R.id.search_history_list_item_text_tv)).getText().toString());
        }
        ((ViewGroup) game.getChildAt(0)).getChildAt(0).findViewById(R.id.search_history_list_item_text_tv).performClick();
        awaitReply(a, "Sky Raid");
        // Opened on tab 0, yet the search turns to the tab of the row the word came from (2,
        // games).
        assertEquals(2, pager(a).getCurrentItem());
        assertEquals(Arrays.asList("Games", "Sky Raid"), rows(tab(a, 2)));
    }

    @Test
    public void gameRowButtonStartsItsDownload_panoramaVideoOpensItsDetail() throws Exception {
        // The engine and network state are set up before open(), so the activity starts with them.
        DownloadEngine engine = Engines.fresh();
        Engines.onWifiWithSpace();
        SearchActivity a = open(2);
        type(a, "Reef");
        awaitReply(a, "Reef");

        RecyclerView games = tab(a, 2);
        assertEquals(Arrays.asList("Games", "Deep Reef"), rows(games));
        TextView button = (TextView) row(games, 1).findViewById(R.id.btn_download_tv);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // App tasks are keyed by package name.
        Engines.await(() -> engine.getTask("com.demo.deepreef") != null);

        RecyclerView panorama = tab(a, 0);
        assertEquals(Arrays.asList("Movies", "Reef Dive"), rows(panorama));
        row(panorama, 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203, detail.getIntExtra("albumid", 0));
    }
}
