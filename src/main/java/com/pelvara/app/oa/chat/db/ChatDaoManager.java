/*
 * Base for the chat DAO managers: each opens its reader and writer connections from the shared
 * ChatHelper database.
 */
package com.pelvara.app.oa.chat.db;

import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 加密数据库管理
 */
public abstract class ChatDaoManager<T> extends BaseDaoSecretManager<T> {

    public ChatDaoManager() {
        // The ChatHelper singleton fills both base arguments.
        super(ChatHelper.getInstance(), ChatHelper.getInstance());
    }

    @Override
    public SQLiteDatabase openReader() {
        return openHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase openWriter() {
        return openHelper.getWritableDatabase();
    }
}
