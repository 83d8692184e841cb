/*
 * Maps MyFile objects to rows of the MY_FILE SQLite table for greenDAO's AbstractDao. createTable
 * and dropTable manage the table. On writes, bindValues copies each non-null field into a
 * statement parameter; on reads, readKey and readEntity pull columns back from a cursor. Four
 * numbers must agree for every column: its Properties ordinal, its position in createTable, its
 * bind index minus one and its offset in readEntity, so adding or moving a column means changing
 * all four. The key column is recordid, an INTEGER PRIMARY KEY, and updateKeyAfterInsert writes
 * the SQLite row id back onto each inserted object.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_FILE.
*/
public class MyFileDao extends AbstractDao<MyFile, Long> {

    public static final String TABLENAME = "MY_FILE";

    /**
     * Properties of entity MyFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark recordid as the primary key; its column is named
         * recordid rather than _id.
         */
        public final static Property Recordid = new Property(0, Long.class, "recordid", true, "recordid");
        public final static Property Fileid = new Property(1, String.class, "fileid", false, "fileid");
        public final static Property Fname = new Property(2, String.class, "fname", false, "fname");
        public final static Property Ffrom = new Property(3, String.class, "ffrom", false, "ffrom");
        public final static Property Fversion = new Property(4, String.class, "fversion", false, "fversion");
        /**
         * Sizes are stored as TEXT, so ordering by this column compares strings and puts "10"
         * before "9".
         */
        public final static Property Fsize = new Property(5, String.class, "fsize", false, "fsize");
        public final static Property Remotesrc = new Property(6, String.class, "remotesrc", false, "remotesrc");
        public final static Property Type = new Property(7, String.class, "type", false, "type");
        public final static Property Ftime = new Property(8, String.class, "ftime", false, "ftime");
        public final static Property Commentusername = new Property(9, String.class, "commentusername", false, "commentusername");
        public final static Property CreatedByMe = new Property(10, String.class, "createdByMe", false, "createdByMe");
        public final static Property Carriertype = new Property(11, String.class, "carriertype", false, "carriertype");
        public final static Property CarrierId = new Property(12, String.class, "carrierId", false, "carrierId");
        /**
         * The column name CreateTime differs in case from the property name createTime, which
         * SQLite resolves regardless of case; ordinal 13 becomes bind index 14.
         */
        public final static Property CreateTime = new Property(13, Long.class, "createTime", false, "CreateTime");
    };


    public MyFileDao(DaoConfig config) {
        super(config);
    }
    
    public MyFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws when MY_FILE already exists, since SQLite rejects
        // a second CREATE TABLE for the same name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes recordid an alias of the SQLite rowid, so a row inserted with
        // recordid NULL receives the next row id automatically.
        db.execSQL("CREATE TABLE " + constraint + "'MY_FILE' (" + //
                "'recordid' INTEGER PRIMARY KEY ," + // 0: recordid
                "'fileid' TEXT," + // 1: fileid
                "'fname' TEXT," + // 2: fname
                "'ffrom' TEXT," + // 3: ffrom
                "'fversion' TEXT," + // 4: fversion
                "'fsize' TEXT," + // 5: fsize
                "'remotesrc' TEXT," + // 6: remotesrc
                "'type' TEXT," + // 7: type
                "'ftime' TEXT," + // 8: ftime
                "'commentusername' TEXT," + // 9: commentusername
                "'createdByMe' TEXT," + // 10: createdByMe
                "'carriertype' TEXT," + // 11: carriertype
                "'carrierId' TEXT," + // 12: carrierId
                "'CreateTime' INTEGER);"); // 13: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_FILE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyFile entity) {
        // AbstractDao reuses compiled statements, so the bindings are cleared first. A null field
        // then leaves its parameter unbound, which SQLite stores as NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long recordid = entity.getRecordid();
        // A null recordid stays unbound so SQLite assigns the key; a non-null one is inserted as
        // given and, on a plain insert, must not already exist.
        if (recordid != null) {
            stmt.bindLong(1, recordid);
        }
 
        String fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindString(2, fileid);
        }
 
        String fname = entity.getFname();
        if (fname != null) {
            stmt.bindString(3, fname);
        }
 
        String ffrom = entity.getFfrom();
        if (ffrom != null) {
            stmt.bindString(4, ffrom);
        }
 
        String fversion = entity.getFversion();
        if (fversion != null) {
            stmt.bindString(5, fversion);
        }
 
        String fsize = entity.getFsize();
        if (fsize != null) {
            stmt.bindString(6, fsize);
        }
 
        String remotesrc = entity.getRemotesrc();
        if (remotesrc != null) {
            stmt.bindString(7, remotesrc);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String ftime = entity.getFtime();
        if (ftime != null) {
            stmt.bindString(9, ftime);
        }
 
        String commentusername = entity.getCommentusername();
        if (commentusername != null) {
            stmt.bindString(10, commentusername);
        }
 
        String createdByMe = entity.getCreatedByMe();
        if (createdByMe != null) {
            stmt.bindString(11, createdByMe);
        }
 
        String carriertype = entity.getCarriertype();
        if (carriertype != null) {
            stmt.bindString(12, carriertype);
        }
 
        String carrierId = entity.getCarrierId();
        if (carrierId != null) {
            stmt.bindString(13, carrierId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // Bind indexes start at 1, one above each Properties ordinal: createTime has ordinal
            // 13 and binds at 14.
            stmt.bindLong(14, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because Cursor.getLong on a NULL column is
        // implementation-defined and may yield 0 instead of signalling that there is no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyFile readEntity(Cursor cursor, int offset) {
        // A new empty MyFile is filled by the three-argument overload, so both read paths share
        // one column mapping.
        MyFile entity = new MyFile();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyFile entity, int offset) {
        // Each column sits at offset plus its ordinal: with offset 5, for example, fname is read
        // from cursor column 7 and createTime from column 18. A NULL column becomes a null field.
        entity.setRecordid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFfrom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFversion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFsize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemotesrc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFtime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCommentusername(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreatedByMe(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCarriertype(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCarrierId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyFile entity, long rowId) {
        // rowId comes from the insert; because recordid aliases the rowid, this is the row's key,
        // and it is written back so the caller's object now carries it.
        entity.setRecordid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyFile entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getRecordid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that MyFile instances may be changed in place, as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
