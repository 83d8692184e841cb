/*
 * Serves the local_files table of FileDatabaseHelper as a content provider whose URIs match either
 * the download collection or a single download item. Only query and delete reach the database, and
 * insert and update always throw UnsupportedOperationException.
 */
package com.pelvara.app.oa.file.database;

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
 * Description: 文件的Provider  类似与DAO
 */
public class FileContentProvider extends ContentProvider {
	private final static String AUTHORITY_OA = "com.pelvara.oa.file";
	private final static String DOWNLOAD = "download";


	private FileDatabaseHelper dbHelper;
	/**
	 * Code 1 matches the bare download path. Code 2 matches one more segment, which query reads as
	 * the file id.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AUTHORITY_OA, DOWNLOAD, 1);//单一集合
		uriMatcher.addURI(AUTHORITY_OA, DOWNLOAD + "/*", 2);//单个文件
	}

	@Override
	public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Deletes using only where and whereArgs and does not consult the URI, so with a null
		// where every row is removed.
		return database.delete("local_files", where, whereArgs);
	}

	@Override
	public String getType(@NonNull Uri uri) {
		// An unmatched URI gets an empty string rather than null.
		String type = "";
		switch (uriMatcher.match(uri)) {
			case 1:
				type = "vnd.android.cursor.dir/vnd.com.pelvara.oa.file.download";
				break;
			case 2:
				type = "vnd.android.cursor.item/vnd.com.pelvara.oa.file.download";
				break;
			default:
				break;
		}
		return type;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Unsupported Operation insert " + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new FileDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String where, String[] whereArgs,
	                    String sortOrder) {
		SQLiteDatabase mDb = dbHelper.getReadableDatabase();
		String id;
		PelvaraLog.debug("dev_user", "id = ______________" + uriMatcher.match(uri) + "  " + uri);
		switch (uriMatcher.match(uri)) {
			case 2:
				// The path segments are [download, id], so index 1 is the id; a URI ending in
				// download/42 yields "42".
				id = uri.getPathSegments().get(1);
				break;
			default:
				// Any URI other than a single item filters on id "0", so the collection URI does
				// not list every row.
				id = "0";
				break;
		}
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("local_files");
		queryBuilder.appendWhere("_file_id = ");
		// The id is appended as an escaped SQL string literal, and SQLiteQueryBuilder ANDs the
		// caller's where with this clause.
		queryBuilder.appendWhereEscapeString(id);

		return queryBuilder.query(mDb, projection, where, whereArgs, null, null, null);
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String where,
	                  String[] whereArgs) {
		throw new UnsupportedOperationException("Unsupported Operation update " + uri);
	}

}
