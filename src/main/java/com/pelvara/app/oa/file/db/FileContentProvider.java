/*
 * Read-and-delete provider over the local_files table under the authority com.pelvara.oa.file. A
 * "download" URI addresses the whole table, and "download/<id>" addresses one row by _file_id.
 * query and delete fetch the database from the FileDbAccess singleton on every call, so onCreate
 * has nothing to open. insert and update always throw UnsupportedOperationException.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * 通过UriMatcher 匹配路由，然后根据匹配号去执行相应的SQLite command
 */
public class FileContentProvider extends ContentProvider {

    private static final int DOWNLOAD = 1;  // 针对表的操作
    private static final int DOWNLOAD_ITEM = 2; // 针对表中一行数据的操作

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.pelvara.oa.file", "download", DOWNLOAD);
        uriMatcher.addURI("com.pelvara.oa.file", "download/*", DOWNLOAD_ITEM);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case DOWNLOAD:
                return "vnd.android.cursor.dir/vnd.com.pelvara.oa.file.download";
            case DOWNLOAD_ITEM:
                return "vnd.android.cursor.item/vnd.com.pelvara.oa.file.download";
            default:
                // A URI that matches neither pattern gets an empty type string rather than null.
                return "";
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Unsupported Operation insert " + uri);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        /**
         * 在这里 做数据的查询
         */
        String id = "0";
        PelvaraLog.debug("file ContentProvider", "id = ______________" + uriMatcher.match(uri) + "  " + uri);
        switch (uriMatcher.match(uri)) {
            case DOWNLOAD:
                id = null;
                break;
            case DOWNLOAD_ITEM:
                id = uri.getPathSegments().get(1);
                break;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setStrict(true);
        builder.setTables("local_files");
        if (id != null) {
            builder.appendWhere("_file_id = ");
            // appendWhereEscapeString quotes and escapes the id as a SQL literal. Any caller
            // selection is combined with this clause by the builder.
            builder.appendWhereEscapeString(id);
        }

        SQLiteDatabase db = FileDbAccess.getInstance().getReadableDatabase();

        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        /**
         * 不对数据库内部的数据 做Update的操作
         */
        throw new UnsupportedOperationException("Unsupported Operation update " + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == DOWNLOAD_ITEM) {
            // For an item URI the id becomes the first bound argument. Example: download/7 with
            // selection "name = ?" and args [a] becomes "_file_id = ? AND (name = ?)" with args
            // [7, a]. With no selection it is just "_file_id = ?" with [7]. Any other URI,
            // unmatched ones included, deletes with the caller's selection unchanged.
            selection = (selection == null || selection.isEmpty()) ? "_file_id = ?" : "_file_id = ? AND (" + selection + ")";
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = uri.getPathSegments().get(1);
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            selectionArgs = args;
        }
        return FileDbAccess.getInstance().getWritableDatabase().delete("local_files", selection, selectionArgs);
    }
}
