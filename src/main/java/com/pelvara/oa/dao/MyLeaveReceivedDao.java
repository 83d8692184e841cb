/*
 * Stores and loads MyLeaveReceived objects in the MY_LEAVE_RECEIVED SQLite table on behalf of
 * greenDAO's AbstractDao. Writes pass through bindValues, which fills statement parameters from
 * the getters. Reads pass through readKey and readEntity, which pull cursor columns into the
 * setters. createTable and dropTable manage the table itself. Column order is shared by
 * Properties, the CREATE TABLE text, the bind indexes and the cursor offsets, so all must move
 * together. Inserted rows get their SQLite-assigned _id copied back by updateKeyAfterInsert.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_LEAVE_RECEIVED.
*/
public class MyLeaveReceivedDao extends AbstractDao<MyLeaveReceived, Long> {

    public static final String TABLENAME = "MY_LEAVE_RECEIVED";

    /**
     * Properties of entity MyLeaveReceived.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key: ordinal 0, flag true, stored in the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReviewId = new Property(1, String.class, "reviewId", false, "reviewId");
        public final static Property Reviews = new Property(2, String.class, "reviews", false, "reviews");
        public final static Property Objecttype = new Property(3, String.class, "objecttype", false, "objecttype");
        public final static Property Type = new Property(4, String.class, "type", false, "type");
        public final static Property Notified = new Property(5, String.class, "notified", false, "notified");
        public final static Property CreatedBy = new Property(6, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedAt = new Property(7, String.class, "createdAt", false, "createdAt");
        public final static Property Title = new Property(8, String.class, "title", false, "title");
        public final static Property CreatedById = new Property(9, String.class, "createdById", false, "createdById");
        public final static Property Status = new Property(10, String.class, "status", false, "status");
        /**
         * Property name createTime but column name CreateTime; SQLite matches column names without
         * regard to case. Ordinal 11 is bound at parameter 12.
         */
        public final static Property CreateTime = new Property(11, Long.class, "createTime", false, "CreateTime");
    };


    public MyLeaveReceivedDao(DaoConfig config) {
        super(config);
    }
    
    public MyLeaveReceivedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint means creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The INTEGER PRIMARY KEY on _id makes it the rowid, so a NULL _id on insert is replaced
        // by the next free id.
        db.execSQL("CREATE TABLE " + constraint + "'MY_LEAVE_RECEIVED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'reviewId' TEXT," + // 1: reviewId
                "'reviews' TEXT," + // 2: reviews
                "'objecttype' TEXT," + // 3: objecttype
                "'type' TEXT," + // 4: type
                "'notified' TEXT," + // 5: notified
                "'createdBy' TEXT," + // 6: createdBy
                "'createdAt' TEXT," + // 7: createdAt
                "'title' TEXT," + // 8: title
                "'createdById' TEXT," + // 9: createdById
                "'status' TEXT," + // 10: status
                "'CreateTime' INTEGER);"); // 11: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_LEAVE_RECEIVED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyLeaveReceived entity) {
        // Compiled statements are reused by AbstractDao, so clearing first keeps a null field from
        // carrying over an earlier binding; unbound parameters are written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so SQLite generates the key; a non-null id that already exists
        // makes a plain insert fail on the PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reviewId = entity.getReviewId();
        if (reviewId != null) {
            stmt.bindString(2, reviewId);
        }
 
        String reviews = entity.getReviews();
        if (reviews != null) {
            stmt.bindString(3, reviews);
        }
 
        String objecttype = entity.getObjecttype();
        if (objecttype != null) {
            stmt.bindString(4, objecttype);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String notified = entity.getNotified();
        if (notified != null) {
            stmt.bindString(6, notified);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(7, createdBy);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(8, createdAt);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(10, createdById);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(11, status);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // Parameters are 1-based: createTime, ordinal 11, goes to index 12.
            stmt.bindLong(12, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong on a NULL column is implementation-defined, so isNull is tested first and null
        // is returned for a missing key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyLeaveReceived readEntity(Cursor cursor, int offset) {
        // Creates a blank MyLeaveReceived and lets the three-argument overload fill it, keeping
        // one mapping for both paths.
        MyLeaveReceived entity = new MyLeaveReceived();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyLeaveReceived entity, int offset) {
        // Each field is read at offset plus its ordinal, e.g. with offset 6 title comes from
        // column 14 and createTime from column 17. NULL columns become null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReviewId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReviews(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setObjecttype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNotified(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedBy(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedAt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedById(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyLeaveReceived entity, long rowId) {
        // rowId is the SQLite row id of the inserted row, which equals _id, so it is written back
        // and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyLeaveReceived entity) {
        // A null entity has no key, so null is returned rather than an exception being thrown.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that MyLeaveReceived objects may be altered in place, as
        // updateKeyAfterInsert and readEntity with an existing object do.
        return true;
    }
    
}
