/*
 * Maps ApproveCenterItem objects to and from a SQLite table through greenDAO's AbstractDao, keyed
 * by the Long id in '_id'. createTable and dropTable are static, so schema-setup code can call
 * them without a DAO instance. AbstractDao calls bindValues to write an entity into an insert or
 * update statement, readEntity and readKey to turn cursor rows back into objects, and
 * updateKeyAfterInsert to store the generated key. All of these rely on one column order: Property
 * ordinals 0 to 16, cursor positions offset+0 to offset+16, and 1-based statement parameters 1 to
 * 17. A schema change has to keep the Properties, createTable, bindValues and readEntity in step.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APPROVE_CENTER_ITEM.
*/
public class ApproveCenterItemDao extends AbstractDao<ApproveCenterItem, Long> {

    /**
     * The same name appears literally in createTable and dropTable, so a rename must touch all
     * three.
     */
    public static final String TABLENAME = "APPROVE_CENTER_ITEM";

    /**
     * Properties of entity ApproveCenterItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the column's position, its Java type, the field name, whether it is
         * the key, and the SQL column name that QueryBuilder uses. Only Id is marked as the key,
         * and its column is '_id'.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApproveCenterId = new Property(1, String.class, "approveCenterId", false, "approveCenterId");
        /**
         * Carries the approveCenterContntId spelling into the column name, so SQL written by hand
         * must use it too.
         */
        public final static Property ApproveCenterContntId = new Property(2, String.class, "approveCenterContntId", false, "approveCenterContntId");
        public final static Property CreatedById = new Property(3, String.class, "createdById", false, "createdById");
        public final static Property Title = new Property(4, String.class, "title", false, "title");
        public final static Property CreatedBy = new Property(5, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedAt = new Property(6, String.class, "createdAt", false, "createdAt");
        public final static Property Content = new Property(7, String.class, "content", false, "content");
        public final static Property Type = new Property(8, String.class, "type", false, "type");
        public final static Property CommentCount = new Property(9, String.class, "commentCount", false, "commentCount");
        public final static Property LikeCount = new Property(10, String.class, "likeCount", false, "likeCount");
        public final static Property Notice = new Property(11, String.class, "notice", false, "notice");
        public final static Property Objecttype = new Property(12, String.class, "objecttype", false, "objecttype");
        public final static Property Comment = new Property(13, String.class, "comment", false, "comment");
        public final static Property Status = new Property(14, String.class, "status", false, "status");
        public final static Property Meta = new Property(15, String.class, "meta", false, "meta");
        /**
         * The property name is createTime but the column is 'CreateTime', so queries should use
         * this constant rather than type the column.
         */
        public final static Property CreateTime = new Property(16, Long.class, "createTime", false, "CreateTime");
    };


    public ApproveCenterItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession on to AbstractDao; the one-argument constructor above leaves
     * the DAO without a session.
     */
    public ApproveCenterItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table has no effect instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so a row inserted with
        // a null id receives an assigned key. The other 16 columns have no constraints and accept
        // NULL. commentCount and likeCount are declared TEXT, matching their String fields.
        db.execSQL("CREATE TABLE " + constraint + "'APPROVE_CENTER_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'approveCenterId' TEXT," + // 1: approveCenterId
                "'approveCenterContntId' TEXT," + // 2: approveCenterContntId
                "'createdById' TEXT," + // 3: createdById
                "'title' TEXT," + // 4: title
                "'createdBy' TEXT," + // 5: createdBy
                "'createdAt' TEXT," + // 6: createdAt
                "'content' TEXT," + // 7: content
                "'type' TEXT," + // 8: type
                "'commentCount' TEXT," + // 9: commentCount
                "'likeCount' TEXT," + // 10: likeCount
                "'notice' TEXT," + // 11: notice
                "'objecttype' TEXT," + // 12: objecttype
                "'comment' TEXT," + // 13: comment
                "'status' TEXT," + // 14: status
                "'meta' TEXT," + // 15: meta
                "'CreateTime' INTEGER);"); // 16: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPROVE_CENTER_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApproveCenterItem entity) {
        // The statement object is reused across entities. Clearing first means a field left null
        // below stays unbound, and SQLite binds an unbound parameter as NULL. Skipping this would
        // let a null field carry over the previous entity's value.
        stmt.clearBindings();
 
        // Parameter n carries Property ordinal n-1. For example, title (ordinal 4) goes to
        // parameter 5, and createTime (ordinal 16) goes to parameter 17.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String approveCenterId = entity.getApproveCenterId();
        if (approveCenterId != null) {
            stmt.bindString(2, approveCenterId);
        }
 
        String approveCenterContntId = entity.getApproveCenterContntId();
        if (approveCenterContntId != null) {
            stmt.bindString(3, approveCenterContntId);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(4, createdById);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(6, createdBy);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(7, createdAt);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(10, commentCount);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(11, likeCount);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(12, notice);
        }
 
        String objecttype = entity.getObjecttype();
        if (objecttype != null) {
            stmt.bindString(13, objecttype);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(15, status);
        }
 
        String meta = entity.getMeta();
        if (meta != null) {
            stmt.bindString(16, meta);
        }
 
        // Only this field and id are bound with bindLong, matching the two INTEGER columns; every
        // other field is bound as a string.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(17, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset. A non-zero offset lets greenDAO take this entity's columns
        // from the middle of a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApproveCenterItem readEntity(Cursor cursor, int offset) {
        ApproveCenterItem entity = new ApproveCenterItem();
        // The three-argument overload does all the copying, so a new field only has to be added
        // there.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApproveCenterItem entity, int offset) {
        // Each column is tested with isNull before it is read, so a NULL column becomes null
        // rather than whatever getLong or getString would return for it. Position offset+k fills
        // the field whose Property ordinal is k.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApproveCenterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApproveCenterContntId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedById(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedBy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCommentCount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLikeCount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNotice(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setObjecttype(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setComment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMeta(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // offset+16 is the seventeenth column, 'CreateTime', and matches parameter 17 in
        // bindValues.
        entity.setCreateTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ApproveCenterItem entity, long rowId) {
        // Called after an insert with the new row id. Since _id is the rowid alias, this stores
        // the real key in the entity so later update or delete calls can locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ApproveCenterItem entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write changed entities back with update.
        return true;
    }
    
}
