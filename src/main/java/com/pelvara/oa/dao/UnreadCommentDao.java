package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table UNREAD_COMMENT.
*/
public class UnreadCommentDao extends AbstractDao<UnreadComment, Long> {

    public static final String TABLENAME = "UNREAD_COMMENT";

    /**
     * Properties of entity UnreadComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemindId = new Property(1, String.class, "remindId", false, "remindId");
        public final static Property ObjectId = new Property(2, String.class, "objectId", false, "objectId");
        public final static Property CommentId = new Property(3, String.class, "commentId", false, "commentId");
        public final static Property Unread = new Property(4, String.class, "unread", false, "unread");
        public final static Property SourceId = new Property(5, String.class, "sourceId", false, "sourceId");
        public final static Property SourceName = new Property(6, String.class, "sourceName", false, "sourceName");
        public final static Property SourceAvatar = new Property(7, String.class, "sourceAvatar", false, "sourceAvatar");
        public final static Property TargetId = new Property(8, String.class, "targetId", false, "targetId");
        public final static Property TargetName = new Property(9, String.class, "targetName", false, "targetName");
        public final static Property TargetAvatar = new Property(10, String.class, "targetAvatar", false, "targetAvatar");
        public final static Property ObjectType = new Property(11, String.class, "objectType", false, "objectType");
        public final static Property Title = new Property(12, String.class, "title", false, "title");
        public final static Property Content = new Property(13, String.class, "content", false, "content");
        public final static Property CreatedAt = new Property(14, String.class, "createdAt", false, "createdAt");
        public final static Property PostCreatorId = new Property(15, String.class, "postCreatorId", false, "postCreatorId");
        public final static Property PostShortCut = new Property(16, String.class, "postShortCut", false, "postShortCut");
        public final static Property PostAttachments = new Property(17, String.class, "postAttachments", false, "postAttachments");
        public final static Property PostNewAttachments = new Property(18, String.class, "postNewAttachments", false, "postNewAttachments");
        public final static Property CommentContent = new Property(19, String.class, "commentContent", false, "commentContent");
        public final static Property CommentAttachments = new Property(20, String.class, "commentAttachments", false, "commentAttachments");
        public final static Property CommentAtUser = new Property(21, String.class, "commentAtUser", false, "commentAtUser");
        public final static Property CommentAtGroup = new Property(22, String.class, "commentAtGroup", false, "commentAtGroup");
        public final static Property CommentNewAttachments = new Property(23, String.class, "commentNewAttachments", false, "commentNewAttachments");
        public final static Property CommentToContent = new Property(24, String.class, "commentToContent", false, "commentToContent");
        public final static Property CommentToAttachments = new Property(25, String.class, "commentToAttachments", false, "commentToAttachments");
        public final static Property CommentToAtUser = new Property(26, String.class, "commentToAtUser", false, "commentToAtUser");
        public final static Property CommentToAtGroup = new Property(27, String.class, "commentToAtGroup", false, "commentToAtGroup");
        public final static Property CommentToNewAttachments = new Property(28, String.class, "commentToNewAttachments", false, "commentToNewAttachments");
        public final static Property CommentToUserId = new Property(29, String.class, "commentToUserId", false, "commentToUserId");
        public final static Property CreateTime = new Property(30, Long.class, "createTime", false, "CreateTime");
    };


    public UnreadCommentDao(DaoConfig config) {
        super(config);
    }
    
    public UnreadCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'UNREAD_COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'remindId' TEXT," + // 1: remindId
                "'objectId' TEXT," + // 2: objectId
                "'commentId' TEXT," + // 3: commentId
                "'unread' TEXT," + // 4: unread
                "'sourceId' TEXT," + // 5: sourceId
                "'sourceName' TEXT," + // 6: sourceName
                "'sourceAvatar' TEXT," + // 7: sourceAvatar
                "'targetId' TEXT," + // 8: targetId
                "'targetName' TEXT," + // 9: targetName
                "'targetAvatar' TEXT," + // 10: targetAvatar
                "'objectType' TEXT," + // 11: objectType
                "'title' TEXT," + // 12: title
                "'content' TEXT," + // 13: content
                "'createdAt' TEXT," + // 14: createdAt
                "'postCreatorId' TEXT," + // 15: postCreatorId
                "'postShortCut' TEXT," + // 16: postShortCut
                "'postAttachments' TEXT," + // 17: postAttachments
                "'postNewAttachments' TEXT," + // 18: postNewAttachments
                "'commentContent' TEXT," + // 19: commentContent
                "'commentAttachments' TEXT," + // 20: commentAttachments
                "'commentAtUser' TEXT," + // 21: commentAtUser
                "'commentAtGroup' TEXT," + // 22: commentAtGroup
                "'commentNewAttachments' TEXT," + // 23: commentNewAttachments
                "'commentToContent' TEXT," + // 24: commentToContent
                "'commentToAttachments' TEXT," + // 25: commentToAttachments
                "'commentToAtUser' TEXT," + // 26: commentToAtUser
                "'commentToAtGroup' TEXT," + // 27: commentToAtGroup
                "'commentToNewAttachments' TEXT," + // 28: commentToNewAttachments
                "'commentToUserId' TEXT," + // 29: commentToUserId
                "'CreateTime' INTEGER);"); // 30: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNREAD_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnreadComment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindString(2, remindId);
        }
 
        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(3, objectId);
        }
 
        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(4, commentId);
        }
 
        String unread = entity.getUnread();
        if (unread != null) {
            stmt.bindString(5, unread);
        }
 
        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(6, sourceId);
        }
 
        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(7, sourceName);
        }
 
        String sourceAvatar = entity.getSourceAvatar();
        if (sourceAvatar != null) {
            stmt.bindString(8, sourceAvatar);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(9, targetId);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(10, targetName);
        }
 
        String targetAvatar = entity.getTargetAvatar();
        if (targetAvatar != null) {
            stmt.bindString(11, targetAvatar);
        }
 
        String objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindString(12, objectType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(15, createdAt);
        }
 
        String postCreatorId = entity.getPostCreatorId();
        if (postCreatorId != null) {
            stmt.bindString(16, postCreatorId);
        }
 
        String postShortCut = entity.getPostShortCut();
        if (postShortCut != null) {
            stmt.bindString(17, postShortCut);
        }
 
        String postAttachments = entity.getPostAttachments();
        if (postAttachments != null) {
            stmt.bindString(18, postAttachments);
        }
 
        String postNewAttachments = entity.getPostNewAttachments();
        if (postNewAttachments != null) {
            stmt.bindString(19, postNewAttachments);
        }
 
        String commentContent = entity.getCommentContent();
        if (commentContent != null) {
            stmt.bindString(20, commentContent);
        }
 
        String commentAttachments = entity.getCommentAttachments();
        if (commentAttachments != null) {
            stmt.bindString(21, commentAttachments);
        }
 
        String commentAtUser = entity.getCommentAtUser();
        if (commentAtUser != null) {
            stmt.bindString(22, commentAtUser);
        }
 
        String commentAtGroup = entity.getCommentAtGroup();
        if (commentAtGroup != null) {
            stmt.bindString(23, commentAtGroup);
        }
 
        String commentNewAttachments = entity.getCommentNewAttachments();
        if (commentNewAttachments != null) {
            stmt.bindString(24, commentNewAttachments);
        }
 
        String commentToContent = entity.getCommentToContent();
        if (commentToContent != null) {
            stmt.bindString(25, commentToContent);
        }
 
        String commentToAttachments = entity.getCommentToAttachments();
        if (commentToAttachments != null) {
            stmt.bindString(26, commentToAttachments);
        }
 
        String commentToAtUser = entity.getCommentToAtUser();
        if (commentToAtUser != null) {
            stmt.bindString(27, commentToAtUser);
        }
 
        String commentToAtGroup = entity.getCommentToAtGroup();
        if (commentToAtGroup != null) {
            stmt.bindString(28, commentToAtGroup);
        }
 
        String commentToNewAttachments = entity.getCommentToNewAttachments();
        if (commentToNewAttachments != null) {
            stmt.bindString(29, commentToNewAttachments);
        }
 
        String commentToUserId = entity.getCommentToUserId();
        if (commentToUserId != null) {
            stmt.bindString(30, commentToUserId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(31, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnreadComment readEntity(Cursor cursor, int offset) {
        UnreadComment entity = new UnreadComment();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnreadComment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemindId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setObjectId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCommentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnread(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSourceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSourceAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTargetId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTargetName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTargetAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setObjectType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatedAt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPostCreatorId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPostShortCut(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPostAttachments(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPostNewAttachments(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCommentContent(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCommentAttachments(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCommentAtUser(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCommentAtGroup(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCommentNewAttachments(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCommentToContent(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCommentToAttachments(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCommentToAtUser(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCommentToAtGroup(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCommentToNewAttachments(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCommentToUserId(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCreateTime(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnreadComment entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnreadComment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
