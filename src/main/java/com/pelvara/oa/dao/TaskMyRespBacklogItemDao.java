/*
 * Persists TaskMyRespBacklogItem objects in the SQLite table TASK_MY_RESP_BACKLOG_ITEM through
 * greenDAO's AbstractDao, with a Long key. The static createTable and dropTable methods create and
 * remove the table. AbstractDao drives bindValues when writing an entity and readKey and
 * readEntity when turning cursor rows into entities. The Properties ordinals, the column order in
 * createTable, and the indices used for binding and reading must all match. Binding uses the
 * ordinal plus one because SQLite parameters are 1-based and cursor columns are 0-based, so any
 * column added or moved has to be changed in all three places.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TASK_MY_RESP_BACKLOG_ITEM.
*/
public class TaskMyRespBacklogItemDao extends AbstractDao<TaskMyRespBacklogItem, Long> {

    /**
     * Exposes the table name to outside code, while the SQL in createTable and dropTable repeats
     * it literally, so a rename must be made in all three places.
     */
    public static final String TABLENAME = "TASK_MY_RESP_BACKLOG_ITEM";

    /**
     * Properties of entity TaskMyRespBacklogItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property records the ordinal, the Java type, the field name, the key flag and the
         * column name. readEntity uses the ordinal as the cursor column, and bindValues binds at
         * the ordinal plus one. Id is the only key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "taskId");
        public final static Property DueDate = new Property(2, String.class, "dueDate", false, "dueDate");
        public final static Property Type = new Property(3, String.class, "type", false, "type");
        public final static Property Scope = new Property(4, String.class, "scope", false, "scope");
        public final static Property Notice = new Property(5, String.class, "notice", false, "notice");
        public final static Property Status = new Property(6, String.class, "status", false, "status");
        public final static Property UpdatedById = new Property(7, String.class, "updatedById", false, "updatedById");
        public final static Property CreatedAt = new Property(8, String.class, "createdAt", false, "createdAt");
        public final static Property Attachments = new Property(9, String.class, "attachments", false, "attachments");
        public final static Property CommentCount = new Property(10, String.class, "commentCount", false, "commentCount");
        public final static Property LikeCount = new Property(11, String.class, "likeCount", false, "likeCount");
        public final static Property Principal = new Property(12, String.class, "principal", false, "principal");
        public final static Property PrincipalIds = new Property(13, String.class, "principalIds", false, "principalIds");
        public final static Property Comment = new Property(14, String.class, "comment", false, "comment");
        public final static Property CreatedBy = new Property(15, String.class, "createdBy", false, "createdBy");
        public final static Property UpdatedAt = new Property(16, String.class, "updatedAt", false, "updatedAt");
        public final static Property Content = new Property(17, String.class, "content", false, "content");
        public final static Property Title = new Property(18, String.class, "title", false, "title");
        public final static Property NewAttachments = new Property(19, String.class, "newAttachments", false, "newAttachments");
        public final static Property CompletedAt = new Property(20, String.class, "completedAt", false, "completedAt");
        public final static Property Object = new Property(21, String.class, "object", false, "object");
        /**
         * Queries built from this Property use the column name CreateTime, capitalised unlike the
         * field createTime, matching the column declared in createTable.
         */
        public final static Property CreateTime = new Property(22, Long.class, "createTime", false, "CreateTime");
    };


    /**
     * Gives AbstractDao just the configuration, leaving no DaoSession attached.
     */
    public TaskMyRespBacklogItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the owning DaoSession up to AbstractDao; nothing in this class reads it
     * directly.
     */
    public TaskMyRespBacklogItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // If ifNotExists is true the SQL reads CREATE TABLE IF NOT EXISTS, so an existing table is
        // left alone. If it is false, execSQL throws when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As INTEGER PRIMARY KEY, _id aliases SQLite's rowid, so an insert without an id gets a
        // fresh number. The other columns are TEXT except CreateTime, and none is NOT NULL, so
        // each field can be NULL in storage.
        db.execSQL("CREATE TABLE " + constraint + "'TASK_MY_RESP_BACKLOG_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'taskId' TEXT," + // 1: taskId
                "'dueDate' TEXT," + // 2: dueDate
                "'type' TEXT," + // 3: type
                "'scope' TEXT," + // 4: scope
                "'notice' TEXT," + // 5: notice
                "'status' TEXT," + // 6: status
                "'updatedById' TEXT," + // 7: updatedById
                "'createdAt' TEXT," + // 8: createdAt
                "'attachments' TEXT," + // 9: attachments
                "'commentCount' TEXT," + // 10: commentCount
                "'likeCount' TEXT," + // 11: likeCount
                "'principal' TEXT," + // 12: principal
                "'principalIds' TEXT," + // 13: principalIds
                "'comment' TEXT," + // 14: comment
                "'createdBy' TEXT," + // 15: createdBy
                "'updatedAt' TEXT," + // 16: updatedAt
                "'content' TEXT," + // 17: content
                "'title' TEXT," + // 18: title
                "'newAttachments' TEXT," + // 19: newAttachments
                "'completedAt' TEXT," + // 20: completedAt
                "'object' TEXT," + // 21: object
                "'CreateTime' INTEGER);"); // 22: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing ifExists false makes a missing table an error, while true skips it. In both
        // cases the table itself is removed along with its rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK_MY_RESP_BACKLOG_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaskMyRespBacklogItem entity) {
        // The same statement serves many entities, so earlier bindings are cleared first. Null
        // fields are then left unbound and stored as NULL. Otherwise a null field would reuse the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so the inserted _id is NULL and SQLite picks the
        // next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter index is the ordinal plus one. For example, taskId (ordinal 1) binds at 2, and
        // object (ordinal 21) binds at 22.
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String dueDate = entity.getDueDate();
        if (dueDate != null) {
            stmt.bindString(3, dueDate);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(5, scope);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(6, notice);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String updatedById = entity.getUpdatedById();
        if (updatedById != null) {
            stmt.bindString(8, updatedById);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(9, createdAt);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(10, attachments);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(11, commentCount);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(12, likeCount);
        }
 
        String principal = entity.getPrincipal();
        if (principal != null) {
            stmt.bindString(13, principal);
        }
 
        String principalIds = entity.getPrincipalIds();
        if (principalIds != null) {
            stmt.bindString(14, principalIds);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(15, comment);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(16, createdBy);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(17, updatedAt);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(18, content);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(19, title);
        }
 
        String newAttachments = entity.getNewAttachments();
        if (newAttachments != null) {
            stmt.bindString(20, newAttachments);
        }
 
        String completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindString(21, completedAt);
        }
 
        String object = entity.getObject();
        if (object != null) {
            stmt.bindString(22, object);
        }
 
        // Bound with bindLong for the INTEGER CreateTime column; every other non-key field goes
        // through bindString.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(23, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at the given offset, giving null when _id is NULL instead of calling
        // getLong on it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskMyRespBacklogItem readEntity(Cursor cursor, int offset) {
        // Creates a blank entity and fills it through the overload below, so both read paths share
        // one column mapping.
        TaskMyRespBacklogItem entity = new TaskMyRespBacklogItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskMyRespBacklogItem entity, int offset) {
        // Each column is read at offset plus its ordinal, so the entity may sit anywhere within a
        // wider cursor. For example, with offset 3 the status (ordinal 6) is read from column 9.
        // NULL columns become null fields, and all 23 fields are assigned, so a reused entity
        // keeps no stale values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDueDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScope(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNotice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdatedById(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAttachments(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCommentCount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLikeCount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPrincipal(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPrincipalIds(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setComment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreatedBy(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUpdatedAt(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContent(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTitle(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setNewAttachments(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCompletedAt(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setObject(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // createTime is read as a Long, in line with bindValues; the other non-key columns are
        // read as strings.
        entity.setCreateTime(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TaskMyRespBacklogItem entity, long rowId) {
        // Stores the row id SQLite assigned into the entity, so the inserted object now carries
        // its key for later updates and deletes. The same id is also returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskMyRespBacklogItem entity) {
        // Returns null for a null entity instead of failing, and also for an entity whose id has
        // not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks the entity as writable, which AbstractDao checks before it writes
        // the generated key back through updateKeyAfterInsert.
        return true;
    }
    
}
