/*
 * Owns the per-account encrypted chat database with three tables: chat list, chat messages and
 * version keys. getInstance lazily opens the file named from the current organization and user ids
 * and registers the three table managers. release un-initialises them, closes the file and clears
 * the singleton. On first creation an existing chat.db is imported and deleted; otherwise empty
 * tables are created. onUpgrade drops every table and rebuilds through onCreate.
 */
package com.pelvara.app.oa.chat.db;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 聊天信息加密数据库，存放聊天列表、消息列表、版本信息，聊天使用的是独立的加密数据库，
 * 数据库文件根据登录用户来区分
 */
public class ChatHelper extends SQLiteOpenHelper implements DatabaseHelper {

    /**
     * volatile so the double-checked test in getInstance sees a fully published instance.
     */
    private static volatile ChatHelper instance = null;
    private List<BaseDaoSecretManager> managers = new ArrayList<>(); // 注册的管理者
    private ReentrantLock lock = new ReentrantLock();
    private TableEntity chatListTable = new TableEntity("chat_list"); // 聊天列表
    private TableEntity chatMessageTable = new TableEntity("chat_message"); // 聊天消息列表
    private TableEntity chatVersionTable = new TableEntity("chat_version"); // 聊天版本

    public static ChatHelper getInstance() {
        if (instance == null) {
            synchronized (ChatHelper.class) {
                if (instance == null) {
                    instance = new ChatHelper(App.context);
                    instance.managers.add(ChatListManager.getInstance());
                    instance.managers.add(ChatMessageManager.getInstance());
                    instance.managers.add(ChatVersionManager.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized static void release() {
        if (instance == null) {
            return;
        }
        // Each registered manager is un-initialised while the connection is still open.
        for (BaseDaoSecretManager manager : instance.managers) {
            manager.unInit();
        }
        instance.close();
        // Clearing the field lets the next getInstance build a helper for the account current
        // then, since the file name is fixed at construction.
        instance = null;
    }

    private ChatHelper(Context context) {
        // The file name joins organization id, user id and _chat_new.db, e.g. organization 7 and
        // user 42 give 7_42_chat_new.db; 1 is the schema version.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_chat_new.db",
                "DB_SECRET_KEY_PLACEHOLDER".getBytes(), null, null, 1, null);
        // 聊天列表
        chatListTable.addColumn(new ColumnEntity("targetId", "TEXT", true, false));
        chatListTable.addColumn(new ColumnEntity("targetType", "TEXT"));
        chatListTable.addColumn(new ColumnEntity("avatar", "TEXT"));
        chatListTable.addColumn(new ColumnEntity("fullname", "TEXT"));
        chatListTable.addColumn(new ColumnEntity("createdAt", "LONG"));
        chatListTable.addColumn(new ColumnEntity("unread", "LONG"));
        chatListTable.addColumn(new ColumnEntity("status", "TEXT"));
        chatListTable.addColumn(new ColumnEntity("lastMsgStatus", "LONG"));
        chatListTable.addColumn(new ColumnEntity("lastMsgSourceId", "LONG"));
        chatListTable.addColumn(new ColumnEntity("lastMsgContent", "TEXT"));
        chatListTable.addColumn(new ColumnEntity("pinned", "INTEGER"));
        chatListTable.addColumn(new ColumnEntity("notify", "INTEGER"));

        // 聊天消息列表
        chatMessageTable.addColumn(new ColumnEntity("chatid", "TEXT"));
        chatMessageTable.addColumn(new ColumnEntity("messageid", "TEXT", true, false));
        chatMessageTable.addColumn(new ColumnEntity("createdAt", "LONG"));
        chatMessageTable.addColumn(new ColumnEntity("sendStatus", "TEXT"));
        chatMessageTable.addColumn(new ColumnEntity("contentType", "TEXT"));
        chatMessageTable.addColumn(new ColumnEntity("content", "TEXT"));

        // 版本号
        chatVersionTable.addColumn(new ColumnEntity("key", "TEXT", true, false));
        chatVersionTable.addColumn(new ColumnEntity("version", "TEXT"));
    }


    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A chat.db left in the app's database folder is migrated instead of building empty
        // tables.
        File oldChatPath = App.context.getDatabasePath("chat.db");
        if (oldChatPath.exists()) {
            // ATTACH 需在事务之外执行
            database.endTransaction();

            String SQL = String.format("ATTACH DATABASE %s AS old KEY '';",
                    DatabaseUtils.sqlEscapeString(oldChatPath.getPath()));
            database.execSQL(SQL);

            database.beginTransaction();
            // 将旧数据库的数据导入当前加密数据库
            SQL = "SELECT sqlcipher_export('main', 'old');";
            // sqlcipher_export copies the schema and rows of the attached old database into main.
            DatabaseUtils.stringForQuery(database, SQL, null);

            database.setTransactionSuccessful();
            database.endTransaction();

            // 旧数据库的版本号
            int version = (int) DatabaseUtils.longForQuery(database, "PRAGMA old.user_version;", null);
            database.execSQL("DETACH DATABASE old;");
            // Deleting the file keeps a later onCreate, including the one run by onUpgrade below,
            // from importing it again.
            oldChatPath.delete();
            // start transaction
            database.beginTransaction();

            // Imported data is brought to version 1: e.g. an old file at version 0 goes through
            // onUpgrade, which drops the imported tables and, with chat.db gone, creates them
            // empty.
            if (version > 1) {
                onDowngrade(database, version, 1);
            } else if (version < 1) {
                onUpgrade(database, version, 1);
            }
        } else {
            // Each table is indexed on targetId, chatid or key respectively.
            database.execSQL(chatListTable.getCreateSql());
            database.execSQL("CREATE INDEX IF NOT EXISTS chat_targetId_idx ON chat_list(targetId);");

            database.execSQL(chatMessageTable.getCreateSql());
            database.execSQL("CREATE INDEX IF NOT EXISTS chat_message_idx ON chat_message(chatid);");

            database.execSQL(chatVersionTable.getCreateSql());
            database.execSQL("CREATE INDEX IF NOT EXISTS chat_version_idx ON chat_version(key);");
        }

        // Stores a copy of the schema in a -mbak file beside the database, which WCDB's RepairKit
        // reads when recovering a corrupted file.
        RepairKit.MasterInfo.save(database, database.getPath() + "-mbak", null); // for wcdb
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // 迭代删除
        if (DBUtils.tableExists(database, chatListTable)) {
            database.execSQL("DROP INDEX IF EXISTS chat_targetId_idx");
            database.execSQL("DROP TABLE IF EXISTS chat_list");
        }
        if (DBUtils.tableExists(database, chatMessageTable)) {
            database.execSQL("DROP INDEX IF EXISTS chat_message_idx");
            database.execSQL("DROP TABLE IF EXISTS chat_message");
        }
        if (DBUtils.tableExists(database, chatVersionTable)) {
            database.execSQL("DROP INDEX IF EXISTS chat_version_idx");
            database.execSQL("DROP TABLE IF EXISTS chat_version");
        }
        //然后再基于当前最新版本新建
        onCreate(database);
    }
}
