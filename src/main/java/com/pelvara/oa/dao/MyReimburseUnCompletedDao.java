/*
 * Maps MyReimburseUnCompleted objects to rows of the MY_REIMBURSE_UN_COMPLETED SQLite table under
 * greenDAO's AbstractDao, with the Long id stored in _id as the key. The static methods create and
 * drop the table. bindValues fills an insert or update statement from an entity's fields. readKey
 * and the two readEntity methods rebuild a key or an entity from a cursor row. One column order
 * ties together the CREATE TABLE text, the Properties ordinals, the bind positions (ordinal plus
 * one) and the cursor reads (offset plus ordinal), so changing one means changing all.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_REIMBURSE_UN_COMPLETED.
*/
public class MyReimburseUnCompletedDao extends AbstractDao<MyReimburseUnCompleted, Long> {

    public static final String TABLENAME = "MY_REIMBURSE_UN_COMPLETED";

    /**
     * Properties of entity MyReimburseUnCompleted.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The leading number is this column's position: it is read at offset plus that number and
         * bound at that number plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReimburseId = new Property(1, String.class, "reimburseId", false, "reimburseId");
        public final static Property Approver = new Property(2, String.class, "approver", false, "approver");
        public final static Property Owner = new Property(3, String.class, "owner", false, "owner");
        public final static Property StartTime = new Property(4, String.class, "startTime", false, "startTime");
        public final static Property Amount = new Property(5, String.class, "amount", false, "amount");
        public final static Property Status = new Property(6, String.class, "status", false, "status");
        /**
         * The field is createTime but the column is CreateTime, so hand-written queries should use
         * this Property's column name.
         */
        public final static Property CreateTime = new Property(7, Long.class, "createTime", false, "CreateTime");
    };


    public MyReimburseUnCompletedDao(DaoConfig config) {
        super(config);
    }
    
    public MyReimburseUnCompletedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true ifNotExists makes the call harmless on a database that already has the table. A
        // false one lets SQLite reject it, and execSQL then throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MY_REIMBURSE_UN_COMPLETED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'reimburseId' TEXT," + // 1: reimburseId
                "'approver' TEXT," + // 2: approver
                "'owner' TEXT," + // 3: owner
                "'startTime' TEXT," + // 4: startTime
                "'amount' TEXT," + // 5: amount
                "'status' TEXT," + // 6: status
                "'CreateTime' INTEGER);"); // 7: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // If ifExists is false and there is no such table, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_REIMBURSE_UN_COMPLETED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyReimburseUnCompleted entity) {
        // Null fields are skipped below, not bound, so this clear is what turns their positions
        // into NULL when the statement is reused instead of leaving an earlier entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving _id unbound on insert lets SQLite pick the row id. For example, an entity with
        // only status set binds position 7 alone, and the other six data columns get NULL.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reimburseId = entity.getReimburseId();
        if (reimburseId != null) {
            stmt.bindString(2, reimburseId);
        }
 
        String approver = entity.getApprover();
        if (approver != null) {
            stmt.bindString(3, approver);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(4, owner);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(5, startTime);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull test makes a NULL _id come back as a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyReimburseUnCompleted readEntity(Cursor cursor, int offset) {
        MyReimburseUnCompleted entity = new MyReimburseUnCompleted();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyReimburseUnCompleted entity, int offset) {
        // offset marks where this table's columns begin in the cursor. At offset 0 the columns are
        // 0 to 7, and at offset 8, say in a join, they are 8 to 15. A NULL column leaves the
        // matching field null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReimburseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApprover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyReimburseUnCompleted entity, long rowId) {
        // Given the row id SQLite assigned on insert, this keeps the object's key equal to its
        // row's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyReimburseUnCompleted entity) {
        // Returns null for a null entity instead of throwing.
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
