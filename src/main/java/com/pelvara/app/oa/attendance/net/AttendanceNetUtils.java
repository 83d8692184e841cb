/*
 * Builds addresses and request data for the attendance server from the current Account singleton.
 * Each URL is the account's attendance host with a path appended by plain string concatenation, so
 * any separator the paths need must already be part of the host value. requestLoginInfo sends the
 * token-only login request. buildPunchParams merges account identity with caller-supplied punch
 * fields into a single JSON string.
 */
package com.pelvara.app.oa.attendance.net;

import android.net.Uri;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.HashMap;
import java.util.Map;

public class AttendanceNetUtils {

    public static String getKaoqinH5Url() {
        return Account.getInstance().getKaoqinHost() + "h5";
    }

    public static String getKaoqinBaseUrl() {
        return Account.getInstance().getKaoqinHost();
    }

    public static String getKaoqinH5Host() {
        // Uri.getHost returns null when the parsed string has no host part, for example when the
        // host value is empty.
        return Uri.parse(getKaoqinH5Url()).getHost();
    }

    public static void requestLoginInfo(AbsCallback callback) {
        // This uses the same endpoint and cache key as the login request in
        // AttendanceAlertUtil.syncAttendance. That class reads the login back from CacheManager
        // under "cachekey_login".
        PelvaraRestClient.get(getKaoqinBaseUrl() + "api/portal/wbg_app")
                .params("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(callback);
    }

    public static String buildKaoqinUrl(String api) {
        return getKaoqinBaseUrl() + api;
    }

    public static String buildPunchParams(Map<String, String> params) {
        // The map holds eleven entries, and a HashMap built with capacity 12 rounds up to 16
        // buckets, so no resize happens.
        Map<String, Object> map = new HashMap<>(12);
        map.put("wbg_access_token", Account.getInstance().getAccessToken());
        map.put("wbg_company_id", Account.getInstance().getOrganizationId());

        // The caller's value is read from the key "timestramp" and written out as punch_timestamp.
        // Any key missing from params puts a null value into the map.
        map.put("punch_timestamp", params.get("timestramp"));
        map.put("longitude", params.get("longitude"));
        map.put("latitude", params.get("latitude"));
        map.put("wifi_name", params.get("wifi_name"));
        map.put("site_name", params.get("site_name"));
        map.put("mac_address", params.get("mac_address"));
        map.put("device_name", params.get("device_name"));
        map.put("device_id", params.get("device_id"));
        map.put("type", "android");

        return Convert.toJson(map);
    }
}
