/*
 * Maps MyReceived objects to the SQLite table MY_RECEIVED through greenDAO's AbstractDao, which
 * calls these overrides when it inserts, loads, updates or deletes. Sixteen columns follow one
 * order across the Properties ordinals, the CREATE TABLE list, the cursor offsets and the
 * statement indexes. Each statement index is the ordinal plus one, because SQLite binds from 1.
 * createTable must run before other calls. After an insert, updateKeyAfterInsert writes the new
 * row id into the entity so that getKey finds the row in later updates and deletes.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_RECEIVED.
*/
public class MyReceivedDao extends AbstractDao<MyReceived, Long> {

    /**
     * Must equal the table name spelled out in createTable and dropTable, or the DAO and the
     * schema would name different tables.
     */
    public static final String TABLENAME = "MY_RECEIVED";

    /**
     * Properties of entity MyReceived.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used by createTable, bindValues (plus one) and
         * readEntity (offset plus position). Only Id is flagged as primary key, and it lives in
         * column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReportId = new Property(1, String.class, "reportId", false, "reportId");
        public final static Property ReportTo = new Property(2, String.class, "reportTo", false, "reportTo");
        public final static Property ReportToIds = new Property(3, String.class, "reportToIds", false, "reportToIds");
        public final static Property Title = new Property(4, String.class, "title", false, "title");
        public final static Property Type = new Property(5, String.class, "type", false, "type");
        public final static Property Scope = new Property(6, String.class, "scope", false, "scope");
        /**
         * Attachments (ordinal 7) and NewAttachments (ordinal 8) are distinct columns. Swapping
         * their ordinals without changing bindValues and readEntity would mix the two up.
         */
        public final static Property Attachments = new Property(7, String.class, "attachments", false, "attachments");
        public final static Property NewAttachments = new Property(8, String.class, "newAttachments", false, "newAttachments");
        /**
         * CommentCount and LikeCount are TEXT, so ordering by them is by string: "10" before "9".
         */
        public final static Property CommentCount = new Property(9, String.class, "commentCount", false, "commentCount");
        public final static Property LikeCount = new Property(10, String.class, "likeCount", false, "likeCount");
        public final static Property CreatedBy = new Property(11, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedAt = new Property(12, String.class, "createdAt", false, "createdAt");
        public final static Property CreatedById = new Property(13, String.class, "createdById", false, "createdById");
        public final static Property Content = new Property(14, String.class, "content", false, "content");
        /**
         * The column is CreateTime, not createTime, and is an INTEGER apart from the TEXT column
         * createdAt. Raw SQL should use Properties.CreateTime.columnName.
         */
        public final static Property CreateTime = new Property(15, Long.class, "createTime", false, "CreateTime");
    };


    public MyReceivedDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to AbstractDao; otherwise it behaves like the one-argument
     * constructor.
     */
    public MyReceivedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'MY_RECEIVED' (...),
        // harmless on an existing table. With false, SQLite rejects the statement if the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY becomes the SQLite row id and is filled in when an insert
        // binds NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MY_RECEIVED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'reportId' TEXT," + // 1: reportId
                "'reportTo' TEXT," + // 2: reportTo
                "'reportToIds' TEXT," + // 3: reportToIds
                "'title' TEXT," + // 4: title
                "'type' TEXT," + // 5: type
                "'scope' TEXT," + // 6: scope
                "'attachments' TEXT," + // 7: attachments
                "'newAttachments' TEXT," + // 8: newAttachments
                "'commentCount' TEXT," + // 9: commentCount
                "'likeCount' TEXT," + // 10: likeCount
                "'createdBy' TEXT," + // 11: createdBy
                "'createdAt' TEXT," + // 12: createdAt
                "'createdById' TEXT," + // 13: createdById
                "'content' TEXT," + // 14: content
                "'CreateTime' INTEGER);"); // 15: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is missing, execSQL throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_RECEIVED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyReceived entity) {
        // Clears every parameter to NULL first. A null field skipped below is then stored as NULL
        // instead of a value left from binding an earlier entity on the same statement.
        stmt.clearBindings();
 
        // With a null id, index 1 stays NULL and SQLite assigns the _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reportId = entity.getReportId();
        if (reportId != null) {
            stmt.bindString(2, reportId);
        }
 
        String reportTo = entity.getReportTo();
        if (reportTo != null) {
            stmt.bindString(3, reportTo);
        }
 
        String reportToIds = entity.getReportToIds();
        if (reportToIds != null) {
            stmt.bindString(4, reportToIds);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(7, scope);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(8, attachments);
        }
 
        String newAttachments = entity.getNewAttachments();
        if (newAttachments != null) {
            stmt.bindString(9, newAttachments);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(10, commentCount);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(11, likeCount);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(12, createdBy);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(13, createdAt);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(14, createdById);
        }
 
        String content = entity.getContent();
        if (content != null) {
            // content has ordinal 14, so it binds at index 15. createTime, ordinal 15, binds at
            // index 16 just below.
            stmt.bindString(15, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(16, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice, which begins at offset in the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyReceived readEntity(Cursor cursor, int offset) {
        // Creates a blank MyReceived and lets the three-argument readEntity fill all sixteen
        // fields.
        MyReceived entity = new MyReceived();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyReceived entity, int offset) {
        // isNull guards each read so that a NULL column becomes null in the boxed field rather
        // than the value getLong or getString gives for it. With offset 0, content is column 14
        // and createTime column 15; with offset 5, they shift to columns 19 and 20.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReportId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReportTo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReportToIds(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScope(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAttachments(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNewAttachments(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCommentCount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLikeCount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatedBy(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatedAt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreatedById(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContent(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreateTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyReceived entity, long rowId) {
        // rowId is what SQLite returned for the insert. An entity saved with a null id as row 12
        // afterwards returns 12 from getId and getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyReceived entity) {
        // Null is returned both for a null argument and for an entity whose id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares that the entity's fields may be changed after construction, as
        // setId is in updateKeyAfterInsert.
        return true;
    }
    
}
