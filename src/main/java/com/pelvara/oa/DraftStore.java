/*
 * Wraps one private SharedPreferences file. String values go through put and get, so an absent key
 * reads as "". Per-screen data uses a caller key behind three prefixes, which lets removeDraft
 * drop a screen's draft, content and selection together. clearUser and clearCompany each remove
 * their own group of keys. Every write uses apply, so the in-memory value changes at once and the
 * disk write follows in the background.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelvara.oa.model.ContactsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's stored data (profile JSON, ids, credentials) and the drafts and receiver
 * selections that compose screens keep under their own key (the screen's class name, or a chat's
 * target id).
 */
public class DraftStore {

    /**
     * Every key below lives in this one file.
     */
    private static final String PREFS_NAME = "draft_store";

    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ORGANIZATION_ID = "organization_id";
    private static final String KEY_BASIC_AUTH = "basic_auth";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_UPDATE_AT = "contacts_update_at";
    private static final String KEY_ORGANIZATION_VERSION = "organization_version";
    private static final String KEY_GUIDE_URL = "mail_guide_url";
    private static final String KEY_CARD_RECOGNITION_MODE = "card_recognition_mode";
    /**
     * With key "X" the entries are stored as draft_X, content_X and selection_X, so they never
     * collide.
     */
    private static final String PREFIX_DRAFT = "draft_";
    private static final String PREFIX_CONTENT = "content_";
    private static final String PREFIX_SELECTION = "selection_";

    /**
     * Package-visible so other classes can read the same file; MODE_PRIVATE restricts it to this
     * app.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply returns before the disk write, but a later get in the same process already sees
        // the value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // "" is returned both for a missing key and for a saved empty string, so callers cannot
        // tell them apart.
        return prefs(context).getString(key, "");
    }

    public static void saveUserJson(Context context, String json) {
        put(context, KEY_USER_JSON, json);
    }

    public static String readUserJson(Context context) {
        return get(context, KEY_USER_JSON);
    }

    public static void saveUserId(Context context, String userId) {
        put(context, KEY_USER_ID, userId);
    }

    /**
     * The signed-in user's id, "" when nobody is signed in.
     */
    public static String getUserId(Context context) {
        return get(context, KEY_USER_ID);
    }

    /**
     * Returns exactly what getUserId returns.
     */
    public static String getCurrentUserId(Context context) {
        return getUserId(context);
    }

    public static void saveOrganizationId(Context context, String organizationId) {
        put(context, KEY_ORGANIZATION_ID, organizationId);
    }

    public static String getOrganizationId(Context context) {
        return get(context, KEY_ORGANIZATION_ID);
    }

    public static void saveBasicAuth(Context context, String auth) {
        put(context, KEY_BASIC_AUTH, auth);
    }

    public static String getBasicAuth(Context context) {
        return get(context, KEY_BASIC_AUTH);
    }

    public static void saveAccessToken(Context context, String token) {
        put(context, KEY_ACCESS_TOKEN, token);
    }

    public static String getAccessToken(Context context) {
        return get(context, KEY_ACCESS_TOKEN);
    }

    /**
     * The server's "updateAt" of the last full contact list.
     */
    public static void saveUpdateAt(Context context, String updateAt) {
        put(context, KEY_UPDATE_AT, updateAt);
    }

    /**
     * The server's "updateAt" of the last organization tree.
     */
    public static void saveOrganizationVersion(Context context, String version) {
        put(context, KEY_ORGANIZATION_VERSION, version);
    }

    /**
     * The version the cached organization tree belongs to: organizations fetched for another
     * version are not written.
     */
    public static String getDbKey(Context context) {
        return get(context, KEY_ORGANIZATION_VERSION);
    }

    public static void saveGuideUrl(Context context, String url) {
        put(context, KEY_GUIDE_URL, url);
    }

    static String getGuideUrl(Context context) {
        return get(context, KEY_GUIDE_URL);
    }

    public static int getCardRecognitionMode(Context context) {
        // Reads 0 until setCardRecognitionMode has been called.
        return prefs(context).getInt(KEY_CARD_RECOGNITION_MODE, 0);
    }

    public static void setCardRecognitionMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_CARD_RECOGNITION_MODE, mode).apply();
    }

    public static void saveDraft(Context context, String key, String draft) {
        put(context, PREFIX_DRAFT + key, draft);
    }

    /**
     * The draft saved under key, "" when there is none.
     */
    public static String getDraft(Context context, String key) {
        return get(context, PREFIX_DRAFT + key);
    }

    /**
     * One edit removes all three entries of the key, so content and selection go with the draft.
     */
    public static void removeDraft(Context context, String key) {
        prefs(context).edit().remove(PREFIX_DRAFT + key).remove(PREFIX_CONTENT + key)
                .remove(PREFIX_SELECTION + key).apply();
    }

    public static void saveContent(Context context, String key, String content) {
        put(context, PREFIX_CONTENT + key, content);
    }

    /**
     * Keeps a compose screen's chosen receivers: three id lists and two lists of the chosen
     * contacts.
     */
    public static void saveSelection(Context context, String key, List<String> ids1, List<String> ids2,
                                     List<String> ids3, List<ContactsModel> contacts1, List<ContactsModel> contacts2) {
        // Gson writes the map as one JSON object, with a member for each of the five lists.
        Map<String, Object> selection = new HashMap<String, Object>();
        selection.put("ids1", ids1);
        selection.put("ids2", ids2);
        selection.put("ids3", ids3);
        selection.put("contacts1", contacts1);
        selection.put("contacts2", contacts2);
        // Stored under the selection prefix, so removeDraft with the same key clears it.
        put(context, PREFIX_SELECTION + key, new Gson().toJson(selection));
    }

    public static void saveReceivers(Context context, String key, List<String> ids1, List<String> ids2,
                                     List<String> ids3, List<ContactsModel> contacts1, List<ContactsModel> contacts2) {
        // Writes the same entry as saveSelection under the same key.
        saveSelection(context, key, ids1, ids2, ids3, contacts1, contacts2);
    }

    public static void save(Context context, String key, List<String> ids1, List<String> ids2,
                            List<String> ids3, List<ContactsModel> contacts1, List<ContactsModel> contacts2) {
        // Writes the same entry as saveSelection under the same key.
        saveSelection(context, key, ids1, ids2, ids3, contacts1, contacts2);
    }

    /**
     * Forgets the signed-in user.
     */
    static void clearUser(Context context) {
        // The organization id and versions stay; clearCompany removes those. Neither clear method
        // touches the guide URL, the card recognition mode or per-key drafts.
        prefs(context).edit().remove(KEY_USER_JSON).remove(KEY_USER_ID).remove(KEY_BASIC_AUTH)
                .remove(KEY_ACCESS_TOKEN).apply();
    }

    /**
     * Forgets the company data.
     */
    static void clearCompany(Context context) {
        // The user keys stay, so a signed-in user remains after the company data is cleared.
        prefs(context).edit().remove(KEY_ORGANIZATION_ID).remove(KEY_UPDATE_AT)
                .remove(KEY_ORGANIZATION_VERSION).apply();
    }
}
