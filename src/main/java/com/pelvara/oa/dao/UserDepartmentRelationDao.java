/*
 * Maps UserDepartmentRelation objects to and from the USER_DEPARTMENT_RELATION SQLite table
 * through greenDAO's AbstractDao, keyed by the Long id. createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement and readEntity reads one back from
 * a cursor, both in the same column order: id, userId, departmentId. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity so that later updates and deletes can
 * find it by key.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER_DEPARTMENT_RELATION.
*/
public class UserDepartmentRelationDao extends AbstractDao<UserDepartmentRelation, Long> {

    public static final String TABLENAME = "USER_DEPARTMENT_RELATION";

    /**
     * Properties of entity UserDepartmentRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable, the bind positions minus
         * one, and the cursor offsets in readEntity; the id property maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "userId");
        public final static Property DepartmentId = new Property(2, String.class, "departmentId", false, "departmentId");
    };


    public UserDepartmentRelationDao(DaoConfig config) {
        super(config);
    }
    
    public UserDepartmentRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the row id and assigns one itself
        // when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "'USER_DEPARTMENT_RELATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'userId' TEXT," + // 1: userId
                "'departmentId' TEXT);"); // 2: departmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DEPARTMENT_RELATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserDepartmentRelation entity) {
        // The statement is reused, and null fields are skipped below, so clearing first makes them
        // bind as NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are one-based, so column ordinal 0 binds at position 1.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(3, departmentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, for example 0 for a plain
        // query; the key is the first of its three columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserDepartmentRelation readEntity(Cursor cursor, int offset) {
        UserDepartmentRelation entity = new UserDepartmentRelation();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDepartmentRelation entity, int offset) {
        // Each column is checked for NULL first, so a missing id stays null instead of reading as
        // 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDepartmentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserDepartmentRelation entity, long rowId) {
        // rowId is the id SQLite gave the new row; because _id is INTEGER PRIMARY KEY, it is the
        // key itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserDepartmentRelation entity) {
        // A null entity yields a null key instead of throwing.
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
