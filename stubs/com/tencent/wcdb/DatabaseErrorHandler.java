// Stand-in for WCDB's DatabaseErrorHandler (see Cursor): called when a database file is corrupt.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
