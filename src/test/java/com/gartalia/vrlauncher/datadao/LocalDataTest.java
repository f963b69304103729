package com.gartalia.vrlauncher.datadao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void searchHistoryKeepsEachWordOnceNewestLast() {
        SearchHisRecordDao dao = DataBaseManager.getInstance().getSearchHisDao();
        dao.insertOrReplace(new SearchHisRecord("vr", 1L));
        dao.insertOrReplace(new SearchHisRecord("panorama", 2L));
        dao.insertOrReplace(new SearchHisRecord("vr", 3L));

        List<SearchHisRecord> all = dao.loadAll();
        assertEquals(2, all.size());
        assertEquals("panorama", all.get(0).getWords());
        assertEquals("vr", all.get(1).getWords());
        assertEquals(3L, (long) all.get(1).getTime());

        dao.deleteAll();
        assertTrue(dao.loadAll().isEmpty());
    }
}
