/*
 * Builds and versions the app's local SQLite schema for greenDAO. createAllTables and
 * dropAllTables run each entity DAO's static createTable or dropTable on one database. The
 * constructor registers the same DAO classes so greenDAO holds a config for each, and newSession
 * hands those configs to a DaoSession, through which callers reach the DAOs. OpenHelper ties this
 * to Android's SQLiteOpenHelper: a new database file gets every table, and DevOpenHelper answers a
 * version change by dropping and recreating them all. The three lists name the same classes in the
 * same order, so an entity added to one must be added to all three.
 */
package com.pelvara.oa.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 40): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and the base master; raising it makes Android call onUpgrade on
     * devices whose database file has an older version, for example 39 to 40.
     */
    public static final int SCHEMA_VERSION = 40;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist keep their rows and only the missing
        // ones are created.
        ChatDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        ActivitiesDao.createTable(db, ifNotExists);
        MyActivitiesDao.createTable(db, ifNotExists);
        OrganizationDao.createTable(db, ifNotExists);
        MyCreatedDao.createTable(db, ifNotExists);
        MyReceivedDao.createTable(db, ifNotExists);
        MyCopyOfReceivedDao.createTable(db, ifNotExists);
        ReportAllItemDao.createTable(db, ifNotExists);
        MyLeaveCreatedDao.createTable(db, ifNotExists);
        MyLeaveReceivedDao.createTable(db, ifNotExists);
        ReportCenterItemDao.createTable(db, ifNotExists);
        ApproveCenterItemDao.createTable(db, ifNotExists);
        UnreadCommentDao.createTable(db, ifNotExists);
        AnnouncementCenterItemDao.createTable(db, ifNotExists);
        MyPostCreatedDao.createTable(db, ifNotExists);
        TaskBackLogItemDao.createTable(db, ifNotExists);
        TaskCenterItemDao.createTable(db, ifNotExists);
        TaskCompleteItemDao.createTable(db, ifNotExists);
        UserDepartmentRelationDao.createTable(db, ifNotExists);
        ActivitiesDetailDao.createTable(db, ifNotExists);
        MyReimburseUnCompletedDao.createTable(db, ifNotExists);
        MyReimburseCompletedDao.createTable(db, ifNotExists);
        MyOutsideAllDao.createTable(db, ifNotExists);
        MyOutsideSendedDao.createTable(db, ifNotExists);
        MyOutsideReceivedDao.createTable(db, ifNotExists);
        MyOutsideCcDao.createTable(db, ifNotExists);
        TaskCopyToMeBacklogItemDao.createTable(db, ifNotExists);
        TaskCopyToMeCompleteItemDao.createTable(db, ifNotExists);
        TaskMyCreatedBacklogItemDao.createTable(db, ifNotExists);
        TaskMyCreatedCompleteItemDao.createTable(db, ifNotExists);
        TaskMyRespBacklogItemDao.createTable(db, ifNotExists);
        TaskMyRespCompleteItemDao.createTable(db, ifNotExists);
        TaskAllBacklogItemDao.createTable(db, ifNotExists);
        TaskAllCompleteItemDao.createTable(db, ifNotExists);
        ApprovalMyCreatedBacklogItemDao.createTable(db, ifNotExists);
        ApprovalMyCreatedCompleteItemDao.createTable(db, ifNotExists);
        ApprovalMyRespBacklogItemDao.createTable(db, ifNotExists);
        ApprovalMyRespCompleteItemDao.createTable(db, ifNotExists);
        ApprovalMyAllBacklogItemDao.createTable(db, ifNotExists);
        ApprovalMyAllCompleteItemDao.createTable(db, ifNotExists);
        MyFileDao.createTable(db, ifNotExists);
        ContactFeedListDao.createTable(db, ifNotExists);
        UploadFilesDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table missing from the current file is skipped; with false, the
        // first missing table makes execSQL throw and the remaining calls do not run.
        ChatDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        ActivitiesDao.dropTable(db, ifExists);
        MyActivitiesDao.dropTable(db, ifExists);
        OrganizationDao.dropTable(db, ifExists);
        MyCreatedDao.dropTable(db, ifExists);
        MyReceivedDao.dropTable(db, ifExists);
        MyCopyOfReceivedDao.dropTable(db, ifExists);
        ReportAllItemDao.dropTable(db, ifExists);
        MyLeaveCreatedDao.dropTable(db, ifExists);
        MyLeaveReceivedDao.dropTable(db, ifExists);
        ReportCenterItemDao.dropTable(db, ifExists);
        ApproveCenterItemDao.dropTable(db, ifExists);
        UnreadCommentDao.dropTable(db, ifExists);
        AnnouncementCenterItemDao.dropTable(db, ifExists);
        MyPostCreatedDao.dropTable(db, ifExists);
        TaskBackLogItemDao.dropTable(db, ifExists);
        TaskCenterItemDao.dropTable(db, ifExists);
        TaskCompleteItemDao.dropTable(db, ifExists);
        UserDepartmentRelationDao.dropTable(db, ifExists);
        ActivitiesDetailDao.dropTable(db, ifExists);
        MyReimburseUnCompletedDao.dropTable(db, ifExists);
        MyReimburseCompletedDao.dropTable(db, ifExists);
        MyOutsideAllDao.dropTable(db, ifExists);
        MyOutsideSendedDao.dropTable(db, ifExists);
        MyOutsideReceivedDao.dropTable(db, ifExists);
        MyOutsideCcDao.dropTable(db, ifExists);
        TaskCopyToMeBacklogItemDao.dropTable(db, ifExists);
        TaskCopyToMeCompleteItemDao.dropTable(db, ifExists);
        TaskMyCreatedBacklogItemDao.dropTable(db, ifExists);
        TaskMyCreatedCompleteItemDao.dropTable(db, ifExists);
        TaskMyRespBacklogItemDao.dropTable(db, ifExists);
        TaskMyRespCompleteItemDao.dropTable(db, ifExists);
        TaskAllBacklogItemDao.dropTable(db, ifExists);
        TaskAllCompleteItemDao.dropTable(db, ifExists);
        ApprovalMyCreatedBacklogItemDao.dropTable(db, ifExists);
        ApprovalMyCreatedCompleteItemDao.dropTable(db, ifExists);
        ApprovalMyRespBacklogItemDao.dropTable(db, ifExists);
        ApprovalMyRespCompleteItemDao.dropTable(db, ifExists);
        ApprovalMyAllBacklogItemDao.dropTable(db, ifExists);
        ApprovalMyAllCompleteItemDao.dropTable(db, ifExists);
        MyFileDao.dropTable(db, ifExists);
        ContactFeedListDao.dropTable(db, ifExists);
        UploadFilesDao.dropTable(db, ifExists);
        GroupsDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because SQLiteOpenHelper leaves onUpgrade to subclasses, so each subclass decides
     * how an older database is migrated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // The name is the database file name; Android compares the version stored in the file
            // with SCHEMA_VERSION to choose between onCreate and onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a database with no schema yet, so plain CREATE TABLE is used
            // and a leftover table would surface as an error.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs both versions so that the wipe of local data shows up in the device log.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true because the old file may lack tables that the current schema
            // defines; the cached rows of every listed table are lost at this step.
            dropAllTables(db, true);
            // Recreates the tables from the current DAO definitions, so afterwards the file
            // matches SCHEMA_VERSION and every table is empty.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The base master keeps db and the version, and each registerDaoClass below adds a
        // DaoConfig for that DAO to daoConfigMap.
        super(db, SCHEMA_VERSION);
        // A DAO left out of this list gets no DaoConfig in daoConfigMap, which newSession passes
        // on.
        registerDaoClass(ChatDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(ActivitiesDao.class);
        registerDaoClass(MyActivitiesDao.class);
        registerDaoClass(OrganizationDao.class);
        registerDaoClass(MyCreatedDao.class);
        registerDaoClass(MyReceivedDao.class);
        registerDaoClass(MyCopyOfReceivedDao.class);
        registerDaoClass(ReportAllItemDao.class);
        registerDaoClass(MyLeaveCreatedDao.class);
        registerDaoClass(MyLeaveReceivedDao.class);
        registerDaoClass(ReportCenterItemDao.class);
        registerDaoClass(ApproveCenterItemDao.class);
        registerDaoClass(UnreadCommentDao.class);
        registerDaoClass(AnnouncementCenterItemDao.class);
        registerDaoClass(MyPostCreatedDao.class);
        registerDaoClass(TaskBackLogItemDao.class);
        registerDaoClass(TaskCenterItemDao.class);
        registerDaoClass(TaskCompleteItemDao.class);
        registerDaoClass(UserDepartmentRelationDao.class);
        registerDaoClass(ActivitiesDetailDao.class);
        registerDaoClass(MyReimburseUnCompletedDao.class);
        registerDaoClass(MyReimburseCompletedDao.class);
        registerDaoClass(MyOutsideAllDao.class);
        registerDaoClass(MyOutsideSendedDao.class);
        registerDaoClass(MyOutsideReceivedDao.class);
        registerDaoClass(MyOutsideCcDao.class);
        registerDaoClass(TaskCopyToMeBacklogItemDao.class);
        registerDaoClass(TaskCopyToMeCompleteItemDao.class);
        registerDaoClass(TaskMyCreatedBacklogItemDao.class);
        registerDaoClass(TaskMyCreatedCompleteItemDao.class);
        registerDaoClass(TaskMyRespBacklogItemDao.class);
        registerDaoClass(TaskMyRespCompleteItemDao.class);
        registerDaoClass(TaskAllBacklogItemDao.class);
        registerDaoClass(TaskAllCompleteItemDao.class);
        registerDaoClass(ApprovalMyCreatedBacklogItemDao.class);
        registerDaoClass(ApprovalMyCreatedCompleteItemDao.class);
        registerDaoClass(ApprovalMyRespBacklogItemDao.class);
        registerDaoClass(ApprovalMyRespCompleteItemDao.class);
        registerDaoClass(ApprovalMyAllBacklogItemDao.class);
        registerDaoClass(ApprovalMyAllCompleteItemDao.class);
        registerDaoClass(MyFileDao.class);
        registerDaoClass(ContactFeedListDao.class);
        registerDaoClass(UploadFilesDao.class);
        registerDaoClass(GroupsDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one DaoSession, loading the same key again returns the same cached
        // object instead of a new one.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example IdentityScopeType.None to get a
        // fresh object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

}
