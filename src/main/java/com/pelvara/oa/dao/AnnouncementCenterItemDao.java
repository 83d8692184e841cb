/*
 * Maps AnnouncementCenterItem objects to the ANNOUNCEMENT_CENTER_ITEM SQLite table through
 * greenDAO's AbstractDao, which decides when each method runs. createTable builds the table, and
 * bindValues copies an entity into a compiled insert or update statement. readEntity turns a
 * cursor row back into an entity, and updateKeyAfterInsert writes the generated row id back onto
 * the object. Four places follow one fixed sequence of 14 columns: the column order in
 * createTable, the Property ordinals, the bind indexes and the cursor indexes. A column added,
 * removed or moved must change all four together.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ANNOUNCEMENT_CENTER_ITEM.
*/
public class AnnouncementCenterItemDao extends AbstractDao<AnnouncementCenterItem, Long> {

    /**
     * Table name used by the SQL in this class and available to callers that build raw queries.
     */
    public static final String TABLENAME = "ANNOUNCEMENT_CENTER_ITEM";

    /**
     * Properties of entity AnnouncementCenterItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives five things: the ordinal, the Java type, the field name, whether it
         * is the primary key, and the SQL column name. The ordinal is the index readEntity adds to
         * its offset, and it is one less than the parameter index used in bindValues. Only Id is
         * marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AnnouncementCenterId = new Property(1, String.class, "announcementCenterId", false, "announcementCenterId");
        public final static Property AnnouncementCenterContentId = new Property(2, String.class, "announcementCenterContentId", false, "announcementCenterContentId");
        public final static Property CreatedById = new Property(3, String.class, "createdById", false, "createdById");
        public final static Property Title = new Property(4, String.class, "title", false, "title");
        public final static Property Notice = new Property(5, String.class, "notice", false, "notice");
        public final static Property CreatedBy = new Property(6, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedAt = new Property(7, String.class, "createdAt", false, "createdAt");
        public final static Property Content = new Property(8, String.class, "content", false, "content");
        public final static Property Type = new Property(9, String.class, "type", false, "type");
        public final static Property Attachments = new Property(10, String.class, "attachments", false, "attachments");
        public final static Property LikeCount = new Property(11, String.class, "likeCount", false, "likeCount");
        public final static Property CommentCount = new Property(12, String.class, "commentCount", false, "commentCount");
        /**
         * The column is named CreateTime while the field is createTime. Code going through
         * Properties.CreateTime gets the declared column name, and SQLite matches identifiers
         * case-insensitively in any case.
         */
        public final static Property CreateTime = new Property(13, Long.class, "createTime", false, "CreateTime");
    };


    public AnnouncementCenterItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also hands the owning DaoSession to the base class.
     */
    public AnnouncementCenterItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so an insert
        // with a null id lets SQLite pick the key. The other columns carry no constraints and
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ANNOUNCEMENT_CENTER_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'announcementCenterId' TEXT," + // 1: announcementCenterId
                "'announcementCenterContentId' TEXT," + // 2: announcementCenterContentId
                "'createdById' TEXT," + // 3: createdById
                "'title' TEXT," + // 4: title
                "'notice' TEXT," + // 5: notice
                "'createdBy' TEXT," + // 6: createdBy
                "'createdAt' TEXT," + // 7: createdAt
                "'content' TEXT," + // 8: content
                "'type' TEXT," + // 9: type
                "'attachments' TEXT," + // 10: attachments
                "'likeCount' TEXT," + // 11: likeCount
                "'commentCount' TEXT," + // 12: commentCount
                "'CreateTime' INTEGER);"); // 13: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ANNOUNCEMENT_CENTER_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnnouncementCenterItem entity) {
        // The base class reuses compiled statements, so bindings are cleared first. Without this,
        // a null field would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // SQLite parameters are 1-based, so each field binds at its Property ordinal plus one. For
        // example, id (ordinal 0) binds at 1, title (ordinal 4) at 5, and createTime (ordinal 13)
        // at 14.
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which on insert lets SQLite assign the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String announcementCenterId = entity.getAnnouncementCenterId();
        if (announcementCenterId != null) {
            stmt.bindString(2, announcementCenterId);
        }
 
        String announcementCenterContentId = entity.getAnnouncementCenterContentId();
        if (announcementCenterContentId != null) {
            stmt.bindString(3, announcementCenterContentId);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(4, createdById);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(6, notice);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(7, createdBy);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(8, createdAt);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(11, attachments);
        }
 
        // Counts are bound as strings, so a value such as "12" is stored as TEXT rather than as a
        // number.
        String likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindString(12, likeCount);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(13, commentCount);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(14, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, read at offset + 0. The isNull check turns a NULL
        // column into a null key rather than whatever getLong yields for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnnouncementCenterItem readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so both entry
        // points share one column mapping.
        AnnouncementCenterItem entity = new AnnouncementCenterItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AnnouncementCenterItem entity, int offset) {
        // offset is where this entity's columns start in the cursor row, so entity column k is
        // read at offset + k. Each column is checked with isNull first, so SQL NULL becomes a null
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAnnouncementCenterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnnouncementCenterContentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedById(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNotice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedBy(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedAt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAttachments(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLikeCount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCommentCount(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // CreateTime is read with getLong to match its INTEGER column and Long field, unlike the
        // twelve text columns before it.
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnnouncementCenterItem entity, long rowId) {
        // Receives the rowid SQLite returned for the insert. Because _id aliases rowid, this value
        // is the entity's key, and storing it lets later update or delete calls locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnnouncementCenterItem entity) {
        // A null entity and an entity not yet inserted (id still null) both yield null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write back into the entity, such as calling
        // updateKeyAfterInsert to set the generated id after an insert.
        return true;
    }
    
}
