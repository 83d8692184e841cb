/*
 * Keeps a local list of known mail addresses in its own SQLite database, reached through one
 * lazily created instance and helper built on the application context. Writers add an address only
 * when no row already has the same email, using the personal name or else the address itself as
 * the display name. Readers get cursors over all rows or over rows matching a LIKE pattern, and
 * delete empties the table. getInstance must run before any other method because it creates the
 * helper they all use.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.Address;

public class LocalAddressStore {
	public static final String DB_NAME      = "qdmail_address.db";
    public static final int DATABASE_VERSION = 1;
	private static LocalAddressStore store    = null;
	private static AddressDatabaseOpenHelper databaseOpenHelper = null;


	private LocalAddressStore() {
		store = this;
	}
	
	
	/**
	 * The first call creates the instance and the database helper on the application context;
	 * later calls return the same instance and helper.
	 */
	public static LocalAddressStore getInstance() {
		if (store == null) {
			store = new LocalAddressStore();
			databaseOpenHelper = new AddressDatabaseOpenHelper(PelvaraOAApplication.getInstance());
		}
		
		return store;
	}
	
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void delete() {
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
		db.execSQL("DELETE FROM address");
	}
	
	
	public void appendAddress(Address[] addrs) {
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
		
		PreferencesManager preferences = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance());
		preferences.getAccountDomains();

		for (Address addr : addrs) {
			String name = null;
			String[] cols = new String[] {"name", "email"};
			// Looks up existing rows by exact email before inserting, so each email is stored at
			// most once through these methods.
			Cursor cursor = db.query("address", cols, "email = ?",
			        new String[] {addr.getAddress()}, null, null, null);

			// An existing row means this address is skipped, so the display name stored first is
			// kept.
			if (cursor != null && cursor.getCount() > 0) {

			} else if (addr.getAddress().split("@").length <= 1) {
				// addresses without a domain part are not stored
			} else {
				ContentValues cv = new ContentValues();
				name = !StringUtils.isNullOrEmpty(addr.getPersonal()) ? addr.getPersonal() : addr.getAddress();
				cv.put("name", name);
				cv.put("email", addr.getAddress());
				db.insert("address", "id", cv);
			}
			
			cursor.close();
		}
	}
	
	
	/**
	 * Same lookup and insert as the array version, but with no domain test, so an address without
	 * an '@' is stored too.
	 */
	public void appendAddress(Address addr) {
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
		
		String name = null;
		String[] cols = new String[] {"name", "email"};
		Cursor cursor = db.query("address", cols, "email = ?",
		        new String[] {addr.getAddress()}, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {

		} else {
			ContentValues cv = new ContentValues();
			name = !StringUtils.isNullOrEmpty(addr.getPersonal()) ? addr.getPersonal() : addr.getAddress();
			cv.put("name", name);
			cv.put("email", addr.getAddress());
			db.insert("address", "id", cv);
		}
		
		cursor.close();
	}
	
	
	/**
	 * Returns a cursor over all rows with columns _id, name, email, already moved to the first
	 * row, or null when the table is empty; the caller must close it.
	 */
	public Cursor getAddressCursor() {
		SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, name, email FROM address", null);
		if (cursor != null && cursor.getCount() > 0) {
		    cursor.moveToFirst();
		} else {
		    if (cursor != null) cursor.close();
		    cursor = null;
		}
		
		return cursor;
	}


	/**
	 * The filter goes straight into LIKE on both name and email, so the caller supplies any
	 * wildcards: "%ann%" matches any name or email containing ann, while "ann" matches only a
	 * whole value. The result is positioned on the first row, or null when nothing matches.
	 */
	public Cursor filterAddress(String filter) {
		SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
		
		String[] cols = new String[] {"_id", "name", "email"};
		Cursor cursor = db.query("address", cols, "name LIKE ? OR email LIKE ?", 
				new String[] {filter, filter}, null, null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
        	if (cursor != null) cursor.close();
        	cursor = null;
        }
		
		return cursor;
	}
	
}
