/*
 * Maps TaskCenterItem objects to rows of the TASK_CENTER_ITEM SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long id in the _id column. The static createTable and dropTable
 * build and remove the table. The base class calls bindValues to fill insert statements, readKey
 * and readEntity to turn cursor rows back into objects, and updateKeyAfterInsert to copy the
 * SQLite row id into a newly inserted entity. The column order in createTable, the Property
 * ordinals, the bind indexes and the cursor offsets all follow one list of 19 columns, so adding
 * or moving a column means changing all four together.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TASK_CENTER_ITEM.
*/
public class TaskCenterItemDao extends AbstractDao<TaskCenterItem, Long> {

    /**
     * Table name also spelled out again in the SQL of createTable and dropTable, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "TASK_CENTER_ITEM";

    /**
     * Properties of entity TaskCenterItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag), mapped to the _id column. Each later
         * ordinal equals the cursor offset readEntity reads and is one less than the bind index in
         * bindValues; for example, Title has ordinal 5, is bound at index 6 and is read at offset
         * + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskCenterId = new Property(1, String.class, "taskCenterId", false, "taskCenterId");
        public final static Property TaskCenterContentId = new Property(2, String.class, "taskCenterContentId", false, "taskCenterContentId");
        public final static Property UpdatedById = new Property(3, String.class, "updatedById", false, "updatedById");
        public final static Property UpdatedAt = new Property(4, String.class, "updatedAt", false, "updatedAt");
        public final static Property Title = new Property(5, String.class, "title", false, "title");
        public final static Property Type = new Property(6, String.class, "type", false, "type");
        public final static Property DueDate = new Property(7, String.class, "dueDate", false, "dueDate");
        public final static Property Status = new Property(8, String.class, "status", false, "status");
        public final static Property Target = new Property(9, String.class, "target", false, "target");
        public final static Property Content = new Property(10, String.class, "content", false, "content");
        public final static Property Principal = new Property(11, String.class, "principal", false, "principal");
        public final static Property Notice = new Property(12, String.class, "notice", false, "notice");
        public final static Property CommentCount = new Property(13, String.class, "commentCount", false, "commentCount");
        public final static Property LikeCount = new Property(14, String.class, "likeCount", false, "likeCount");
        public final static Property Attachments = new Property(15, String.class, "attachments", false, "attachments");
        public final static Property Comment = new Property(16, String.class, "comment", false, "comment");
        public final static Property CreatedBy = new Property(17, String.class, "createdBy", false, "createdBy");
        /**
         * Only property whose column name differs from its property name: queries built from it
         * use the column CreateTime, which matches createTable.
         */
        public final static Property CreateTime = new Property(18, Long.class, "createTime", false, "CreateTime");
    };


    public TaskCenterItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession on to AbstractDao along with the config.
     */
    public TaskCenterItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite makes it the row id: inserting with id null lets
        // SQLite pick the next id, which updateKeyAfterInsert then writes back. All other columns
        // accept NULL, and only _id and CreateTime are INTEGER; the rest, counts included, are
        // TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'TASK_CENTER_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'taskCenterId' TEXT," + // 1: taskCenterId
                "'taskCenterContentId' TEXT," + // 2: taskCenterContentId
                "'updatedById' TEXT," + // 3: updatedById
                "'updatedAt' TEXT," + // 4: updatedAt
                "'title' TEXT," + // 5: title
                "'type' TEXT," + // 6: type
                "'dueDate' TEXT," + // 7: dueDate
                "'status' TEXT," + // 8: status
                "'target' TEXT," + // 9: target
                "'content' TEXT," + // 10: content
                "'principal' TEXT," + // 11: principal
                "'notice' TEXT," + // 12: notice
                "'commentCount' TEXT," + // 13: commentCount
                "'likeCount' TEXT," + // 14: likeCount
                "'attachments' TEXT," + // 15: attachments
                "'comment' TEXT," + // 16: comment
                "'createdBy' TEXT," + // 17: createdBy
                "'CreateTime' INTEGER);"); // 18: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true avoids an error when the table is absent; the table's rows are lost either
        // way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK_CENTER_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaskCenterItem entity) {
        // The compiled statement is reused across inserts, so clearing it first makes every field
        // skipped below go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // SQL parameters are 1-based while Property ordinals are 0-based, so each field binds at
        // ordinal + 1. An id of null leaves parameter 1 NULL and SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String taskCenterId = entity.getTaskCenterId();
        if (taskCenterId != null) {
            stmt.bindString(2, taskCenterId);
        }
 
        String taskCenterContentId = entity.getTaskCenterContentId();
        if (taskCenterContentId != null) {
            stmt.bindString(3, taskCenterContentId);
        }
 
        String updatedById = entity.getUpdatedById();
        if (updatedById != null) {
            stmt.bindString(4, updatedById);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(5, updatedAt);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String dueDate = entity.getDueDate();
        if (dueDate != null) {
            stmt.bindString(8, dueDate);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(10, target);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        String principal = entity.getPrincipal();
        if (principal != null) {
            stmt.bindString(12, principal);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(13, notice);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(14, commentCount);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(15, likeCount);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(16, attachments);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(17, comment);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(18, createdBy);
        }
 
        // createTime is the last of the 19 parameters and, like id, is bound as a long to match
        // its INTEGER column.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(19, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain query on
        // this table. The key is the first of those columns, and a NULL column yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskCenterItem readEntity(Cursor cursor, int offset) {
        // Relies on the no-argument constructor; the three-argument readEntity then fills every
        // field.
        TaskCenterItem entity = new TaskCenterItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskCenterItem entity, int offset) {
        // Reads columns offset + 0 through offset + 18 in createTable order. Each NULL column sets
        // its field to null, so a reused entity keeps no old value. With offset 3, for example,
        // title comes from column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskCenterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskCenterContentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdatedById(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDueDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTarget(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPrincipal(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNotice(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCommentCount(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLikeCount(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAttachments(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setComment(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreatedBy(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCreateTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TaskCenterItem entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets later update and delete calls
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskCenterItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true tells AbstractDao the entity may be written to, so after an insert it calls
        // updateKeyAfterInsert.
        return true;
    }
    
}
