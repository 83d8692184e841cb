/*
 * Maps Groups objects to and from the nine-column GROUPS SQLite table through greenDAO's
 * AbstractDao. DaoMaster calls createTable and dropTable while building or rebuilding the schema.
 * The base class then uses bindValues to fill prepared statements, readEntity to turn cursor rows
 * back into Groups, and updateKeyAfterInsert to give a freshly inserted entity its id. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must
 * all describe the same sequence, so a new field has to be added at the same place in each.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GROUPS.
*/
public class GroupsDao extends AbstractDao<Groups, Long> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key; its column is _id, while the other columns keep
         * their Java property names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fullname = new Property(1, String.class, "fullname", false, "fullname");
        public final static Property Key = new Property(2, String.class, "key", false, "key");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "avatar");
        public final static Property Type = new Property(4, String.class, "type", false, "type");
        public final static Property Status = new Property(5, String.class, "status", false, "status");
        public final static Property ManagerId = new Property(6, String.class, "managerId", false, "managerId");
        public final static Property UserIds = new Property(7, String.class, "userIds", false, "userIds");
        public final static Property Object = new Property(8, String.class, "object", false, "object");
    };


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is TEXT, so status, type and userIds come back exactly as
        // stored, with no parsing.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'fullname' TEXT," + // 1: fullname
                "'key' TEXT," + // 2: key
                "'avatar' TEXT," + // 3: avatar
                "'type' TEXT," + // 4: type
                "'status' TEXT," + // 5: status
                "'managerId' TEXT," + // 6: managerId
                "'userIds' TEXT," + // 7: userIds
                "'object' TEXT);"); // 8: object
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this fails when GROUPS is missing; DaoMaster's upgrade path passes
        // true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // Clearing first turns every null field skipped below into SQL NULL, not a leftover value
        // from the last row bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is _id; a null id leaves it NULL, so SQLite assigns the next row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String fullname = entity.getFullname();
        if (fullname != null) {
            stmt.bindString(2, fullname);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(7, managerId);
        }
 
        String userIds = entity.getUserIds();
        if (userIds != null) {
            stmt.bindString(8, userIds);
        }
 
        String object = entity.getObject();
        if (object != null) {
            // object is the ninth column, so index 9 pairs with Property ordinal 8.
            stmt.bindString(9, object);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, matching Properties.Id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        Groups entity = new Groups();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Each column is read at offset plus its ordinal, and SQL NULL becomes Java null; with
        // offset 0, object comes from column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFullname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setManagerId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserIds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setObject(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Groups entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY it is the row id, so rowId is the stored key and
        // the entity receives it in place.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Groups entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities of this type may be updated.
        return true;
    }
    
}
