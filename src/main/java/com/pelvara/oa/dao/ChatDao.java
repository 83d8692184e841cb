/*
 * Maps Chat objects to and from the CHAT SQLite table through greenDAO's AbstractDao, using the
 * Long id as the key. The static createTable and dropTable manage the schema. bindValues, readKey,
 * readEntity and updateKeyAfterInsert are the callbacks AbstractDao uses during inserts, updates
 * and loads. Nine columns are kept in a single order: Property ordinals 0 to 8, cursor positions
 * offset+0 to offset+8, and statement parameters 1 to 9. Any column change must update the
 * Properties, createTable, bindValues and readEntity together.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CHAT.
*/
public class ChatDao extends AbstractDao<Chat, Long> {

    /**
     * The same name appears literally in createTable and dropTable, so all three must change
     * together.
     */
    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Unlike the other DAOs in this package, the key column here is 'id', not '_id'. Queries
         * on the key should use this constant.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property UpdateTime = new Property(1, String.class, "updateTime", false, "updateTime");
        public final static Property TargetId = new Property(2, String.class, "targetId", false, "targetId");
        public final static Property TargetType = new Property(3, String.class, "targetType", false, "targetType");
        public final static Property Unread = new Property(4, String.class, "unread", false, "unread");
        public final static Property SourceId = new Property(5, String.class, "sourceId", false, "sourceId");
        public final static Property FullName = new Property(6, String.class, "fullName", false, "fullName");
        public final static Property ImageUrl = new Property(7, String.class, "imageUrl", false, "imageUrl");
        public final static Property LastMessage = new Property(8, String.class, "lastMessage", false, "lastMessage");
    };


    public ChatDao(DaoConfig config) {
        super(config);
    }
    
    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // 'id' INTEGER PRIMARY KEY is SQLite's rowid alias, so a Chat inserted with a null id gets
        // an assigned key. With IF NOT EXISTS, repeating the call against an existing table has no
        // effect.
        db.execSQL("CREATE TABLE " + constraint + "'CHAT' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'updateTime' TEXT," + // 1: updateTime
                "'targetId' TEXT," + // 2: targetId
                "'targetType' TEXT," + // 3: targetType
                "'unread' TEXT," + // 4: unread
                "'sourceId' TEXT," + // 5: sourceId
                "'fullName' TEXT," + // 6: fullName
                "'imageUrl' TEXT," + // 7: imageUrl
                "'lastMessage' TEXT);"); // 8: lastMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Chat entity) {
        // The statement is reused across entities. Clearing first means a null field stays unbound
        // below and is written as NULL, instead of keeping the previous Chat's value.
        stmt.clearBindings();
 
        // Parameter n carries Property ordinal n-1. For example, unread (ordinal 4) goes to
        // parameter 5, and lastMessage (ordinal 8) goes to parameter 9. Only id is bound as a
        // long.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(2, updateTime);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(3, targetId);
        }
 
        String targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindString(4, targetType);
        }
 
        String unread = entity.getUnread();
        if (unread != null) {
            stmt.bindString(5, unread);
        }
 
        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(6, sourceId);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(7, fullName);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
 
        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(9, lastMessage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at offset, so greenDAO can pull this entity's columns from a cursor
        // that starts them later.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        Chat entity = new Chat();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Each column is tested with isNull before it is read, so NULL becomes null rather than
        // whatever getLong or getString would return for it. Position offset+k fills the field
        // with Property ordinal k, ending with lastMessage at offset+8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUpdateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTargetId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTargetType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnread(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSourceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFullName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastMessage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Chat entity, long rowId) {
        // Stores the row id returned by the insert. Because 'id' is the rowid alias, this is the
        // key that later updates and deletes look for.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Chat entity) {
        // A null Chat yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to write modified Chat objects back with update.
        return true;
    }
    
}
