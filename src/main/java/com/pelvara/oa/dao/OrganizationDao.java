/*
 * Maps Organization objects to rows of the ORGANIZATION SQLite table through greenDAO's
 * AbstractDao, using the Long id in _id as the key. createTable and dropTable manage the table.
 * bindValues loads an entity's eleven fields into an insert or update statement. readKey and the
 * two readEntity methods turn a cursor row back into a key or an Organization. The CREATE TABLE
 * column list, the Properties ordinals, the bind positions (ordinal plus one) and the cursor reads
 * (offset plus ordinal) all follow one order, so adding or moving a column means editing all four
 * in step.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ORGANIZATION.
*/
public class OrganizationDao extends AbstractDao<Organization, Long> {

    public static final String TABLENAME = "ORGANIZATION";

    /**
     * Properties of entity Organization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, 0 to 10. readEntity uses offset plus it,
         * and bindValues uses it plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrganizationId = new Property(1, String.class, "organizationId", false, "organizationId");
        public final static Property TenantId = new Property(2, String.class, "tenantId", false, "tenantId");
        public final static Property ParentId = new Property(3, String.class, "parentId", false, "parentId");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "avatar");
        public final static Property Fullname = new Property(5, String.class, "fullname", false, "fullname");
        /**
         * Property and column are both named key; the quoting in createTable keeps the column name
         * usable in the table definition.
         */
        public final static Property Key = new Property(6, String.class, "key", false, "key");
        public final static Property ManagerId = new Property(7, String.class, "managerId", false, "managerId");
        public final static Property UserIds = new Property(8, String.class, "userIds", false, "userIds");
        public final static Property Object = new Property(9, String.class, "object", false, "object");
        public final static Property Status = new Property(10, String.class, "status", false, "status");
    };


    public OrganizationDao(DaoConfig config) {
        super(config);
    }
    
    public OrganizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table is a no-op. With false,
        // SQLite refuses the statement and execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORGANIZATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'organizationId' TEXT," + // 1: organizationId
                "'tenantId' TEXT," + // 2: tenantId
                "'parentId' TEXT," + // 3: parentId
                "'avatar' TEXT," + // 4: avatar
                "'fullname' TEXT," + // 5: fullname
                "'key' TEXT," + // 6: key
                "'managerId' TEXT," + // 7: managerId
                "'userIds' TEXT," + // 8: userIds
                "'object' TEXT," + // 9: object
                "'status' TEXT);"); // 10: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false and the table absent, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORGANIZATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Organization entity) {
        // Fields that are null are skipped below rather than bound. Clearing first is what makes
        // those positions NULL on a reused statement, instead of carrying values from the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound _id on insert lets SQLite assign the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String organizationId = entity.getOrganizationId();
        if (organizationId != null) {
            stmt.bindString(2, organizationId);
        }
 
        String tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindString(3, tenantId);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String fullname = entity.getFullname();
        if (fullname != null) {
            stmt.bindString(6, fullname);
        }
 
        // Position 7 here, because key is ordinal 6 and bind positions start at one.
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(7, key);
        }
 
        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(8, managerId);
        }
 
        String userIds = entity.getUserIds();
        if (userIds != null) {
            stmt.bindString(9, userIds);
        }
 
        String object = entity.getObject();
        if (object != null) {
            stmt.bindString(10, object);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            // status is ordinal 10, so it is bound last at 11. For example, an Organization with
            // only fullname and status set binds positions 6 and 11, and the other nine data
            // columns are stored as NULL.
            stmt.bindString(11, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks for NULL first, so a missing _id gives a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Organization readEntity(Cursor cursor, int offset) {
        Organization entity = new Organization();
        // Shares the field mapping with the three-argument readEntity, so creating an entity and
        // refreshing one read columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Organization entity, int offset) {
        // offset is where this table's eleven columns start in the cursor. At offset 0 they are 0
        // to 10. At offset 5, say after another table's columns in a join, id is read from 5 and
        // status from 15. A NULL column sets its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrganizationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTenantId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFullname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setManagerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserIds(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setObject(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Organization entity, long rowId) {
        // Called after an insert with the row id SQLite chose, so the object keeps the key its row
        // was stored under.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Organization entity) {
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
        return true;
    }
    
}
