package com.gartalia.vrlauncher.datadao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.helper.GalleryRecordHelper;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.record.PlayRecordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Search, play and gallery records stored through the app's DAOs and helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void searchHistoryKeepsEachWordOnceNewestLast() {
        SearchHisRecordDao dao = DataBaseManager.getInstance().getSearchHisDao();
        // The word is the key: the second "vr" replaces the first, keeps time 3 and now sorts
        // after "panorama".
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
        // Record of user "7", which the current user's queries below do not return.
        PlayRecordUtil.saveRecord(new PlayRecord("13", "7", 1, null, 300L, 600, 1, "Other user's", null, 5));

        PlayRecord record = PlayRecordUtil.getRecordByKey("12");
        assertEquals(60, (int) record.getPlayPos());
        assertEquals("0", record.getUId());

        List<PlayRecord> mine = PlayRecordUtil.getUserRecords();
        assertEquals(1, mine.size());
        // Only the current user's record is deleted; user 7's row is still in the table.
        PlayRecordUtil.deleteRecords(mine);
        assertNull(PlayRecordUtil.getRecordByKey("12"));
        assertEquals(1, DataBaseManager.getInstance().getPlayRecordDao().loadAll().size());
    }

    @Test
    public void galleryRecordsAreFoundUpdatedDeletedAndSortedNewestFirst() {
        WorkDownloadInfo work = new WorkDownloadInfo();
        work.path = "/sdcard/vr/Panorama";
        work.fileName = "sea.jpg";
        work.id = 41;
        GalleryRecord sea = GalleryRecordHelper.addRecord(work, PhotoItemInfo.IMAGE_SOURCE_TYPE_ONLINE);
        // createTime 1 makes sea older than hill, whose record gets its own time from addRecord.
        sea.setCreateTime(1L);
        GalleryRecordHelper.saveRecord(sea);
        work.fileName = "hill.jpg";
        work.id = 42;
        GalleryRecordHelper.addRecord(work, PhotoItemInfo.IMAGE_SOURCE_TYPE_ONLINE);
        // Keyed by the file path path + "/" + fileName, so the size stays 2.
        GalleryRecordHelper.addRecord(work, PhotoItemInfo.IMAGE_SOURCE_TYPE_ONLINE); // again: same row

        List<GalleryRecord> sorted = GalleryRecordHelper.loadRecords(true);
        assertEquals(2, sorted.size());
        assertEquals("/sdcard/vr/Panorama/hill.jpg", sorted.get(0).getFilepath());
        assertEquals(41, (int) GalleryRecordHelper.findRecordByPath("/sdcard/vr/Panorama/sea.jpg").getMId());
        assertEquals("hill.jpg", GalleryRecordHelper.findRecordById(42).getTitle());

        GalleryRecord bean = new GalleryRecord();
        bean.setFilepath("/sdcard/vr/Panorama/sea.jpg");
        bean.setAdjustMode(3);
        // updateRecord finds the row by file path and answers 0 when one was updated.
        assertEquals(0, GalleryRecordHelper.updateRecord(bean));
        assertEquals(3, (int) GalleryRecordHelper.findRecordById(41).getAdjustMode());
        bean.setFilepath("/sdcard/vr/none.jpg");
        // No record has this path: answered with 1 and nothing changes.
        assertEquals(1, GalleryRecordHelper.updateRecord(bean));

        GalleryRecordHelper.deleteRecord("/sdcard/vr/Panorama/sea.jpg", false);
        assertNull(GalleryRecordHelper.findRecordById(41));
        assertEquals(1, GalleryRecordHelper.getRecords().size());
    }
}
