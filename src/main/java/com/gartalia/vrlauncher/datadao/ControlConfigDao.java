/*
 * Maps ControlConfig objects to the CONTROL_CONFIG SQLite table for greenDAO. Properties gives
 * each field its column index and name, createTable and dropTable issue the table's DDL,
 * bindValues writes an entity into a prepared statement, and the readKey and readEntity methods
 * read one back from a cursor row. The column order 0 to 5 must agree across Properties, the
 * CREATE statement, the bind indices (one above each column index, since statement parameters
 * start at 1) and the cursor offsets. The primary key is the entity's own string, not a
 * SQLite-generated id.
 */
package com.gartalia.vrlauncher.datadao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ControlConfigDao extends AbstractDao<ControlConfig, String> {

    public static final String TABLENAME = "CONTROL_CONFIG";

    /**
     * Properties of entity ControlConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only
         * PrimaryKey carries the flag.
         */
        public final static Property ControlUrl = new Property(0, String.class, "controlUrl", false, "CONTROL_URL");
        public final static Property PrimaryKey = new Property(1, String.class, "primaryKey", true, "PRIMARY_KEY");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionCode = new Property(3, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property Etag = new Property(4, String.class, "etag", false, "ETAG");
        public final static Property LastModified = new Property(5, String.class, "lastModified", false, "LAST_MODIFIED");
    };


    public ControlConfigDao(DaoConfig config) {
        super(config);
    }
    
    public ControlConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing when the table already exists;
        // DaoMaster.OpenHelper passes false on first creation.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTROL_CONFIG' (" + //
                "'CONTROL_URL' TEXT," + // 0: controlUrl
                "'PRIMARY_KEY' TEXT PRIMARY KEY NOT NULL ," + // 1: primaryKey
                "'PACKAGE_NAME' TEXT NOT NULL ," + // 2: packageName
                "'VERSION_CODE' INTEGER NOT NULL ," + // 3: versionCode
                "'ETAG' TEXT," + // 4: etag
                "'LAST_MODIFIED' TEXT);"); // 5: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTROL_CONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ControlConfig entity) {
        // The statement is reused across entities, and null optional fields are simply not bound;
        // clearing first makes them NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        String controlUrl = entity.getControlUrl();
        if (controlUrl != null) {
            stmt.bindString(1, controlUrl);
        }
        // Bound without a null check because both columns are NOT NULL; a null value makes the
        // bind call throw.
        stmt.bindString(2, entity.getPrimaryKey());
        stmt.bindString(3, entity.getPackageName());
        stmt.bindLong(4, entity.getVersionCode());
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(5, etag);
        }
 
        String lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindString(6, lastModified);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 1 is PRIMARY_KEY; adding offset lets this table's columns start partway through a
        // wider cursor row.
        return cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ControlConfig readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as null, while the NOT NULL
        // columns are read directly.
        ControlConfig entity = new ControlConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // controlUrl
            cursor.getString(offset + 1), // primaryKey
            cursor.getString(offset + 2), // packageName
            cursor.getInt(offset + 3), // versionCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // etag
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // lastModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ControlConfig entity, int offset) {
        // Refreshes an existing instance in place using the same column mapping as the
        // constructor-based readEntity.
        entity.setControlUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPrimaryKey(cursor.getString(offset + 1));
        entity.setPackageName(cursor.getString(offset + 2));
        entity.setVersionCode(cursor.getInt(offset + 3));
        entity.setEtag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastModified(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ControlConfig entity, long rowId) {
        // The key already lives in the entity, so the SQLite row id returned by the insert is
        // ignored.
        return entity.getPrimaryKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ControlConfig entity) {
        if(entity != null) {
            return entity.getPrimaryKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to run updates on these entities.
        return true;
    }
    
}
