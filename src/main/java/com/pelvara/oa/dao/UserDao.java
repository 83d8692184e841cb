/*
 * Maps User objects onto the SQLite table USER for greenDAO's AbstractDao: Properties fixes each
 * field's ordinal and column name, createTable and dropTable manage the schema, bindValues writes
 * an entity into a prepared statement, and readKey and readEntity rebuild values from a cursor
 * row. Every one of these must keep the same 26-column order, since Properties ordinal n is cursor
 * column offset+n and statement parameter n+1. After an insert the base class calls
 * updateKeyAfterInsert so the generated row id lands in User.id, and getKey reads that id back.
 */
package com.pelvara.oa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Same name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key, and its column is "_id" rather than
         * "id"; its ordinal 0 is the column readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property UserId = new Property(2, String.class, "userId", false, "userId");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "avatar");
        public final static Property Password = new Property(4, String.class, "password", false, "password");
        public final static Property Fullname = new Property(5, String.class, "fullname", false, "fullname");
        public final static Property Name = new Property(6, String.class, "name", false, "name");
        public final static Property Sex = new Property(7, String.class, "sex", false, "sex");
        public final static Property Mobile = new Property(8, String.class, "mobile", false, "mobile");
        public final static Property Department = new Property(9, String.class, "department", false, "department");
        public final static Property Email = new Property(10, String.class, "email", false, "email");
        public final static Property Phone = new Property(11, String.class, "phone", false, "phone");
        public final static Property JobTitle = new Property(12, String.class, "jobTitle", false, "jobTitle");
        public final static Property Status = new Property(13, String.class, "status", false, "status");
        public final static Property EntryDate = new Property(14, String.class, "entryDate", false, "entryDate");
        public final static Property Birthday = new Property(15, String.class, "birthday", false, "birthday");
        public final static Property Qq = new Property(16, String.class, "qq", false, "qq");
        public final static Property Role = new Property(17, String.class, "role", false, "role");
        public final static Property Roles = new Property(18, String.class, "roles", false, "roles");
        public final static Property Root = new Property(19, String.class, "root", false, "root");
        public final static Property DepartmentId = new Property(20, String.class, "departmentId", false, "departmentId");
        public final static Property Organization = new Property(21, String.class, "organization", false, "organization");
        public final static Property ActivedCount = new Property(22, String.class, "activedCount", false, "activedCount");
        public final static Property Object = new Property(23, String.class, "object", false, "object");
        public final static Property AllDepartmentIds = new Property(24, String.class, "allDepartmentIds", false, "allDepartmentIds");
        /**
         * Contact_type is ordinal 25, the last one, so a row spans columns offset+0 through
         * offset+25 and the insert statement has 26 parameters.
         */
        public final static Property Contact_type = new Property(25, String.class, "contact_type", false, "contact_type");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class as well; the other constructor supplies only the
     * config.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'USER' (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so an insert that leaves it
        // NULL gets a new id assigned; every other column is TEXT with no constraint, so NULLs and
        // duplicate values are accepted.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'key' TEXT," + // 1: key
                "'userId' TEXT," + // 2: userId
                "'avatar' TEXT," + // 3: avatar
                "'password' TEXT," + // 4: password
                "'fullname' TEXT," + // 5: fullname
                "'name' TEXT," + // 6: name
                "'sex' TEXT," + // 7: sex
                "'mobile' TEXT," + // 8: mobile
                "'department' TEXT," + // 9: department
                "'email' TEXT," + // 10: email
                "'phone' TEXT," + // 11: phone
                "'jobTitle' TEXT," + // 12: jobTitle
                "'status' TEXT," + // 13: status
                "'entryDate' TEXT," + // 14: entryDate
                "'birthday' TEXT," + // 15: birthday
                "'qq' TEXT," + // 16: qq
                "'role' TEXT," + // 17: role
                "'roles' TEXT," + // 18: roles
                "'root' TEXT," + // 19: root
                "'departmentId' TEXT," + // 20: departmentId
                "'organization' TEXT," + // 21: organization
                "'activedCount' TEXT," + // 22: activedCount
                "'object' TEXT," + // 23: object
                "'allDepartmentIds' TEXT," + // 24: allDepartmentIds
                "'contact_type' TEXT);"); // 25: contact_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this is DROP TABLE 'USER', which raises an SQL error when the table
        // is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused across entities, so stale values are cleared first; any
        // parameter skipped below because its field is null then goes in as SQL NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, so ordinal n binds at n+1: id at 1 and contact_type (ordinal
            // 25) at 26. A null id leaves parameter 1 NULL, which lets SQLite pick the row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            // Each String field follows the same pattern: bind only when non-null, otherwise rely
            // on the cleared binding being NULL.
            stmt.bindString(2, key);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            // Bound exactly as the entity holds it; no conversion happens on the way to the
            // column.
            stmt.bindString(5, password);
        }
 
        String fullname = entity.getFullname();
        if (fullname != null) {
            stmt.bindString(6, fullname);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(8, sex);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(10, department);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(11, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }
 
        String jobTitle = entity.getJobTitle();
        if (jobTitle != null) {
            stmt.bindString(13, jobTitle);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(14, status);
        }
 
        String entryDate = entity.getEntryDate();
        if (entryDate != null) {
            stmt.bindString(15, entryDate);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(16, birthday);
        }
 
        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(17, qq);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(18, role);
        }
 
        String roles = entity.getRoles();
        if (roles != null) {
            stmt.bindString(19, roles);
        }
 
        String root = entity.getRoot();
        if (root != null) {
            stmt.bindString(20, root);
        }
 
        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(21, departmentId);
        }
 
        String organization = entity.getOrganization();
        if (organization != null) {
            stmt.bindString(22, organization);
        }
 
        String activedCount = entity.getActivedCount();
        if (activedCount != null) {
            // Bound as text, matching the String field and the TEXT column.
            stmt.bindString(23, activedCount);
        }
 
        String object = entity.getObject();
        if (object != null) {
            stmt.bindString(24, object);
        }
 
        String allDepartmentIds = entity.getAllDepartmentIds();
        if (allDepartmentIds != null) {
            stmt.bindString(25, allDepartmentIds);
        }
 
        String contact_type = entity.getContact_type();
        if (contact_type != null) {
            // Last parameter; a statement built for this DAO must therefore declare exactly 26
            // placeholders in Properties order.
            stmt.bindString(26, contact_type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset+0; the isNull check turns a NULL column into a null
        // key instead of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Starts from the no-argument constructor, so every field is null, then delegates to the
        // three-argument overload so both paths share one column mapping.
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // The offset lets a User be read from columns that start partway through a wider row: with
        // offset 3, id comes from column 3 and contact_type from column 28. Each NULL column
        // becomes a null field rather than a string or number read from it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFullname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDepartment(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEmail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setJobTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStatus(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEntryDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBirthday(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setQq(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRole(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRoles(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRoot(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDepartmentId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOrganization(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setActivedCount(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setObject(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAllDepartmentIds(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // Column offset+25 is the last one read, matching Contact_type's ordinal and parameter 26
        // in bindValues.
        entity.setContact_type(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the new row id into the entity, so the same object is seen as stored afterwards;
        // for example, rowId 42 leaves getId() returning 42, and that value is also returned as
        // the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing; a stored User yields its id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, telling the base class that User rows are updatable, which fits the
        // three-argument readEntity that refills an existing instance in place.
        return true;
    }
    
}
