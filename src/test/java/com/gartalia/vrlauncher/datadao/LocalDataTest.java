package com.gartalia.vrlauncher.datadao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartalia.vrlauncher.record.PlayRecordUtil;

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

    @Test
    public void playHistoryIsKeptPerVideoForTheCurrentUser() {
        // nobody is signed in: the current user id is 0
        PlayRecordUtil.saveRecord(new PlayRecord("12", "0", 1, null, 100L, 5400, 1, "Film", null, 10));
        PlayRecordUtil.saveRecord(new PlayRecord("12", "0", 1, null, 200L, 5400, 1, "Film", null, 60));
        PlayRecordUtil.saveRecord(new PlayRecord("13", "7", 1, null, 300L, 600, 1, "Other user's", null, 5));

        PlayRecord record = PlayRecordUtil.getRecordByKey("12");
        assertEquals(60, (int) record.getPlayPos());
        assertEquals("0", record.getUId());

        List<PlayRecord> mine = PlayRecordUtil.getUserRecords();
        assertEquals(1, mine.size());
        PlayRecordUtil.deleteRecords(mine);
        assertNull(PlayRecordUtil.getRecordByKey("12"));
        assertEquals(1, DataBaseManager.getInstance().getPlayRecordDao().loadAll().size());
    }
}
