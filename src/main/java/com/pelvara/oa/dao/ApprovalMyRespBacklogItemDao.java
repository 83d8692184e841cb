/*
 * Stores and loads ApprovalMyRespBacklogItem beans in the SQLite table
 * APPROVAL_MY_RESP_BACKLOG_ITEM through greenDAO's AbstractDao. createTable and dropTable run the
 * DDL. On writes, the base class calls bindValues; on reads, readKey and readEntity; and after an
 * insert, updateKeyAfterInsert to put the generated row id back into the bean. The DDL column
 * list, the Properties ordinals, the bind indexes and the cursor offsets all follow one order,
 * with ordinal n at offset + n and parameter n + 1, and must stay aligned.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APPROVAL_MY_RESP_BACKLOG_ITEM.
*/
public class ApprovalMyRespBacklogItemDao extends AbstractDao<ApprovalMyRespBacklogItem, Long> {

    /**
     * Kept equal to the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "APPROVAL_MY_RESP_BACKLOG_ITEM";

    /**
     * Properties of entity ApprovalMyRespBacklogItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals give each column's DDL position; for example, Approver at 6 is read at
         * cursor offset + 6 and bound as parameter 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApprovalId = new Property(1, String.class, "approvalId", false, "approvalId");
        public final static Property Type = new Property(2, String.class, "type", false, "type");
        public final static Property Status = new Property(3, String.class, "status", false, "status");
        public final static Property Number = new Property(4, String.class, "number", false, "number");
        public final static Property Owner = new Property(5, String.class, "owner", false, "owner");
        public final static Property Approver = new Property(6, String.class, "approver", false, "approver");
        public final static Property StartTime = new Property(7, String.class, "startTime", false, "startTime");
        public final static Property LastUpdateTime = new Property(8, String.class, "lastUpdateTime", false, "lastUpdateTime");
        public final static Property Amount = new Property(9, String.class, "amount", false, "amount");
        public final static Property Meta = new Property(10, String.class, "meta", false, "meta");
        public final static Property NewAttachments = new Property(11, String.class, "newAttachments", false, "newAttachments");
        /**
         * The column name CreateTime differs from the property name createTime, so queries should
         * reference this Property.
         */
        public final static Property CreateTime = new Property(12, Long.class, "createTime", false, "CreateTime");
    };


    public ApprovalMyRespBacklogItemDao(DaoConfig config) {
        super(config);
    }
    
    public ApprovalMyRespBacklogItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When true, IF NOT EXISTS is added, so creating an already present table is a no-op
        // rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY turns _id into the SQLite row id, so an insert with no id gets one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'APPROVAL_MY_RESP_BACKLOG_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'approvalId' TEXT," + // 1: approvalId
                "'type' TEXT," + // 2: type
                "'status' TEXT," + // 3: status
                "'number' TEXT," + // 4: number
                "'owner' TEXT," + // 5: owner
                "'approver' TEXT," + // 6: approver
                "'startTime' TEXT," + // 7: startTime
                "'lastUpdateTime' TEXT," + // 8: lastUpdateTime
                "'amount' TEXT," + // 9: amount
                "'meta' TEXT," + // 10: meta
                "'newAttachments' TEXT," + // 11: newAttachments
                "'CreateTime' INTEGER);"); // 12: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, execSQL throws if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPROVAL_MY_RESP_BACKLOG_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApprovalMyRespBacklogItem entity) {
        // The reused statement is cleared first, so every null field skipped below goes in as NULL
        // rather than a stale value from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal.
            stmt.bindLong(1, id);
        }
 
        String approvalId = entity.getApprovalId();
        if (approvalId != null) {
            stmt.bindString(2, approvalId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(5, number);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(6, owner);
        }
 
        String approver = entity.getApprover();
        if (approver != null) {
            stmt.bindString(7, approver);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(8, startTime);
        }
 
        String lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindString(9, lastUpdateTime);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(10, amount);
        }
 
        String meta = entity.getMeta();
        if (meta != null) {
            stmt.bindString(11, meta);
        }
 
        String newAttachments = entity.getNewAttachments();
        if (newAttachments != null) {
            stmt.bindString(12, newAttachments);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at offset, null for a NULL _id, letting the base class find the key
        // without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApprovalMyRespBacklogItem readEntity(Cursor cursor, int offset) {
        ApprovalMyRespBacklogItem entity = new ApprovalMyRespBacklogItem();
        // Shares the column mapping with the overload that fills an existing bean.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApprovalMyRespBacklogItem entity, int offset) {
        // Each isNull check keeps NULL cells as null fields. The offset moves every read when
        // these columns follow others in the row, and is 0 for a plain select of this table.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApprovalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setApprover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAmount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMeta(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNewAttachments(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ApprovalMyRespBacklogItem entity, long rowId) {
        // The row id from the insert is the stored _id. For example, a bean inserted with a null
        // id that becomes row 3 ends with id 3, and 3 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ApprovalMyRespBacklogItem entity) {
        // Yields null for a null entity rather than throwing, and null for a bean not yet
        // inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks this entity type as updatable for the base class; every column has a setter on the
        // bean.
        return true;
    }
    
}
