/*
 * Persists TaskCompleteItem objects in the TASK_COMPLETE_ITEM SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long id in _id. createTable and dropTable manage the table. The
 * base class calls bindValues to fill insert statements, readKey and readEntity to rebuild objects
 * from cursor rows, and updateKeyAfterInsert to hand the new row id back to the entity. The table
 * has 17 columns, ordinals 0 to 16, and that order is repeated in createTable, Properties,
 * bindValues (as 1 to 17) and readEntity, so all four must change together.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TASK_COMPLETE_ITEM.
*/
public class TaskCompleteItemDao extends AbstractDao<TaskCompleteItem, Long> {

    /**
     * Repeated literally in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "TASK_COMPLETE_ITEM";

    /**
     * Properties of entity TaskCompleteItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key. An ordinal n maps to bind index n + 1 and cursor column offset +
         * n; for example, Status is 7, bound at 8 and read at offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskCompleteCenterId = new Property(1, String.class, "taskCompleteCenterId", false, "taskCompleteCenterId");
        public final static Property UpdatedById = new Property(2, String.class, "updatedById", false, "updatedById");
        public final static Property UpdatedAt = new Property(3, String.class, "updatedAt", false, "updatedAt");
        public final static Property Title = new Property(4, String.class, "title", false, "title");
        public final static Property Type = new Property(5, String.class, "type", false, "type");
        public final static Property DueDate = new Property(6, String.class, "dueDate", false, "dueDate");
        public final static Property Status = new Property(7, String.class, "status", false, "status");
        public final static Property Content = new Property(8, String.class, "content", false, "content");
        public final static Property Principal = new Property(9, String.class, "principal", false, "principal");
        public final static Property Notice = new Property(10, String.class, "notice", false, "notice");
        public final static Property CommentCount = new Property(11, String.class, "commentCount", false, "commentCount");
        public final static Property LikeCount = new Property(12, String.class, "likeCount", false, "likeCount");
        public final static Property Attachments = new Property(13, String.class, "attachments", false, "attachments");
        public final static Property Comment = new Property(14, String.class, "comment", false, "comment");
        public final static Property CreatedBy = new Property(15, String.class, "createdBy", false, "createdBy");
        /**
         * Column name CreateTime is capitalised unlike the property, as declared in createTable.
         */
        public final static Property CreateTime = new Property(16, Long.class, "createTime", false, "CreateTime");
    };


    public TaskCompleteItemDao(DaoConfig config) {
        super(config);
    }
    
    public TaskCompleteItemDao(DaoConfig config, DaoSession daoSession) {
        // Passes the DaoSession to AbstractDao together with the config.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes the call harmless when the table exists; false raises an error in
        // that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's row id, so an insert with a null id gets a
        // fresh one. CreateTime is the only other INTEGER column, and every other column accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TASK_COMPLETE_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'taskCompleteCenterId' TEXT," + // 1: taskCompleteCenterId
                "'updatedById' TEXT," + // 2: updatedById
                "'updatedAt' TEXT," + // 3: updatedAt
                "'title' TEXT," + // 4: title
                "'type' TEXT," + // 5: type
                "'dueDate' TEXT," + // 6: dueDate
                "'status' TEXT," + // 7: status
                "'content' TEXT," + // 8: content
                "'principal' TEXT," + // 9: principal
                "'notice' TEXT," + // 10: notice
                "'commentCount' TEXT," + // 11: commentCount
                "'likeCount' TEXT," + // 12: likeCount
                "'attachments' TEXT," + // 13: attachments
                "'comment' TEXT," + // 14: comment
                "'createdBy' TEXT," + // 15: createdBy
                "'CreateTime' INTEGER);"); // 16: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table and all its rows; ifExists true skips the error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK_COMPLETE_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaskCompleteItem entity) {
        // Clears values left from the last use of this reused statement, so each null field below
        // is written as NULL.
        stmt.clearBindings();
 
        // An id of null leaves parameter 1 NULL, so SQLite chooses the key; a non-null id is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter 2 corresponds to ordinal 1; the same shift of one applies to every field down
        // to createTime at 17.
        String taskCompleteCenterId = entity.getTaskCompleteCenterId();
        if (taskCompleteCenterId != null) {
            stmt.bindString(2, taskCompleteCenterId);
        }
 
        String updatedById = entity.getUpdatedById();
        if (updatedById != null) {
            stmt.bindString(3, updatedById);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(4, updatedAt);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String dueDate = entity.getDueDate();
        if (dueDate != null) {
            stmt.bindString(7, dueDate);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String principal = entity.getPrincipal();
        if (principal != null) {
            stmt.bindString(10, principal);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(11, notice);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(12, commentCount);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(13, likeCount);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(14, attachments);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(15, comment);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(16, createdBy);
        }
 
        // Parameter 17, the last, is bound as a long for the INTEGER column.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(17, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 holds the key; a NULL value is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskCompleteItem readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it with the three-argument overload.
        TaskCompleteItem entity = new TaskCompleteItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskCompleteItem entity, int offset) {
        // offset is the first column of this entity in the row, non-zero when its columns follow
        // others in a joined result; with offset 2, title is read from column 6. Every field is
        // set, with NULL columns set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskCompleteCenterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdatedById(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdatedAt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDueDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPrincipal(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotice(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCommentCount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLikeCount(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAttachments(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setComment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreatedBy(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCreateTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TaskCompleteItem entity, long rowId) {
        // rowId comes from SQLite after the insert; the entity needs it so later update and delete
        // calls can locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskCompleteItem entity) {
        // Null-safe: a null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao call updateKeyAfterInsert, writing keys into inserted entities.
        return true;
    }
    
}
