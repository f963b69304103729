package com.gartalia.vrlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import com.gartalia.user.cache.DataLoader;
import com.gartalia.user.cache.DiskCache;
import com.gartalia.user.member.task.OpenCountryCode;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.AppPageInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.CmsVedioBaseInfo;
import com.gartalia.vrlauncher.model.GalleryRecommendList;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.SearchRecommendList;
import com.gartalia.vrlauncher.model.VOSearch;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.gartalia.vrlauncher.util.MessageHandler;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Catalogue requests through the dispatcher and loaders, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRequestTest {

    /**
     * Copies are kept, since a Message may be recycled once handleMessage returns.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private final MessageHandler handler = new MessageHandler(new MessageHandler.HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    });

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** The next answer that came from the network (not the cached copy). */
    private Message next(int what) throws InterruptedException {
        // Runs the main looper for up to 15 s. Only arg2 == 0, the network answer, is taken; a
        // match is removed so the next call finds a later one, and the return right after remove
        // keeps the loop from going on over the changed list.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what && m.arg2 == 0) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Stops at the deadline without failing; done is an array so a callback can set it.
     */
    private static void idleUntil(long millis, boolean[] done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void homeModuleArrivesParsedThenFromCache() throws Exception {
        final List<Object[]> loads = new ArrayList<Object[]>();
        LoadManager.OnLoadListener listener = new LoadManager.OnLoadListener() {
            @Override
            public boolean onLoaded(int status, boolean fromCache, Object data) {
                loads.add(new Object[] {status, fromCache, data});
                return true;
            }
        };
        LoadManager.getInstance().request(LoadManager.LoadType.LoadHomeData, listener);
        boolean[] done = new boolean[1];
        // Continues until the newest load is not from the cache, or 15 s pass; done is never set,
        // so each idleUntil is a 50 ms slice.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && (loads.isEmpty() || (Boolean) loads.get(loads.size() - 1)[1]); ) {
            idleUntil(50, done);
        }
        // With no load at all this fails here with an index error.
        Object[] last = loads.get(loads.size() - 1);
        assertEquals(false, last[1]);
        assertEquals(0, last[0]);
        CmsModuleInfo module = (CmsModuleInfo) last[2];
        assertEquals("Hot 360 videos", module.data.get(1).title);
        assertTrue(module.data.get(1).contents.get(0).item instanceof CmsVedioBaseInfo);
        assertTrue(module.data.get(2).contents.get(0).item instanceof PhotoItemInfo);

        loads.clear();
        // The module is now cached: the cached copy comes first, then the network answer.
        LoadManager.getInstance().request(LoadManager.LoadType.LoadHomeData, listener);
        for (long end = System.currentTimeMillis() + 15000; loads.size() < 2 && System.currentTimeMillis() < end; ) {
            idleUntil(50, done);
        }
        assertEquals(true, loads.get(0)[1]);
        assertEquals(false, loads.get(1)[1]);
    }

    @Test
    public void appListPagesWithStartAndRows() throws Exception {
        // what 113 is an app page; start 0 with 5 rows, then start 5.
        MessageDispatcher.getInstance().requestAppList(false, "GAME", 0, 5, handler);
        AppPageInfo first = (AppPageInfo) next(113).obj;
        MessageDispatcher.getInstance().requestAppList(false, "GAME", 5, 5, handler);
        AppPageInfo second = (AppPageInfo) next(113).obj;
        // 8 games in all, so the second page holds 3.
        assertEquals(8, first.total);
        assertEquals(5, first.list.size());
        assertEquals(5, second.start);
        assertEquals(3, second.list.size());
        assertEquals("Block Tower", second.list.get(1).title);
    }

    @Test
    public void photoCatalogueAndPhotoInfoArrive() throws Exception {
        MessageDispatcher.getInstance().getPhotoCatalogData(
                "http://api.example/api/v1/photos?catalog=pano_city&start=0&rows=16", handler);
        // what 124 is a catalogue page; arg1 0 means it parsed.
        Message page = next(124);
        assertEquals(0, page.arg1);
        GalleryRecommendList list = (GalleryRecommendList) page.obj;
        assertEquals(3, list.total);
        // Asks for the info of the page's second photo by its id.
        MessageDispatcher.getInstance().queryPhotoInfo(true, String.valueOf(list.list.get(1).id), handler);
        PhotoItemInfo info = (PhotoItemInfo) next(125).obj;
        assertEquals("Night Bridge", info.title);
        assertEquals(6, info.mode);
    }

    @Test
    public void searchFindsOnlyMatchingItemsAndHotWordsArrive() throws Exception {
        // Search replies go to the dispatcher's handlers, not to a passed one; the handler is
        // removed in finally so it does not stay on the dispatcher.
        MessageDispatcher.getInstance().addHandler(handler);
        try {
            MessageDispatcher.getInstance().requestSearch("reef");
            VOSearch result = (VOSearch) next(MessageDispatcher.MSG_SEARCH).obj;
            assertEquals(1, result.ALBUM.list.size());
            assertEquals("Reef Dive", result.ALBUM.list.get(0).title);
            assertEquals("Deep Reef", result.GAME.list.get(0).title);
            assertEquals(1, result.GAME.list.size());
            assertEquals(0, result.MODEL.list.size());

            MessageDispatcher.getInstance().requestHotWords();
            // what 106 is the hot word list.
            SearchRecommendList words = (SearchRecommendList) next(106).obj;
            assertEquals("PANORAMA", words.list.get(0).type);
        } finally {
            MessageDispatcher.getInstance().removeHandler(handler);
        }
    }

    @Test
    public void errorOrGarbageGivesAnErrorStatus() throws Exception {
        MessageDispatcher.getInstance().queryPhotoInfo(false, "999", handler);
        Message missing = next(125);
        // arg1 holds the HTTP status and no object comes with it.
        assertEquals(404, missing.arg1);
        assertNull(missing.obj);
        // an image is no catalogue page
        MessageDispatcher.getInstance().getPhotoCatalogData(
                "http://images.example/public/image/photos/301/zh/img.png?ratio=list", handler);
        // An answer that does not parse gives PARSE_ERROR and no object.
        Message garbage = next(124);
        assertEquals(ErrorCodeUtil.PARSE_ERROR, garbage.arg1);
        assertNull(garbage.obj);
    }

    private static final String COUNTRY_URL = "http://countrycode.example/countryCode/getlist";

    private OpenCountryCode loadCountryCodes() throws InterruptedException {
        final OpenCountryCode[] result = new OpenCountryCode[1];
        final boolean[] done = new boolean[1];
        DataLoader.getInstance().load(COUNTRY_URL, R.raw.countrycode,
                new DataLoader.LoadCallback() {
                    @Override
                    public void onLoad(String s) {
                        result[0] = new Gson().fromJson(s, OpenCountryCode.class);
                        done[0] = true;
                    }
                });
        idleUntil(15000, done);
        return result[0];
    }

    @Test
    public void countryCodesFromServerElseCacheElseRawResource() throws Exception {
        // With the server down and nothing cached yet, the 6 entries come from R.raw.countrycode.
        StandInServer.stop();
        try {
            assertEquals(6, loadCountryCodes().data.size());
        } finally {
            StandInServer.ensureStarted();
        }
        OpenCountryCode fromServer = loadCountryCodes();
        assertEquals(12, fromServer.data.size());
        assertEquals("Canada", fromServer.data.get(11).name);
        // the server's list was kept: with the server down again it comes from the disk cache
        DiskCache cache = new DiskCache(RuntimeEnvironment.getApplication());
        // The cache is written in the background; up to 5 s are allowed before the server stops
        // again.
        for (long end = System.currentTimeMillis() + 5000; cache.load(COUNTRY_URL) == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        StandInServer.stop();
        try {
            assertEquals(12, loadCountryCodes().data.size());
        } finally {
            StandInServer.ensureStarted();
        }
    }

    @Test
    public void iconUrlLoadsThroughImageLoader() {
        AppItemInfo app = new AppItemInfo();
        app.id = 101;
        // Only the id is set; the icon URL is built from it.
        Bitmap icon = ImageLoader.getInstance().loadImageSync(AppIconHelper.getIconUrl(app));
        assertNotNull(icon);
        assertEquals(200, icon.getWidth());
    }
}
