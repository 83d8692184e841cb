/*
 * Maps MyActivities objects to and from the fourteen-column MY_ACTIVITIES SQLite table through
 * greenDAO's AbstractDao. DaoMaster creates and drops the table with createTable and dropTable.
 * Once the DAO is registered, the base class writes entities with bindValues, reads rows back with
 * readEntity, and stores the row id assigned on insert through updateKeyAfterInsert. All four
 * follow one column order, from _id at 0 to CreateTime at 13, and only _id and CreateTime hold
 * integers.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_ACTIVITIES.
*/
public class MyActivitiesDao extends AbstractDao<MyActivities, Long> {

    public static final String TABLENAME = "MY_ACTIVITIES";

    /**
     * Properties of entity MyActivities.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinal n is cursor column offset + n and bind index n + 1; Id alone is the
         * primary key and is stored as _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ActivityId = new Property(1, String.class, "activityId", false, "activityId");
        public final static Property UserId = new Property(2, String.class, "userId", false, "userId");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property Pictures = new Property(4, String.class, "pictures", false, "pictures");
        public final static Property SharedTime = new Property(5, String.class, "sharedTime", false, "sharedTime");
        public final static Property Name = new Property(6, String.class, "name", false, "name");
        public final static Property Comments = new Property(7, String.class, "comments", false, "comments");
        public final static Property CommentsCount = new Property(8, String.class, "commentsCount", false, "commentsCount");
        public final static Property PraiseCount = new Property(9, String.class, "praiseCount", false, "praiseCount");
        public final static Property Attachment = new Property(10, String.class, "attachment", false, "attachment");
        public final static Property ActivityType = new Property(11, String.class, "activityType", false, "activityType");
        public final static Property ContentType = new Property(12, String.class, "contentType", false, "contentType");
        /**
         * The Java property is createTime but the column is CreateTime; SQLite matches column
         * names without regard to case.
         */
        public final static Property CreateTime = new Property(13, Long.class, "createTime", false, "CreateTime");
    };


    public MyActivitiesDao(DaoConfig config) {
        super(config);
    }
    
    public MyActivitiesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if MY_ACTIVITIES already exists; DaoMaster's
        // onCreate passes false because it runs on a database with no tables yet.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Counts such as commentsCount and praiseCount are TEXT columns, so they are stored and
        // returned as strings.
        db.execSQL("CREATE TABLE " + constraint + "'MY_ACTIVITIES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'activityId' TEXT," + // 1: activityId
                "'userId' TEXT," + // 2: userId
                "'content' TEXT," + // 3: content
                "'pictures' TEXT," + // 4: pictures
                "'sharedTime' TEXT," + // 5: sharedTime
                "'name' TEXT," + // 6: name
                "'comments' TEXT," + // 7: comments
                "'commentsCount' TEXT," + // 8: commentsCount
                "'praiseCount' TEXT," + // 9: praiseCount
                "'attachment' TEXT," + // 10: attachment
                "'activityType' TEXT," + // 11: activityType
                "'contentType' TEXT," + // 12: contentType
                "'CreateTime' INTEGER);"); // 13: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this fails when the table is missing; DaoMaster's upgrade path
        // passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_ACTIVITIES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyActivities entity) {
        // Clearing first means each null field skipped below is bound as SQL NULL, not as whatever
        // this reused statement held before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indexes are 1-based: _id binds at 1 and CreateTime at 14. A null id leaves _id NULL,
            // so SQLite picks the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindString(2, activityId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String pictures = entity.getPictures();
        if (pictures != null) {
            stmt.bindString(5, pictures);
        }
 
        String sharedTime = entity.getSharedTime();
        if (sharedTime != null) {
            stmt.bindString(6, sharedTime);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(8, comments);
        }
 
        String commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindString(9, commentsCount);
        }
 
        String praiseCount = entity.getPraiseCount();
        if (praiseCount != null) {
            stmt.bindString(10, praiseCount);
        }
 
        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(11, attachment);
        }
 
        String activityType = entity.getActivityType();
        if (activityType != null) {
            stmt.bindString(12, activityType);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(13, contentType);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime is the only field besides id that is bound with bindLong, matching its
            // INTEGER column.
            stmt.bindLong(14, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's span, offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyActivities readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the three-argument readEntity, so the column
        // mapping lives in one place.
        MyActivities entity = new MyActivities();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyActivities entity, int offset) {
        // Each column is read at offset plus its ordinal, and SQL NULL becomes Java null; with
        // offset 0, content comes from column 3 and CreateTime from column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPictures(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSharedTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setComments(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCommentsCount(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPraiseCount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAttachment(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setActivityType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // getLong here pairs with bindLong at index 14, so the value round-trips as a number.
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyActivities entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it equals the SQLite row id; copying rowId in lets a
        // later update or delete find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyActivities entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that rows of this entity may be updated.
        return true;
    }
    
}
