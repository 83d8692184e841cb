/*
 * Maps Activities to the ACTIVITIES SQLite table through AbstractDao. createTable and dropTable
 * manage the schema. bindValues writes an entity into a statement, readEntity and readKey rebuild
 * one from a cursor row, and updateKeyAfterInsert copies the new row id back. Column order ties
 * these together: property ordinal n, cursor column offset+n and statement index n+1 all mean the
 * same field. So the Properties list, the CREATE TABLE text, bindValues and readEntity must change
 * together.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACTIVITIES.
*/
public class ActivitiesDao extends AbstractDao<Activities, Long> {

    public static final String TABLENAME = "ACTIVITIES";

    /**
     * Properties of entity Activities.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key. Its column is named _id, the name Android
         * cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ActivityId = new Property(1, String.class, "activityId", false, "activityId");
        public final static Property CreatedById = new Property(2, String.class, "createdById", false, "createdById");
        public final static Property CreatedBy = new Property(3, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedAt = new Property(4, String.class, "createdAt", false, "createdAt");
        public final static Property Type = new Property(5, String.class, "type", false, "type");
        public final static Property ObjectType = new Property(6, String.class, "objectType", false, "objectType");
        public final static Property Object = new Property(7, String.class, "object", false, "object");
        /**
         * The column is spelled CreateTime while the property is createTime. SQLite column names
         * ignore case, so either spelling finds it.
         */
        public final static Property CreateTime = new Property(8, Long.class, "createTime", false, "CreateTime");
    };


    public ActivitiesDao(DaoConfig config) {
        super(config);
    }
    
    public ActivitiesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid. An insert with _id unbound
        // therefore gets the next id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVITIES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'activityId' TEXT," + // 1: activityId
                "'createdById' TEXT," + // 2: createdById
                "'createdBy' TEXT," + // 3: createdBy
                "'createdAt' TEXT," + // 4: createdAt
                "'type' TEXT," + // 5: type
                "'objectType' TEXT," + // 6: objectType
                "'object' TEXT," + // 7: object
                "'CreateTime' INTEGER);"); // 8: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVITIES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Activities entity) {
        // Null fields are skipped below. Clearing first makes those parameters NULL rather than a
        // value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, one above the property ordinal: id is ordinal 0 and
            // binds at index 1.
            stmt.bindLong(1, id);
        }
 
        String activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindString(2, activityId);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(3, createdById);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(4, createdBy);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(5, createdAt);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindString(7, objectType);
        }
 
        String object = entity.getObject();
        if (object != null) {
            stmt.bindString(8, object);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime, ordinal 8, binds at index 9, the last column.
            stmt.bindLong(9, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset+0. The offset lets the same code read this entity from
        // a row whose columns start further along, as in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Activities readEntity(Cursor cursor, int offset) {
        Activities entity = new Activities();
        // Delegates so that new and reused entities share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Activities entity, int offset) {
        // Each column is checked for NULL first, because getLong or getString would not give null
        // for a NULL column, and the fields must stay null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedById(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedBy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedAt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setObjectType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setObject(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Activities entity, long rowId) {
        // After an insert, the entity carries the SQLite row id. It equals _id because _id is the
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Activities entity) {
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
        return true;
    }
    
}
