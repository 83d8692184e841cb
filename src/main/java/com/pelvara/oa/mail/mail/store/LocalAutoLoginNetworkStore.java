/*
 * Stores per-network auto-login choices keyed by SSID in a SQLite table, reached through one
 * lazily created instance and helper. appendAutoLoginNetwork inserts or updates the flag for an
 * SSID, getAutoLoginNetworkInfo reads one SSID back, and the list and cursor methods read the
 * whole table. Every method uses the helper that getInstance creates, so getInstance must run
 * first.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.AutoLoginNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据数据存储
 */
public class LocalAutoLoginNetworkStore {
	public static final String DB_NAME      = "qdmail_autologin_network.db";
    public static final int DATABASE_VERSION = 1;
	
    
	private static LocalAutoLoginNetworkStore store    = null;
	private static AutoLoginNetworkDatabaseOpenHelper databaseOpenHelper = null;
	private static final String TABLE_NAME = "autologin_networks";
	/**
	 * Column order matters: single-row lookups read ssid at index 0 and is_autologin at index 1.
	 */
	private static String[] GET_COLS = {
		"ssid", "is_autologin"
	};
	

	private LocalAutoLoginNetworkStore() {
		store = this;
	}
	
	public static LocalAutoLoginNetworkStore getInstance() {
		if (store == null) {
			store = new LocalAutoLoginNetworkStore();
			databaseOpenHelper = new AutoLoginNetworkDatabaseOpenHelper(PelvaraOAApplication.getInstance());
		}
		
		return store;
	}
	
	
	public void appendAutoLoginNetwork(AutoLoginNetworkInfo autoLoginNetInfo) {
		// A null or empty SSID is ignored, so no row is written for it.
		if(StringUtils.isNullOrEmpty(autoLoginNetInfo.ssid)) {
			return;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("ssid", autoLoginNetInfo.ssid);
		// The flag is stored as the integer 1 for true and 0 for false.
		cv.put("is_autologin", autoLoginNetInfo.isAutoLogin ? 1 : 0);
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, GET_COLS, "ssid = ?", 
				new String[] {autoLoginNetInfo.ssid}, null, null, null);

		// A matching row is updated in place, otherwise a new row is inserted, so repeated calls
		// for one SSID through this method keep a single row carrying the latest flag.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			db.update(TABLE_NAME, cv, "ssid = ?", new String[]{autoLoginNetInfo.ssid});
			cursor.close();
		} else {
			db.insert(TABLE_NAME, "_id", cv);
			cursor.close();
		}
	}
	
	
	/**
	 * Returns the first row whose SSID equals the argument exactly, or null when none does.
	 */
	public AutoLoginNetworkInfo getAutoLoginNetworkInfo(String ssid) {
		AutoLoginNetworkInfo network = null;
		
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, GET_COLS, "ssid = ?", new String[] {ssid}, null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			network = new AutoLoginNetworkInfo();
			network.ssid = cursor.getString(0);
			// Only a stored 1 reads as true; any other value reads as false.
			network.isAutoLogin = cursor.getInt(1) == 1;
			cursor.close();
		} else {
			cursor.close();
		}
		
		return network;
	}
	
	
	/**
	 * Cursor over all rows with columns _id, ssid, is_autologin, positioned on the first row, or
	 * null when the table is empty; the caller closes it.
	 */
	public Cursor getAutoLoginNetworkCursor() {
		SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, ssid, is_autologin FROM " + 
									TABLE_NAME, null);
		if (cursor != null && cursor.getCount() > 0) {
		    cursor.moveToFirst();
		} else {
		    if (cursor != null) {
		        cursor.close();
		    }
		    cursor = null;
		}
		
		return cursor;
	}
	
	/**
	 * Returns only networks whose flag is 1. An empty table gives null, while rows that all hold 0
	 * give an empty list; for rows (home, 1) and (cafe, 0) the list holds just home.
	 */
	public List<AutoLoginNetworkInfo> getAutoLoginNetworkInfos() {
		List<AutoLoginNetworkInfo> networks = null;
		AutoLoginNetworkInfo network = null;
		SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, ssid, is_autologin FROM " + 
									TABLE_NAME, null);
		if (cursor != null && cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    networks = new ArrayList<AutoLoginNetworkInfo>();
		    do {
		    	// Column 2 is is_autologin and column 1 is ssid, following the order in the
		    	// SELECT.
		    	if(cursor.getInt(2) == 1) {
		    		network = new AutoLoginNetworkInfo();
			    	network.ssid = cursor.getString(1);
			    	network.isAutoLogin = true;
			    	networks.add(network);
		    	}
		    } while(cursor.moveToNext());
		    cursor.close();
		} else {
			cursor.close();
		}
		
		return networks;
	}
	
	/**
	 * Returns every row with its flag converted to a boolean; an empty table gives null rather
	 * than an empty list.
	 */
	public List<AutoLoginNetworkInfo> getAllAutoLoginNetworkInfos() {
		List<AutoLoginNetworkInfo> networks = null;
		AutoLoginNetworkInfo network = null;
		SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, ssid, is_autologin FROM " + 
									TABLE_NAME, null);
		if (cursor != null && cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    networks = new ArrayList<AutoLoginNetworkInfo>();
		    do {
	    		network = new AutoLoginNetworkInfo();
		    	network.ssid = cursor.getString(1);
		    	network.isAutoLogin = cursor.getInt(2) == 1;
		    	networks.add(network);
		    } while(cursor.moveToNext());
		    cursor.close();
		} else {
			cursor.close();
		}
		
		return networks;
	}
	
}
