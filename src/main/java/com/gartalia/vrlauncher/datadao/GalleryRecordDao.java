/*
 * Maps GalleryRecord objects to and from the SQLite table GALLERY_RECORD for the greenDAO base
 * class, which owns the statements and cursors and calls back into these methods. Writing goes
 * through bindValues, which fills a compiled statement from the getters. Reading goes through
 * readKey and the two readEntity methods, which pull columns by position, and after an insert
 * updateKeyAfterInsert stores the new row id in the entity. The column order in createTable, the
 * ordinals in Properties, the bind indexes and the cursor offsets all describe the same fifteen
 * columns and must change together.
 */
package com.gartalia.vrlauncher.datadao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GALLERY_RECORD.
*/
public class GalleryRecordDao extends AbstractDao<GalleryRecord, Long> {

    public static final String TABLENAME = "GALLERY_RECORD";

    /**
     * Properties of entity GalleryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal equals the cursor offset used in readEntity and is one less than the
         * bind index used in bindValues, so Filepath at ordinal 1 is bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Filepath = new Property(1, String.class, "filepath", false, "FILEPATH");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Mode = new Property(4, Integer.class, "mode", false, "MODE");
        /**
         * Declared with int.class, unlike its neighbours, because the column is NOT NULL and the
         * entity field is a primitive that cannot hold null.
         */
        public final static Property ComeFrom = new Property(5, int.class, "comeFrom", false, "COME_FROM");
        public final static Property MId = new Property(6, Integer.class, "mId", false, "M_ID");
        public final static Property MAuthorId = new Property(7, Integer.class, "mAuthorId", false, "M_AUTHOR_ID");
        public final static Property MAuthorName = new Property(8, String.class, "mAuthorName", false, "M_AUTHOR_NAME");
        public final static Property MDescription = new Property(9, String.class, "mDescription", false, "M_DESCRIPTION");
        public final static Property Poster = new Property(10, String.class, "poster", false, "POSTER");
        public final static Property Tags = new Property(11, String.class, "tags", false, "TAGS");
        public final static Property AdjustMode = new Property(12, Integer.class, "adjustMode", false, "ADJUST_MODE");
        public final static Property AdjustParallax = new Property(13, Float.class, "adjustParallax", false, "ADJUST_PARALLAX");
        public final static Property LastModify = new Property(14, Long.class, "lastModify", false, "LAST_MODIFY");
    };


    public GalleryRecordDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true yields CREATE TABLE IF NOT EXISTS 'GALLERY_RECORD' (...),
        // which does nothing when the table already exists; with false a second call fails because
        // the table is there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on ID makes SQLite assign a new row id, never reusing an old one, when ID
        // is bound as NULL; FILEPATH being UNIQUE makes a second insert with the same path fail
        // with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_RECORD' (" +
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FILEPATH' TEXT NOT NULL UNIQUE ," + // 1: filepath
                "'TITLE' TEXT," + // 2: title
                "'CREATE_TIME' INTEGER," + // 3: createTime
                "'MODE' INTEGER," + // 4: mode
                "'COME_FROM' INTEGER NOT NULL ," + // 5: comeFrom
                "'M_ID' INTEGER," + // 6: mId
                "'M_AUTHOR_ID' INTEGER," + // 7: mAuthorId
                "'M_AUTHOR_NAME' TEXT," + // 8: mAuthorName
                "'M_DESCRIPTION' TEXT," + // 9: mDescription
                "'POSTER' TEXT," + // 10: poster
                "'TAGS' TEXT," + // 11: tags
                "'ADJUST_MODE' INTEGER," + // 12: adjustMode
                "'ADJUST_PARALLAX' REAL," + // 13: adjustParallax
                "'LAST_MODIFY' INTEGER);"); // 14: lastModify
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryRecord entity) {
        // Bindings stay on a statement until cleared, so a skipped bind would keep an earlier
        // value; clearing first makes every null field below go in as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, that is NULL, which lets the AUTOINCREMENT key choose the row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bound without a null check: FILEPATH is NOT NULL and Android's bindString rejects a null
        // argument, so filepath must be set before saving.
        stmt.bindString(2, entity.getFilepath());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(5, mode);
        }
        stmt.bindLong(6, entity.getComeFrom());
 
        Integer mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(7, mId);
        }
 
        Integer mAuthorId = entity.getMAuthorId();
        if (mAuthorId != null) {
            stmt.bindLong(8, mAuthorId);
        }
 
        String mAuthorName = entity.getMAuthorName();
        if (mAuthorName != null) {
            stmt.bindString(9, mAuthorName);
        }
 
        String mDescription = entity.getMDescription();
        if (mDescription != null) {
            stmt.bindString(10, mDescription);
        }
 
        String poster = entity.getPoster();
        if (poster != null) {
            stmt.bindString(11, poster);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }
 
        Integer adjustMode = entity.getAdjustMode();
        if (adjustMode != null) {
            stmt.bindLong(13, adjustMode);
        }
 
        Float adjustParallax = entity.getAdjustParallax();
        if (adjustParallax != null) {
            // The Float widens to double for the REAL column; readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(14, adjustParallax);
        }
 
        Long lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindLong(15, lastModify);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset + 0 is read; NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so with offset 3 the
        // title comes from column 5; nullable columns are tested with isNull first because the
        // primitive getters cannot return null, while filepath and comeFrom skip the test as NOT
        // NULL columns.
        GalleryRecord entity = new GalleryRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // filepath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // mode
            cursor.getInt(offset + 5), // comeFrom
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // mId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // mAuthorId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mAuthorName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mDescription
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // poster
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tags
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // adjustMode
            cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13), // adjustParallax
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // lastModify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryRecord entity, int offset) {
        // Refills an existing instance in place instead of creating one, using the same offsets
        // and null tests as the constructor-based readEntity; the two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilepath(cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMode(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setComeFrom(cursor.getInt(offset + 5));
        entity.setMId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMAuthorId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMAuthorName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPoster(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTags(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAdjustMode(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAdjustParallax(cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13));
        entity.setLastModify(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryRecord entity, long rowId) {
        // rowId is the value SQLite assigned on insert; with an INTEGER PRIMARY KEY it is the ID
        // column itself, so the entity now carries its row's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryRecord entity) {
        // A null entity gives a null key instead of a NullPointerException; an entity not yet
        // inserted also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
