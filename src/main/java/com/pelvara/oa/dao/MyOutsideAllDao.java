/*
 * Moves MyOutsideAll objects in and out of the MY_OUTSIDE_ALL SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable handle the schema. bindValues turns an object's sixteen
 * fields into statement parameters. readKey and readEntity turn cursor columns back into a key or
 * an object. The Properties ordinals, the column order in createTable, the bind indexes minus one
 * and the readEntity offsets form one numbering, so a column change has to be made in all of them.
 * The _id column is an INTEGER PRIMARY KEY whose assigned value updateKeyAfterInsert copies back
 * after each insert.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MY_OUTSIDE_ALL.
*/
public class MyOutsideAllDao extends AbstractDao<MyOutsideAll, Long> {

    public static final String TABLENAME = "MY_OUTSIDE_ALL";

    /**
     * Properties of entity MyOutsideAll.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, primary-key flag true, column _id: the key used by readKey, getKey and
         * updateKeyAfterInsert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OutsideId = new Property(1, String.class, "outsideId", false, "outsideId");
        public final static Property Attachments = new Property(2, String.class, "attachments", false, "attachments");
        /**
         * Declared as String.class over a TEXT column, so QueryBuilder conditions compare text:
         * gt("5") matches "50" but not "10".
         */
        public final static Property CommentCount = new Property(3, String.class, "commentCount", false, "commentCount");
        public final static Property Content = new Property(4, String.class, "content", false, "content");
        public final static Property Customer = new Property(5, String.class, "customer", false, "customer");
        public final static Property CreatedAt = new Property(6, String.class, "createdAt", false, "createdAt");
        public final static Property CreatedBy = new Property(7, String.class, "createdBy", false, "createdBy");
        public final static Property CreatedById = new Property(8, String.class, "createdById", false, "createdById");
        public final static Property LikeCount = new Property(9, String.class, "likeCount", false, "likeCount");
        public final static Property Place = new Property(10, String.class, "place", false, "place");
        public final static Property MapServiceVendor = new Property(11, String.class, "mapServiceVendor", false, "mapServiceVendor");
        public final static Property Coordinate = new Property(12, String.class, "coordinate", false, "coordinate");
        public final static Property Poi = new Property(13, String.class, "poi", false, "poi");
        public final static Property ReportToIds = new Property(14, String.class, "reportToIds", false, "reportToIds");
        /**
         * The column is spelled CreateTime though the property is createTime, which SQLite accepts
         * because column names ignore case. Ordinal 15 binds at index 16.
         */
        public final static Property CreateTime = new Property(15, Long.class, "createTime", false, "CreateTime");
    };


    public MyOutsideAllDao(DaoConfig config) {
        super(config);
    }
    
    public MyOutsideAllDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws when MY_OUTSIDE_ALL already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the rowid, so an insert with NULL there
        // gets the next id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'MY_OUTSIDE_ALL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'outsideId' TEXT," + // 1: outsideId
                "'attachments' TEXT," + // 2: attachments
                "'commentCount' TEXT," + // 3: commentCount
                "'content' TEXT," + // 4: content
                "'customer' TEXT," + // 5: customer
                "'createdAt' TEXT," + // 6: createdAt
                "'createdBy' TEXT," + // 7: createdBy
                "'createdById' TEXT," + // 8: createdById
                "'likeCount' TEXT," + // 9: likeCount
                "'place' TEXT," + // 10: place
                "'mapServiceVendor' TEXT," + // 11: mapServiceVendor
                "'coordinate' TEXT," + // 12: coordinate
                "'poi' TEXT," + // 13: poi
                "'reportToIds' TEXT," + // 14: reportToIds
                "'CreateTime' INTEGER);"); // 15: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // If ifExists is false and the table is missing, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_OUTSIDE_ALL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyOutsideAll entity) {
        // AbstractDao reuses its compiled statements, so clearing first ensures a null field stays
        // unbound, and therefore NULL, instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite assign it; a supplied id that is already taken
        // makes a plain insert fail on the PRIMARY KEY constraint.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String outsideId = entity.getOutsideId();
        if (outsideId != null) {
            stmt.bindString(2, outsideId);
        }
 
        String attachments = entity.getAttachments();
        if (attachments != null) {
            stmt.bindString(3, attachments);
        }
 
        String commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindString(4, commentCount);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String customer = entity.getCustomer();
        if (customer != null) {
            stmt.bindString(6, customer);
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
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(11, place);
        }
 
        String mapServiceVendor = entity.getMapServiceVendor();
        if (mapServiceVendor != null) {
            stmt.bindString(12, mapServiceVendor);
        }
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(13, coordinate);
        }
 
        String poi = entity.getPoi();
        if (poi != null) {
            stmt.bindString(14, poi);
        }
 
        String reportToIds = entity.getReportToIds();
        if (reportToIds != null) {
            stmt.bindString(15, reportToIds);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // Index 16 is ordinal 15 plus one, because statement parameters count from 1 while
            // ordinals count from 0.
            stmt.bindLong(16, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Tests isNull first, since getLong on NULL is implementation-defined and might return 0
        // rather than indicate that no key is present.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyOutsideAll readEntity(Cursor cursor, int offset) {
        // A fresh MyOutsideAll is filled by the overload below, so both read paths use the same
        // column positions.
        MyOutsideAll entity = new MyOutsideAll();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyOutsideAll entity, int offset) {
        // Columns are read at offset plus ordinal: with offset 2, poi comes from column 15 and
        // createTime from column 17. A NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOutsideId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAttachments(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCommentCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCustomer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedBy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedById(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLikeCount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlace(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMapServiceVendor(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCoordinate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPoi(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReportToIds(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreateTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyOutsideAll entity, long rowId) {
        // rowId is the row id SQLite assigned; because _id aliases the rowid, it is the new key,
        // and it is stored on the object and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyOutsideAll entity) {
        // Yields null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Signals to AbstractDao that MyOutsideAll instances can be changed in place, as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
