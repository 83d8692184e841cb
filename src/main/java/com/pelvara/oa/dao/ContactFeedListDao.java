/*
 * Maps ContactFeedList objects to and from the four-column CONTACT_FEED_LIST SQLite table for
 * greenDAO's AbstractDao. DaoMaster calls createTable and dropTable while setting up the schema.
 * bindValues writes an entity's fields into a prepared statement, the readEntity methods rebuild
 * an entity from a cursor, and updateKeyAfterInsert hands the new row id back. All of these rely
 * on one column order: _id, record_id, type, json_text.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONTACT_FEED_LIST.
*/
public class ContactFeedListDao extends AbstractDao<ContactFeedList, Long> {

    public static final String TABLENAME = "CONTACT_FEED_LIST";

    /**
     * Properties of entity ContactFeedList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column relative to offset, and the bind index in bindValues is
         * always the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Record_id = new Property(1, String.class, "record_id", false, "record_id");
        public final static Property Type = new Property(2, String.class, "type", false, "type");
        public final static Property Json_text = new Property(3, String.class, "json_text", false, "json_text");
    };


    public ContactFeedListDao(DaoConfig config) {
        super(config);
    }
    
    public ContactFeedListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS the CREATE fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT_FEED_LIST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'record_id' TEXT," + // 1: record_id
                "'type' TEXT," + // 2: type
                "'json_text' TEXT);"); // 3: json_text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Likewise, with ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT_FEED_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactFeedList entity) {
        // Clearing first makes any field left null below go in as SQL NULL, not as the value from
        // this statement's previous use.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so column 0 (_id) binds at 1. A null id leaves _id NULL,
            // and SQLite then picks a new row id for this INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String record_id = entity.getRecord_id();
        if (record_id != null) {
            stmt.bindString(2, record_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String json_text = entity.getJson_text();
        if (json_text != null) {
            stmt.bindString(4, json_text);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactFeedList readEntity(Cursor cursor, int offset) {
        ContactFeedList entity = new ContactFeedList();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactFeedList entity, int offset) {
        // offset lets this read from a wider cursor: with offset 4, _id comes from column 4 and
        // json_text from column 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecord_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson_text(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactFeedList entity, long rowId) {
        // _id aliases the SQLite row id, so rowId is exactly the key the row got; an entity
        // inserted with a null id into an empty table gets 1 here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactFeedList entity) {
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
