// Stand-in for WCDB's RepairKit (see com.tencent.wcdb.Cursor): keeps a copy of the schema beside the
// database, from which a damaged file's tables could be recreated.
package com.tencent.wcdb.repair;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RepairKit {

    public static class MasterInfo {

        /**
         * Writes the statements that create the database's tables and indexes to the file at path,
         * one per line. Android's SQLite encrypts nothing, so the key is not used.
         */
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            StringBuilder schema = new StringBuilder();
            Cursor cursor = db.unwrap().rawQuery("SELECT sql FROM sqlite_master WHERE sql IS NOT NULL", null);
            try {
                while (cursor.moveToNext()) {
                    schema.append(cursor.getString(0).replace('\n', ' ')).append('\n');
                }
            } finally {
                cursor.close();
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(schema.toString().getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
