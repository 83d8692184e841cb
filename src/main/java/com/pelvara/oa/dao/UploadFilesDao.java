/*
 * Maps UploadFiles entities to rows of the UPLOAD_FILES SQLite table for greenDAO's AbstractDao,
 * keyed by the local file path string rather than by a numeric row id. createTable and dropTable
 * manage the schema. bindValues writes entity fields into statement parameters 1 to 6, and both
 * readEntity methods and readKey read them back by cursor offset. So the Properties ordinals, the
 * CREATE TABLE column order, the bind indices and the cursor offsets must stay aligned. A null
 * field is left unbound on write and read back as null.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table UPLOAD_FILES.
*/
public class UploadFilesDao extends AbstractDao<UploadFiles, String> {

    public static final String TABLENAME = "UPLOAD_FILES";

    /**
     * Properties of entity UploadFiles.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id is a plain nullable INTEGER column, not the key, so the row id from an insert is
         * never copied into it.
         */
        public final static Property _id = new Property(0, Long.class, "_id", false, "_id");
        /**
         * FileLocalPath is the only property flagged as primary key, matching the TEXT PRIMARY KEY
         * column; getKey, readKey and updateKeyAfterInsert all return this value.
         */
        public final static Property FileLocalPath = new Property(1, String.class, "fileLocalPath", true, "fileLocalPath");
        public final static Property FileTotalSize = new Property(2, Long.class, "fileTotalSize", false, "fileTotalSize");
        public final static Property PartId = new Property(3, String.class, "partId", false, "partId");
        public final static Property SendedCount = new Property(4, Long.class, "sendedCount", false, "sendedCount");
        public final static Property CreateTime = new Property(5, Long.class, "CreateTime", false, "CreateTime");
    };


    public UploadFilesDao(DaoConfig config) {
        super(config);
    }
    
    public UploadFilesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'UPLOAD_FILES' (" + //
                "'_id' INTEGER," + // 0: _id
                "'fileLocalPath' TEXT PRIMARY KEY NOT NULL ," + // 1: fileLocalPath
                "'fileTotalSize' INTEGER," + // 2: fileTotalSize
                "'partId' TEXT," + // 3: partId
                "'sendedCount' INTEGER," + // 4: sendedCount
                "'CreateTime' INTEGER);"); // 5: CreateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD_FILES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadFiles entity) {
        // The statement can be reused across entities; clearing first makes every skipped null
        // field bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // Bind indices are 1-based, one above the Properties ordinal (ordinal 0 binds to 1).
            stmt.bindLong(1, _id);
        }
 
        String fileLocalPath = entity.getFileLocalPath();
        if (fileLocalPath != null) {
            stmt.bindString(2, fileLocalPath);
        }
 
        Long fileTotalSize = entity.getFileTotalSize();
        if (fileTotalSize != null) {
            stmt.bindLong(3, fileTotalSize);
        }
 
        String partId = entity.getPartId();
        if (partId != null) {
            stmt.bindString(4, partId);
        }
 
        Long sendedCount = entity.getSendedCount();
        if (sendedCount != null) {
            stmt.bindLong(5, sendedCount);
        }
 
        Long CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(6, CreateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read at offset + 1 because fileLocalPath is the second column; offset lets
        // this row start partway through a wider cursor.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public UploadFiles readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 5, and each null column becomes a null
        // field rather than 0 or an empty string.
        UploadFiles entity = new UploadFiles( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileLocalPath
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // fileTotalSize
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // partId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // sendedCount
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // CreateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadFiles entity, int offset) {
        // Refills an existing entity in place, using the same column-to-field mapping as the
        // constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileLocalPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileTotalSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPartId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendedCount(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UploadFiles entity, long rowId) {
        // rowId is ignored because the key is the path the entity already holds; inserting path
        // "/a.txt" keeps key "/a.txt" whatever rowid SQLite assigns.
        return entity.getFileLocalPath();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UploadFiles entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getFileLocalPath();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to run updates on these entities.
        return true;
    }
    
}
