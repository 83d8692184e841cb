// Stand-in for WCDB's DatabaseUtils (see Cursor): hands on to Android's own.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.longForQuery(db.unwrap(), query, selectionArgs);
    }

    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.stringForQuery(db.unwrap(), query, selectionArgs);
    }

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
