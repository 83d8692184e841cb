/*
 * Stores MyPostCreated objects in the SQLite table MY_POST_CREATED via greenDAO's AbstractDao,
 * which drives the overrides below during inserts, loads, updates and deletes. Its twelve columns
 * keep one order shared by the Properties ordinal, the CREATE TABLE position, the cursor offset
 * from the row start, and the statement index (ordinal plus one). createTable has to run before
 * any other call. After an insert, updateKeyAfterInsert copies the new row id into the entity so
 * getKey can address that row.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_POST_CREATED.
*/
public class MyPostCreatedDao extends AbstractDao<MyPostCreated, Long> {

    /**
     * Must match the literal table name in createTable and dropTable.
     */
    public static final String TABLENAME = "MY_POST_CREATED";

    /**
     * Properties of entity MyPostCreated.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 11 and are the column positions used by createTable, bindValues
         * and readEntity. Id is the primary key, held in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PostCenterId = new Property(1, String.class, "postCenterId", false, "postCenterId");
        public final static Property Attachments = new Property(2, String.class, "attachments", false, "attachments");
        /**
         * Stored as TEXT, like LikeCount, so sorting on it orders by string comparison rather than
         * by number.
         */
        public final static Property CommentCount = new Property(3, String.class, "commentCount", false, "commentCount");
        public final static Property Content = new Property(4, String.class, "content", false, "content");
        public final static Property Notice = new Property(5, String.class, "notice", false, "notice");
        public final static Property Type = new Property(6, String.class, "type", false, "type");
        public final static Property CreatedAt = new Property(7, String.class, "createdAt", false, "createdAt");
        public final static Property CreatedBy = new Property(8, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedById = new Property(9, String.class, "createdById", false, "createdById");
        public final static Property LikeCount = new Property(10, String.class, "likeCount", false, "likeCount");
        /**
         * The column is named CreateTime while the property is createTime. Raw SQL should use
         * Properties.CreateTime.columnName.
         */
        public final static Property CreateTime = new Property(11, Long.class, "createTime", false, "CreateTime");
    };


    public MyPostCreatedDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the DaoSession to AbstractDao; otherwise it matches the one-argument
     * constructor.
     */
    public MyPostCreatedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS, which does nothing when the table
        // exists. With false, a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, _id is SQLite's row id and is assigned automatically when
        // NULL is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'MY_POST_CREATED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'postCenterId' TEXT," + // 1: postCenterId
                "'attachments' TEXT," + // 2: attachments
                "'commentCount' TEXT," + // 3: commentCount
                "'content' TEXT," + // 4: content
                "'notice' TEXT," + // 5: notice
                "'type' TEXT," + // 6: type
                "'createdAt' TEXT," + // 7: createdAt
                "'createdBy' TEXT," + // 8: createdBy
                "'createdById' TEXT," + // 9: createdById
                "'likeCount' TEXT," + // 10: likeCount
                "'CreateTime' INTEGER);"); // 11: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_POST_CREATED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyPostCreated entity) {
        // Resets all parameters to NULL. Without it, a null field skipped below could keep the
        // value bound for a previous entity when the statement is reused.
        stmt.clearBindings();
 
        // Leaving index 1 unbound for a null id lets SQLite choose the new _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String postCenterId = entity.getPostCenterId();
        if (postCenterId != null) {
            stmt.bindString(2, postCenterId);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(3, attachments);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(4, commentCount);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(6, notice);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(8, createdAt);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(9, createdBy);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(10, createdById);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(11, likeCount);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // Index 12 equals ordinal 11 plus one; the same shift holds for each bind above.
            stmt.bindLong(12, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyPostCreated readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and delegates every column to the three-argument readEntity.
        MyPostCreated entity = new MyPostCreated();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyPostCreated entity, int offset) {
        // Each column is checked with isNull so that a NULL stays null in the boxed field instead
        // of whatever getLong or getString returns for it. With offset 2, postCenterId is cursor
        // column 3 and createTime column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPostCenterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAttachments(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCommentCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNotice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedAt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedBy(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedById(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLikeCount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyPostCreated entity, long rowId) {
        // Stores the id SQLite gave the inserted row. An entity inserted with a null id as row 7
        // then returns 7 from getId.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyPostCreated entity) {
        // Null means either no entity or an entity not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares that the entity's fields can be set after construction, which
        // updateKeyAfterInsert relies on.
        return true;
    }
    
}
