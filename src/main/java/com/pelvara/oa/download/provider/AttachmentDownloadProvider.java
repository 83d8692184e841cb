/*
 * Exposes the AttachmentDownloads SQLite table through a ContentProvider, with a collection URI
 * and a single-row URI that ends in a numeric id. Each operation matches the URI and limits
 * single-row calls with an _id condition taken from the second path segment. It then runs on the
 * database from the helper created in onCreate and notifies the content resolver so observers of
 * that URI can reload. insert fills in createtime, attachmentname and filepath when the caller
 * leaves them out.
 */
package com.pelvara.oa.download.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.oa.provider.DataProvider;

import java.util.HashMap;

public class AttachmentDownloadProvider extends DataProvider{

	// match codes: 1 = all downloads, 2 = a single download by id
	private static final UriMatcher uriMatcher;

	/**
	 * With this map set on the query builder, a null projection selects every column listed here.
	 */
	private static HashMap<String, String> projectionMap;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.pelvara.oa.download.provider.AttachmentDownload", "attachmentdownloads", 1);
		uriMatcher.addURI("com.pelvara.oa.download.provider.AttachmentDownload", "attachmentdownloads/#", 2);

		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("attachmentid", "attachmentid");
		projectionMap.put("attachmentname", "attachmentname");
		projectionMap.put("length", "length");
		projectionMap.put("filepath", "filepath");
		projectionMap.put("attachmenturl", "attachmenturl");
		projectionMap.put("status", "status");
		projectionMap.put("progress", "progress");
		projectionMap.put("createtime", "createtime");

	}

	private AttachmentDownloadDatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is created here; the database is opened on the first getReadableDatabase
		// or getWritableDatabase call.
		databaseHelper = new AttachmentDownloadDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("AttachmentDownloads");

		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setProjectionMap(projectionMap);
			// For "attachmentdownloads/7" the path segments are ["attachmentdownloads", "7"], so
			// get(1) is the id; appendWhere ANDs it with the caller's selection.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Without a caller sort order, rows come newest first by createtime.
			orderBy = "createtime DESC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// The cursor watches this URI, so notifyChange calls from insert, update and delete let
		// holders of the cursor refresh.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.pelvara.download.provider.attchmentdownload";
		case 2:
			return "vnd.android.cursor.item/vnd.pelvara.oa.download.provider.attchmentdownload";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentVlaues) {
		// Inserts are accepted only on the collection URI; an item URI throws.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (contentVlaues != null) {
			// The values are copied so the defaults added below never change the caller's object.
			values = new ContentValues(contentVlaues);
		} else {
			values = new ContentValues();
		}

		Long now = System.currentTimeMillis();
		if (values.containsKey("createtime") == false) {
			values.put("createtime", now);
		}

		if (values.containsKey("attachmentname") == false) {
			Resources r = Resources.getSystem();
			// Rows inserted without a name get the system "untitled" string.
			values.put("attachmentname", r.getString(android.R.string.untitled));
		}

		if (values.containsKey("filepath") == false) {
			values.put("filepath", "");
		}

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// "filepath" is the column SQLite would set to NULL for an empty insert, but values always
		// hold at least createtime here.
		long rowId = db.insert("AttachmentDownloads", "filepath", values);
		// insert returns -1 on failure, which ends in SQLException; on success, rowId 12 gives
		// CONTENT_URI with "/12" appended.
		if (rowId > 0) {
			Uri downloadUri = ContentUris.withAppendedId(AttachmentDownloads.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(downloadUri, null);
			return downloadUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			// A null selection on the collection URI deletes every row.
			count = db.delete("AttachmentDownloads", selection, selectionArgs);
			break;
		case 2:
			String segment = uri.getPathSegments().get(1);
			String where = "_id = " + segment;
			// The caller's selection is ANDed after the id, e.g. "_id = 7 AND status=2", and
			// selectionArgs still bind only the caller's placeholders.
			if (selection != null) {
				where = where + " AND " + selection;
			}
			count = db.delete("AttachmentDownloads", where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			// As with delete, a null selection on the collection URI updates every row.
			count = db.update("AttachmentDownloads", values, selection, selectionArgs);
			break;
		case 2:
			String segment = uri.getPathSegments().get(1);
			String where = "_id = " + segment;
			if (selection != null) {
				where = where + " AND " + selection;
			}
			count = db.update("AttachmentDownloads", values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
