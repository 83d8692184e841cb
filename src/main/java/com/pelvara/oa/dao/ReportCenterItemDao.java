/*
 * Maps ReportCenterItem objects to rows of REPORT_CENTER_ITEM through greenDAO's AbstractDao,
 * keyed by the Long id in column _id. createTable and dropTable manage the schema, and Properties
 * describes each column for queries. bindValues writes an entity into a prepared statement, and
 * readEntity rebuilds one from a cursor row. All of these share one column order: for each column,
 * the Property ordinal n, the cursor position offset + n and the statement parameter n + 1 refer
 * to the same column. Adding or moving a column therefore means changing the CREATE TABLE string,
 * Properties, bindValues and readEntity together.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table REPORT_CENTER_ITEM.
*/
public class ReportCenterItemDao extends AbstractDao<ReportCenterItem, Long> {

    /**
     * Must match the table name spelled out in createTable and dropTable, since those build their
     * SQL from literals rather than from this constant.
     */
    public static final String TABLENAME = "REPORT_CENTER_ITEM";

    /**
     * Properties of entity ReportCenterItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, a primary-key flag and the
         * column name. Id is the only one flagged as key, and it maps to _id rather than to id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReportCenterId = new Property(1, String.class, "reportCenterId", false, "reportCenterId");
        public final static Property ReportCenterContentId = new Property(2, String.class, "reportCenterContentId", false, "reportCenterContentId");
        public final static Property Attachments = new Property(3, String.class, "attachments", false, "attachments");
        public final static Property CommentCount = new Property(4, String.class, "commentCount", false, "commentCount");
        public final static Property Content = new Property(5, String.class, "content", false, "content");
        public final static Property CreatedAt = new Property(6, String.class, "createdAt", false, "createdAt");
        public final static Property CreatedBy = new Property(7, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedById = new Property(8, String.class, "createdById", false, "createdById");
        public final static Property LikeCount = new Property(9, String.class, "likeCount", false, "likeCount");
        public final static Property Notice = new Property(10, String.class, "notice", false, "notice");
        public final static Property Title = new Property(11, String.class, "title", false, "title");
        public final static Property Type = new Property(12, String.class, "type", false, "type");
        /**
         * The field and the column differ only by case: the field is createTime and the column is
         * CreateTime. Queries should use this Property instead of a hand-typed column name.
         */
        public final static Property CreateTime = new Property(13, Long.class, "createTime", false, "CreateTime");
    };


    /**
     * Passes the DaoConfig straight to AbstractDao. The second constructor also hands over a
     * DaoSession.
     */
    public ReportCenterItemDao(DaoConfig config) {
        super(config);
    }
    
    public ReportCenterItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, SQLite skips the statement when the table already exists. With
        // false, creating an existing table raises an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, which SQLite treats as the row id, so inserting with a
        // null id lets SQLite choose the key. No other column has a NOT NULL constraint, which
        // matches the nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "'REPORT_CENTER_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'reportCenterId' TEXT," + // 1: reportCenterId
                "'reportCenterContentId' TEXT," + // 2: reportCenterContentId
                "'attachments' TEXT," + // 3: attachments
                "'commentCount' TEXT," + // 4: commentCount
                "'content' TEXT," + // 5: content
                "'createdAt' TEXT," + // 6: createdAt
                "'createdBy' TEXT," + // 7: createdBy
                "'createdById' TEXT," + // 8: createdById
                "'likeCount' TEXT," + // 9: likeCount
                "'notice' TEXT," + // 10: notice
                "'title' TEXT," + // 11: title
                "'type' TEXT," + // 12: type
                "'CreateTime' INTEGER);"); // 13: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of raising an SQLite
        // error. Dropping the table deletes every stored item.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REPORT_CENTER_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReportCenterItem entity) {
        // The statement is reused across entities, so earlier bindings are cleared first. Any
        // parameter skipped below because its field is null then stays NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // Statement parameters are 1-based: id goes to 1, reportCenterId to 2, and so on, each one
        // above its Property ordinal.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reportCenterId = entity.getReportCenterId();
        if (reportCenterId != null) {
            stmt.bindString(2, reportCenterId);
        }
 
        String reportCenterContentId = entity.getReportCenterContentId();
        if (reportCenterContentId != null) {
            stmt.bindString(3, reportCenterContentId);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(4, attachments);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(5, commentCount);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(7, createdAt);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(8, createdBy);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(9, createdById);
        }
 
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(10, likeCount);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(11, notice);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(13, type);
        }
 
        // The last parameter, 14, matches Property ordinal 13. The value is bound as a long into
        // the INTEGER column CreateTime.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(14, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so a caller can get the id without building an
        // entity. A NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ReportCenterItem readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and lets the three-argument overload fill it, so the column
        // mapping lives in one place.
        ReportCenterItem entity = new ReportCenterItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReportCenterItem entity, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read a
        // row where other columns come first. Column n is read at offset + n, and a NULL column
        // becomes null. For example, with offset 0, createTime comes from cursor index 13; with
        // offset 5, it comes from index 18.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReportCenterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReportCenterContentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttachments(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommentCount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedBy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedById(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLikeCount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotice(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReportCenterItem entity, long rowId) {
        // Stores the row id that SQLite assigned during insert in the entity, so a later getKey or
        // update finds that row. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ReportCenterItem entity) {
        // Gives null both for a null entity and for an entity not yet inserted, because id is null
        // until updateKeyAfterInsert runs.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing rows of this entity may be updated, not
        // only inserted and deleted.
        return true;
    }
    
}
