/*
 * Keeps mail settings and login state in one private SharedPreferences file behind a lazily
 * created singleton. Each setter writes one key and commits it at once. Each getter falls back to
 * a default when its key is absent: an empty string for text, false for flags, MODE_LIST for view
 * mode and 0 for theme. The first getInstance call needs the application instance, because the
 * constructor opens the file through it. Auto-login networks are stored as one comma-separated
 * string and split into a list on read.
 */
package com.pelvara.oa.mail.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelvara.oa.PelvaraOAApplication;

import java.util.ArrayList;

/**
 * Class used to manage the application's preferences.
 * 
 */
public class MailPreferenceManager {

	/**
	 * Built by the first getInstance call and returned by every later one.
	 */
	private static MailPreferenceManager instance = null;

	/**
	 * Static but assigned in the constructor, so it stays null until getInstance has run once.
	 */
	private static SharedPreferences preferences;

	private final static String ACCOUNTID = "AccountId";
	private final static String VIEW_MODE = "ViewMode";
	private final static String THEME_MODE = "ThemeMode";
	private final static String PREFERENCE_NAME = "Qdmail_preference";
	private final static String LOGOUT = "Logout";
	private final static String HAVE_SENT_FAIL_MAIL = "HaveSentFailMail";
	private final static String ACCOUNT = "Account";
	private final static String PASSWORD = "Password";
	private final static String AUTO_LOGIN_NETWORK = "AutoLoginNetWork";
	private final static String START_ACCOUNT = "Start_Account";
	
	/**
	 * Values for getViewMode and setViewMode; MODE_LIST is also what getViewMode returns when
	 * nothing is stored.
	 */
	public final static int MODE_LIST = 1;
	public final static int MODE_CARD = 2;

	private MailPreferenceManager() {
		preferences = PelvaraOAApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

	}

	public static MailPreferenceManager getInstance() {
		if (instance == null) {
			instance = new MailPreferenceManager();
		}
		return instance;
	}

	public boolean isLogout() {
		return preferences.getBoolean(LOGOUT, false);
	}

	public void setLogout(boolean isLogout) {
		Editor editor = preferences.edit();
		editor.putBoolean(LOGOUT, isLogout);
		// commit writes before returning, so a read right after sees the new value; the other
		// setters follow the same pattern.
		editor.commit();
	}

	/**
	 * Reads the flag written by setSentFailMail.
	 */
	public boolean shouldNotifySentFailMail() {
		return preferences.getBoolean(HAVE_SENT_FAIL_MAIL, false);
	}

	public void setSentFailMail(boolean isFailed) {
		Editor editor = preferences.edit();
		editor.putBoolean(HAVE_SENT_FAIL_MAIL, isFailed);
		editor.commit();
	}

	public String getAccountId() {
		return preferences.getString(ACCOUNTID, "");
	}

	public void setAccountId(String id) {
		Editor editor = preferences.edit();
		editor.putString(ACCOUNTID, id);
		editor.commit();
	}

	public String getAccount() {
		return preferences.getString(ACCOUNT, "");
	}

	public void setAccount(String account) {
		Editor editor = preferences.edit();
		editor.putString(ACCOUNT, account);
		editor.commit();
	}
	
	public String getStartAccount(){
		return preferences.getString(START_ACCOUNT, "");
	}
	
	public void setStartAccount(String account){
		Editor editor = preferences.edit();
		editor.putString(START_ACCOUNT, account);
		editor.commit();
	}
	
	public void removeStartAccount(){
		Editor editor = preferences.edit();
		// After removal, getStartAccount returns the empty string again.
		editor.remove(START_ACCOUNT);
		editor.commit();
	}

	public String getPassword() {
		return preferences.getString(PASSWORD, "");
	}

	public void setPassword(String password) {
		Editor editor = preferences.edit();
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	public int getViewMode() {
		return preferences.getInt(VIEW_MODE, MODE_LIST);
	}

	public void setViewMode(int modelType) {
		Editor editor = preferences.edit();
		editor.putInt(VIEW_MODE, modelType);
		editor.commit();
	}

	public int getThemeMode() {
		return preferences.getInt(THEME_MODE, 0);
	}

	public void setThemeMode(int themeType) {
		Editor editor = preferences.edit();
		editor.putInt(THEME_MODE, themeType);
		editor.commit();
	}

	public ArrayList<String> getAutoLoginNetworkList() {
		ArrayList<String> list = null;
		String str = preferences.getString(AUTO_LOGIN_NETWORK, "");
		// With nothing stored, this yields one empty element, so the list is [""] rather than
		// empty; "a,b," yields [a, b] because trailing empty parts are dropped.
		String[] strs = str.split(",");
		if (strs != null) {
			list = new ArrayList<String>();
			for (String string : strs) {
				list.add(string);
			}
		}
		return list;
	}

	public String getAutoLoginNetworkString() {
		return preferences.getString(AUTO_LOGIN_NETWORK, "");
	}

	public void setAutoLoginNetwork(String str) {
		Editor editor = preferences.edit();
		editor.putString(AUTO_LOGIN_NETWORK, str);
		editor.commit();
	}

}
