/*
 * Maps ActivitiesDetail to the ACTIVITIES_DETAIL SQLite table through AbstractDao. Static methods
 * create and drop the table, bindValues turns an entity into statement parameters, and readEntity
 * and readKey turn a cursor row back into one. Property ordinal n, cursor column offset+n and
 * statement index n+1 all refer to one field. The Properties list, the CREATE TABLE text,
 * bindValues and readEntity must therefore list the columns in the same order.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACTIVITIES_DETAIL.
*/
public class ActivitiesDetailDao extends AbstractDao<ActivitiesDetail, Long> {

    public static final String TABLENAME = "ACTIVITIES_DETAIL";

    /**
     * Properties of entity ActivitiesDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key property, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Detail_id = new Property(1, String.class, "detail_id", false, "detail_id");
        public final static Property Detail_type = new Property(2, String.class, "detail_type", false, "detail_type");
        public final static Property Detail = new Property(3, String.class, "detail", false, "detail");
        public final static Property Comments = new Property(4, String.class, "comments", false, "comments");
    };


    public ActivitiesDetailDao(DaoConfig config) {
        super(config);
    }
    
    public ActivitiesDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid. An insert without an id gets the next one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVITIES_DETAIL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'detail_id' TEXT," + // 1: detail_id
                "'detail_type' TEXT," + // 2: detail_type
                "'detail' TEXT," + // 3: detail
                "'comments' TEXT);"); // 4: comments
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVITIES_DETAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActivitiesDetail entity) {
        // Unbound parameters become NULL after this, so the null checks below store NULL instead
        // of a value left from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 for ordinal 0, since statement parameters count from 1.
            stmt.bindLong(1, id);
        }
 
        String detail_id = entity.getDetail_id();
        if (detail_id != null) {
            stmt.bindString(2, detail_id);
        }
 
        String detail_type = entity.getDetail_type();
        if (detail_type != null) {
            stmt.bindString(3, detail_type);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(4, detail);
        }
 
        String comments = entity.getComments();
        if (comments != null) {
            // comments, ordinal 4, binds at index 5, the last of the five columns.
            stmt.bindString(5, comments);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset+0, whatever offset the entity's columns start at in the
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActivitiesDetail readEntity(Cursor cursor, int offset) {
        ActivitiesDetail entity = new ActivitiesDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActivitiesDetail entity, int offset) {
        // A NULL column is kept as null, since the cursor getters would not return null for it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetail_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetail_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDetail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComments(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActivitiesDetail entity, long rowId) {
        // Gives the entity its new row id, which is its _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActivitiesDetail entity) {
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
