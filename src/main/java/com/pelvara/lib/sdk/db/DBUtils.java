package com.pelvara.lib.sdk.db;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Schema checks used by the database helpers when their version changes.
 */
public class DBUtils {

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new Object[]{"table", tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public static boolean tableExists(SQLiteDatabase db, TableEntity table) {
        return tableExists(db, table.tableName);
    }

    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        return getColumnNames(db, tableName).contains(columnName);
    }

    /**
     * True when the table exists and its columns differ from the definition by name or number, so
     * it must be dropped and created again.
     */
    public static boolean isTableChanged(SQLiteDatabase db, TableEntity table) {
        if (!tableExists(db, table)) {
            return false;
        }
        Set<String> existing = getColumnNames(db, table.tableName);
        if (existing.size() != table.getColumnCount()) {
            return true;
        }
        for (ColumnEntity column : table.list) {
            if (!existing.contains(column.columnName)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> getColumnNames(SQLiteDatabase db, String tableName) {
        Set<String> names = new HashSet<>();
        // PRAGMA takes no bound parameters; the name is quoted as an identifier.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
        try {
            int index = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
