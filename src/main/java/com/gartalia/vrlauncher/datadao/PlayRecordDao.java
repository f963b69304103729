package com.gartalia.vrlauncher.datadao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PLAY_RECORD. The key is kId, "<vId>_<uId>".
*/
public class PlayRecordDao extends AbstractDao<PlayRecord, String> {

    public static final String TABLENAME = "PLAY_RECORD";

    /**
     * Properties of entity PlayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only key column. Inserts return it from the entity itself, not from SQLite's row id.
         */
        public final static Property KId = new Property(0, String.class, "kId", true, "K_ID");
        public final static Property SubId = new Property(1, String.class, "subId", false, "SUB_ID");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Duration = new Property(3, Integer.class, "duration", false, "DURATION");
        public final static Property VType = new Property(4, Integer.class, "vType", false, "V_TYPE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property PostUrl = new Property(6, String.class, "postUrl", false, "POST_URL");
        public final static Property PlayPos = new Property(7, Integer.class, "playPos", false, "PLAY_POS");
        public final static Property Mode = new Property(8, Integer.class, "mode", false, "MODE");
        public final static Property SubtilteStrInfo = new Property(9, String.class, "subtilteStrInfo", false, "SUBTILTE_STR_INFO");
        public final static Property OrinCreateTime = new Property(10, Long.class, "orinCreateTime", false, "ORIN_CREATE_TIME");
        /**
         * The only primitive property, and NOT NULL in the table. It is always bound and read with
         * no null check, unlike the boxed, nullable columns before it.
         */
        public final static Property PlayResolution = new Property(11, int.class, "playResolution", false, "PLAY_RESOLUTION");
    };


    public PlayRecordDao(DaoConfig config) {
        super(config);
    }
    
    public PlayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PLAY_RECORD' (" + //
                "'K_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: kId
                "'SUB_ID' TEXT," + // 1: subId
                "'CREATE_TIME' INTEGER," + // 2: createTime
                "'DURATION' INTEGER," + // 3: duration
                "'V_TYPE' INTEGER," + // 4: vType
                "'NAME' TEXT," + // 5: name
                "'POST_URL' TEXT," + // 6: postUrl
                "'PLAY_POS' INTEGER," + // 7: playPos
                "'MODE' INTEGER," + // 8: mode
                "'SUBTILTE_STR_INFO' TEXT," + // 9: subtilteStrInfo
                "'ORIN_CREATE_TIME' INTEGER," + // 10: orinCreateTime
                "'PLAY_RESOLUTION' INTEGER NOT NULL );"); // 11: playResolution
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, this fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLAY_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlayRecord entity) {
        // A reused statement would keep the previous entity's values. After clearing, each null
        // field stays unbound, which SQLite stores as NULL.
        stmt.clearBindings();
        // The key must be set: Android's bindString rejects null.
        stmt.bindString(1, entity.getKId());
 
        String subId = entity.getSubId();
        if (subId != null) {
            stmt.bindString(2, subId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            // Integer columns go through bindLong, widened without loss.
            stmt.bindLong(4, duration);
        }
 
        Integer vType = entity.getVType();
        if (vType != null) {
            stmt.bindLong(5, vType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String postUrl = entity.getPostUrl();
        if (postUrl != null) {
            stmt.bindString(7, postUrl);
        }
 
        Integer playPos = entity.getPlayPos();
        if (playPos != null) {
            stmt.bindLong(8, playPos);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(9, mode);
        }
 
        String subtilteStrInfo = entity.getSubtilteStrInfo();
        if (subtilteStrInfo != null) {
            stmt.bindString(10, subtilteStrInfo);
        }
 
        Long orinCreateTime = entity.getOrinCreateTime();
        if (orinCreateTime != null) {
            stmt.bindLong(11, orinCreateTime);
        }
        // Bound unconditionally to satisfy the column's NOT NULL.
        stmt.bindLong(12, entity.getPlayResolution());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the entity start after other columns in a joined cursor; the key is its
        // first column.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlayRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Nullable columns are checked with isNull first, so NULL
        // reads back as null, not 0.
        PlayRecord entity = new PlayRecord( //
            cursor.getString(offset + 0), // kId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // vType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // postUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // playPos
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // mode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subtilteStrInfo
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // orinCreateTime
            cursor.getInt(offset + 11) // playResolution
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayRecord entity, int offset) {
        // Refills an existing instance in place, with the same column order as the constructor
        // form.
        entity.setKId(cursor.getString(offset + 0));
        entity.setSubId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setVType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPostUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPlayPos(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSubtilteStrInfo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrinCreateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPlayResolution(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PlayRecord entity, long rowId) {
        // The table has a text key, so rowId is not used.
        return entity.getKId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PlayRecord entity) {
        // A null entity has a null key.
        if(entity != null) {
            return entity.getKId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets greenDAO update rows in place by kId.
        return true;
    }
    
}
