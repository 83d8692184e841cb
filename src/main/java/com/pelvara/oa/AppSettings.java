package com.pelvara.oa;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * App-wide settings: first launch, badges, the signed-in account's switches (push, email,
 * security), the MQTT server address and the help config. The user id and the drafts live in
 * DraftStore; these methods read and write the same entries.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_SERVER_ADDRESS = "server_address";
    private static final String KEY_MQTT_TOPIC = "mqtt_topic";
    private static final String KEY_MQTT_CLIENT_ID = "mqtt_client_id";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_EMAIL_ENABLED = "email_enabled";
    private static final String KEY_SECURITY_ENABLED = "security_enabled";
    private static final String KEY_HELP_CONFIG = "help_config";
    private static final String KEY_HELP_BADGE = "help_badge";
    private static final String KEY_INVITE_BADGE = "invite_badge";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunchDone(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
    }

    public static String getUserId(Context context) {
        return DraftStore.getUserId(context);
    }

    /**
     * The account name the user signs in with.
     */
    public static String getLoginId(Context context) {
        return prefs(context).getString(KEY_LOGIN_ID, "");
    }

    /**
     * The MQTT server address, "" until the login has given one.
     */
    public static String getServerAddress(Context context) {
        return prefs(context).getString(KEY_SERVER_ADDRESS, "");
    }

    /**
     * The topic chat messages are published to; "" when the login gave none ("messages/add" is
     * used then).
     */
    public static String getMqttTopic(Context context) {
        return prefs(context).getString(KEY_MQTT_TOPIC, "");
    }

    /** The MQTT client id of this installation, made once. */
    public static String getMqttClientId(Context context) {
        String id = prefs(context).getString(KEY_MQTT_CLIENT_ID, "");
        if (id.length() == 0) {
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_MQTT_CLIENT_ID, id).apply();
        }
        return id;
    }

    /**
     * Keeps the server settings of a login or profile answer (LoginApi, RunasApi,
     * GetProFileInfoAPIResponse): the MQTT address and topic. A null setting changes nothing.
     */
    public static void saveAppSetting(Context context, com.pelvara.oa.model.AppSetting setting) {
        if (setting == null) {
            return;
        }
        prefs(context).edit().putString(KEY_SERVER_ADDRESS, setting.mqttUri == null ? "" : setting.mqttUri)
                .putString(KEY_MQTT_TOPIC, setting.mqttTopic == null ? "" : setting.mqttTopic).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }

    public static boolean isEmailEnabled(Context context) {
        return prefs(context).getBoolean(KEY_EMAIL_ENABLED, false);
    }

    public static boolean isSecurityEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SECURITY_ENABLED, false);
    }

    public static String getHelpConfig(Context context) {
        return prefs(context).getString(KEY_HELP_CONFIG, "");
    }

    public static boolean shouldShowHelpBadge(Context context) {
        return prefs(context).getBoolean(KEY_HELP_BADGE, true);
    }

    public static void clearHelpBadge(Context context) {
        prefs(context).edit().putBoolean(KEY_HELP_BADGE, false).apply();
    }

    public static boolean shouldShowInviteBadge(Context context) {
        return prefs(context).getBoolean(KEY_INVITE_BADGE, true);
    }

    public static void clearInviteBadge(Context context) {
        prefs(context).edit().putBoolean(KEY_INVITE_BADGE, false).apply();
    }

    public static String getMailGuideUrl(Context context) {
        return DraftStore.getGuideUrl(context);
    }

    public static void saveDraft(Context context, String key, String draft) {
        DraftStore.saveDraft(context, key, draft);
    }

    public static String getDraft(Context context, String key) {
        return DraftStore.getDraft(context, key);
    }

    public static void clearDraft(Context context, String key) {
        DraftStore.removeDraft(context, key);
    }

    public static void saveReceivers(Context context, String key, List<String> ids1, List<String> ids2,
                                     List<String> ids3, List<ContactsModel> contacts1, List<ContactsModel> contacts2) {
        DraftStore.saveSelection(context, key, ids1, ids2, ids3, contacts1, contacts2);
    }

    public static void saveCachedReceivers(Context context, String key, List<String> ids1, List<String> ids2,
                                           List<String> ids3, List<ContactsModel> contacts1, List<ContactsModel> contacts2) {
        DraftStore.saveSelection(context, key, ids1, ids2, ids3, contacts1, contacts2);
    }

    /**
     * Signs the user out locally: the stored user and the account's switches are forgotten.
     */
    public static void clearLoginInfo(Context context) {
        DraftStore.clearUser(context);
        prefs(context).edit().remove(KEY_LOGIN_ID).remove(KEY_SERVER_ADDRESS).remove(KEY_MQTT_TOPIC).remove(KEY_PUSH_ENABLED)
                .remove(KEY_EMAIL_ENABLED).remove(KEY_SECURITY_ENABLED).apply();
    }

    public static void clearCompanyInfo(Context context) {
        DraftStore.clearCompany(context);
        prefs(context).edit().remove(KEY_HELP_CONFIG).apply();
    }
}
