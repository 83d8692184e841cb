/*
 * Holds the process-wide server URLs and switches them between environments. applyEnv picks an
 * environment code, either a saved choice from shared preferences when override is on or the
 * parsed name, fills the URL fields from fixed sets and may replace some with values the Account
 * holds. applySettings instead fills them from a server-provided AppSetting. The URL builders read
 * these fields and Account at call time, so they follow whichever environment was applied last.
 */
package com.pelvara.lib.account.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

public class NetConstants {

    public static boolean envOverride;
    public static String envName;

    /**
     * Overwritten in place by each apply call and read directly by other code in between.
     */
    public static String baseUrl;
    public static String uploadUrl;
    public static String staticFileUrl;

    public static String apiBaseUrl;
    private static boolean production;

    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * @param url url
     * @return url prefixed with the account's qiniu uri, or the static file url if none is set
     */
    public static String getFileUrl(String url) {
        // The prefix is joined to url with no separator added, so it must end with its own slash,
        // e.g. a prefix ending in files/ plus a.png.
        String qiniuUri = Account.getInstance().getQiniuUri();
        if (!TextUtils.isEmpty(qiniuUri)) {
            return qiniuUri + url;
        }else {
            return staticFileUrl + url;
        }
    }

    /**
     * Download url of a network-disk file, by its id.
     */
    public static String getNetDiskFileUrl(String id) {
        // The SSL base URL is formatted straight before the path, so it needs a trailing slash;
        // the id is inserted as given.
        return String.format("%1$syiqixie/download/document/%2$s", Account.getInstance().getSslHttpUrl(), id);
    }

    public static int getSavedEnv() {
        SharedPreferences sp = App.context.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS);

        // -1 means no environment was ever saved, which applyEnv treats as no override.
        return sp.getInt("Env", -1);
    }

    private static void setTestDevEnv() {
        production = false;
        baseUrl = "http://dev01.app.example/";
        apiBaseUrl = "http://dev01.app.example/";
        staticFileUrl = "http://static.test.app.example/files/";
        uploadUrl = "http://upload.qiniu.com/";
    }

    public static void reapplyEnv() {
        applyEnv(envOverride, envName);
    }

    public static void applyEnv(boolean override, String name) {
        envOverride = override;
        envName = name;

        // The saved value is read only when override is true; otherwise savedEnv stays -1 and the
        // name decides.
        int savedEnv = -1;
        if (override) {
            savedEnv = getSavedEnv();
        }

        int env = 0;
        if (savedEnv >= 0) {
            env = savedEnv;
        } else {
            env = StringUtils.toInt(name);
        }
        // Codes: 0 production, 1 test, 2 dev, 3 leaves every URL and the production flag as they
        // were, anything else falls back to test. Only the dev case skips applyAccountOverrides,
        // so its fixed URLs are never replaced by account values.
        switch (env) {
            case 0:
                setProductionEnv();
                applyAccountOverrides();
                break;
            case 1:
                setTestEnv();
                applyAccountOverrides();
                break;
            case 2:
                setTestDevEnv();
                break;
            case 3:
                // keep the current urls
                break;
            case -1:
            default:
                setTestEnv();
                applyAccountOverrides();
                break;
        }
    }

    private static void setProductionEnv() {
        production = true;
        baseUrl ="https://www.app.example/";
        apiBaseUrl = "https://www.app.example/";

        staticFileUrl = "http://static.app.example/files/";
        uploadUrl = "http://upload.qiniu.com/";
    }

    private static void setTestEnv() {
        production = false;
        baseUrl = "https://test01.app.example/";
        apiBaseUrl = "https://test01.app.example/";
        staticFileUrl = "http://static.test.app.example/files/";
        uploadUrl = "http://up.qiniu.com/";
    }

    /**
     * Replaces baseUrl, staticFileUrl and uploadUrl only where the account holds a non-empty
     * value; apiBaseUrl keeps the fixed environment value.
     */
    private static void applyAccountOverrides() {
        String url = Account.getInstance().getSslHttpUrl();
        String uri = Account.getInstance().getQiniuUri();
        String upMaster = Account.getInstance().getUpMaster();
        if (!TextUtils.isEmpty(url)) {
            baseUrl = url;
        }
        if (!TextUtils.isEmpty(uri)) {
            staticFileUrl = uri;
        }
        if (!TextUtils.isEmpty(upMaster)) {
            uploadUrl = upMaster;
        }

    }

    public static boolean isProduction() {
        return production;
    }

    /**
     * setting must not be null. Empty fields fall back to the test-environment values, and
     * production is set false regardless of the URLs given.
     */
    public static void applySettings(AppSetting setting) {
        production = false;
        baseUrl = TextUtils.isEmpty(setting.sslHttpApi) ? "https://test01.app.example/" : setting.sslHttpApi;
        apiBaseUrl = TextUtils.isEmpty(setting.sslHttpApi) ? "https://test01.app.example/" : setting.sslHttpApi;
        int sdk = Build.VERSION.SDK_INT;
        // API level 16 and above gets the SSL MQTT URI; older levels get the plain one.
        if (sdk >= 16) {
            Account.getInstance().setMqttUri(setting.sslMqttUri);
        } else {
            Account.getInstance().setMqttUri(setting.mqttUri);
        }
        staticFileUrl = TextUtils.isEmpty(setting.qiniuUri) ? "http://static.test.app.example/files/" : setting.qiniuUri;
        uploadUrl = TextUtils.isEmpty(setting.upMaster) ? "http://up.qiniu.com/" : setting.upMaster;
    }

    public static void saveEnv(int env) {
        SharedPreferences sp = App.context.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the value is stored before getSavedEnv next reads it.
        sp.edit().putInt("Env", env).commit();
    }
}
