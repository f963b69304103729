/*
 * Static helpers that store gallery files as GalleryRecord rows through the DAO from the
 * DataBaseManager singleton. Records are looked up by their full file path or by MId, so addRecord
 * and updateRecord read the existing row first and then write it back with insertOrReplace.
 * loadRecords can order its results by creation time using GalleryTimeComparator.
 */
package com.gartalia.vrlauncher.helper;

import com.gartalia.common.util.Logger;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.datadao.DataBaseManager;
import com.gartalia.vrlauncher.datadao.GalleryRecord;
import com.gartalia.vrlauncher.datadao.GalleryRecordDao;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryRecordHelper {


    public static GalleryRecord addRecord(WorkDownloadInfo work, int fromType) {
        String parent = work.path;
        // Adds a trailing separator, so that "/sdcard/vr" and "/sdcard/vr/" both give
        // "/sdcard/vr/pic.jpg" for the file name pic.jpg.
        if (!parent.endsWith(File.separator))
            parent += File.separator;

        String filePath = parent + work.fileName;
        GalleryRecord record = findRecordByPath(filePath);
        Logger.logDebug("GalleryRecordHelper", "add record:" + record);
        // Reusing a found record keeps its key, so the save overwrites that row instead of adding
        // a second row for the same path. createTime is reset to now in both cases.
        if (record == null) {
            record = new GalleryRecord();
        }
        record.setTitle(work.fileName);
        record.setFilepath(parent + work.fileName);
        record.setCreateTime(System.currentTimeMillis());
        record.setMode(work.mode);
        record.setComeFrom(fromType);
        record.setMId(work.id);
        record.setMAuthorId(work.authorId);
        record.setMAuthorName(work.authorName);
        record.setMDescription(work.description);
        record.setTags(work.tags);
        // The poster URL is derived from the work id, not from the local file.
        record.setPoster(AppIconHelper.getPosterUrl(work.id));
        saveRecord(record);
        return record;
    }

    public static ArrayList<GalleryRecord> getRecords() {
        return loadRecords(false);
    }

    public static ArrayList<GalleryRecord> loadRecords(boolean sortByTime) {
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        List<GalleryRecord> list = dao.loadAll();
        ArrayList<GalleryRecord> photos = new ArrayList<GalleryRecord>();
        // A null result from loadAll gives an empty list rather than null.
        if (list != null) {
            photos.addAll(list);
        }

        if (sortByTime) {
            Collections.sort(photos, new GalleryTimeComparator());
        }
        return photos;
    }

    public static void deleteRecords(List<GalleryRecord> records) {
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        // Null or empty input does nothing; otherwise all the rows are deleted in one transaction.
        if (records != null && records.size() > 0) {
            dao.deleteInTx(records);
        }
    }

    public static void deleteRecord(String path, boolean deleteFile) {
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        GalleryRecord byPath = findRecordByPath(path);
        if (byPath != null) {
            dao.delete(byPath);
        }

        // The file is deleted whenever deleteFile is true, even if no record matched the path.
        if (deleteFile) {
            CommonUtils.deleteFileSafely(path);
        }
    }

    public static GalleryRecord findRecord(String filepath) {
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        List<GalleryRecord> results = dao.queryBuilder().where(GalleryRecordDao.Properties.Filepath.eq(filepath)).list();
        // When several rows share the path, the first one the query returns is used; when there
        // are none, the result is null.
        return results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Runs the same Filepath query as findRecord and is used by addRecord and deleteRecord.
     */
    public static GalleryRecord findRecordByPath(String filePath) {
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        List<GalleryRecord> results = dao.queryBuilder().where(GalleryRecordDao.Properties.Filepath.eq(filePath)).list();
        return results.size() > 0 ? results.get(0) : null;
    }

    public static void saveRecord(GalleryRecord record) {
        Logger.logDebug("GalleryRecordHelper", "gallery insertOrReplace record:" + record.getFilepath());
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        // The single write path shared by addRecord and updateRecord.
        dao.insertOrReplace(record);
    }

    public static int updateRecord(GalleryRecord bean) {
        // Returns 0 when a record with bean's file path exists and 1 when none does. Only
        // adjustMode and adjustParallax are copied from bean, and lastModify is set to now.
        int result = 0;
        GalleryRecord record = findRecord(bean.getFilepath());
        if (record != null) {
            record.setAdjustMode(bean.getAdjustMode());
            record.setAdjustParallax(bean.getAdjustParallax());
            record.setLastModify(System.currentTimeMillis());
            saveRecord(record);
        } else {
            result = 1;
            Logger.logDebug("GalleryRecordHelper", "update Record error id:" + bean.getMId() + "  name:" + bean.getTitle() + "  file:" + bean.getFilepath());
        }
        return result;
    }


    /**
     * 按创建时间排序，最新的在前
     */
    public static class GalleryTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((GalleryRecord) lhs, (GalleryRecord) rhs);
        }

        /**
         * With timeL 200 and timeR 100 it returns -1, so lhs sorts first, and equal times return 0
         * and keep their order under Collections.sort. Comparing the values instead of subtracting
         * them avoids overflow when a long difference is cast to int.
         */
        public int compareByTime(GalleryRecord lhs, GalleryRecord rhs) {
            long timeL = lhs.getCreateTime();
            long timeR = rhs.getCreateTime();

            Logger.logDebug("PhotoComparator", "compare lhs" + lhs.getTitle() + " timeL:" + timeL + "  rhs" + rhs.getTitle() + timeR);
            if (timeL == timeR) {
                return 0;
            } else if (timeL < timeR) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public static GalleryRecord findRecordById(int id) {
        GalleryRecordDao dao = DataBaseManager.getInstance().getGalleryRecordDao();
        // Matches on MId, the id that addRecord copies from the work, and returns the first match
        // or null.
        List<GalleryRecord> results = dao.queryBuilder().where(GalleryRecordDao.Properties.MId.eq(id)).list();
        return results.size() > 0 ? results.get(0) : null;
    }
}
