/*
 * Static helpers for attendance sign-in. They format shift times, test whether a timestamp lies in
 * a check-in or check-out window, and match the connected Wi-Fi or a position against the span's
 * configured Wi-Fi and sites. They also derive a 16-character signing key and fill an EmptyView
 * for error or empty states. Device values come from the default Bluetooth adapter and from
 * WifiManager through App.context.
 */
package com.pelvara.app.oa.attendance.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.ArrangementAdapter;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.MD5;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceSignInUtils {


    /**
     * Builds one line per time-info entry, with a newline after every entry except the one at the
     * last index, and skips entries whose interval_type is empty. Elements 0, 2, 5 and 7 of
     * interval_type give the day labels placed before the first start, first stop, second start
     * and second stop times. Elastic entries print only the first pair, e.g.
     * "<label>09:00-<label>18:00". Times use the default time zone.
     */
    public static String formatSignTimes(AttendanceSpan span) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        StringBuilder sb = new StringBuilder();
        if (span != null && span.getTimeInfo() != null && span.getTimeInfo().size() > 0) {
            for (int i = 0; i < span.getTimeInfo().size(); i++) {
                AttendanceTimeInfo info = span.getTimeInfo().get(i);
                if (info.interval_type == null || info.interval_type.size() <= 0) {
                    continue;
                }
                String firstStart = info.interval_type.get(0);
                // An index missing from interval_type gives an empty string, which is passed to
                // toDayLabel.
                String sencondStart = info.interval_type.size() > 5 ? info.interval_type.get(5) : "";
                String firstStop = info.interval_type.size() > 2 ? info.interval_type.get(2) : "";
                String secondStop = info.interval_type.size() > 7 ? info.interval_type.get(7) : "";

                long firstStartTime = info.start_begin;
                long firstStopTime = info.start_end;
                long secondStartTime = info.stop_begin;
                long secondStopTime = info.stop_end;
                String str = "";
                if(info.isElastic()) {
                    str = String.format("%s-%s", ArrangementAdapter.toDayLabel(firstStart) + sdf
                                    .format(firstStartTime),
                            ArrangementAdapter.toDayLabel(firstStop) + sdf.format(firstStopTime));
                } else {
                    str = String.format("%s-%s %s-%s", ArrangementAdapter.toDayLabel(firstStart)
                                    + sdf.format(firstStartTime), ArrangementAdapter.toDayLabel
                                    (firstStop) + sdf.format(firstStopTime),
                            ArrangementAdapter.toDayLabel(sencondStart) + sdf.format
                                    (secondStartTime), ArrangementAdapter
                                    .toDayLabel(secondStop) + sdf.format(secondStopTime));
                }
                if (span.getTimeInfo().size() == 1 || i == span.getTimeInfo().size() - 1) {
                    sb.append(str);
                } else {
                    sb.append(str).append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取蓝牙名称
     */
    public static String getDeviceBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Falls back to Build.MODEL when there is no Bluetooth adapter or the adapter name is
        // empty.
        String result = bluetoothAdapter == null ? android.os.Build.MODEL : bluetoothAdapter
                .getName();
        if (TextUtils.isEmpty(result)) {
            return android.os.Build.MODEL;
        }
        return result;
    }

    /**
     * 获取wifi的MAC
     */
    public static String getWifiBssid() {
        WifiManager wm = (WifiManager) App.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return wi.getBSSID();
    }

    /**
     * 获取wifi的名称
     */
    public static String getWifiSsid() {
        WifiManager wm = (WifiManager) App.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // Android wraps SSIDs in double quotes, so they are stripped here. An empty SSID gives
        // null.
        return TextUtils.isEmpty(wi.getSSID()) ? null : wi.getSSID().replaceAll("\"", "");
    }


    /**
     * Takes the MD5 of the fixed prefix, the time in decimal and bt, keeps the first 16 characters
     * and upper-cases them. If the digest is empty or 16 characters or fewer, the result is an
     * empty string.
     */
    public static String buildSignKey(String bt, long time) {
        String key = MD5.encode("SIGN_SALT_PLACEHOLDER" + String.valueOf(time) + bt);
        String result = "";
        if (!TextUtils.isEmpty(key) && key.length() > 16) {
            result = key.substring(0, 16);
        }
        return result.toUpperCase();
    }

    /**
     * 是否在下班的时间内
     */
    public static boolean isInStopTime(AttendanceSpan span, long datetime) {
        // True if datetime lies in the stop_begin..stop_end window of any entry. The bounds follow
        // the rules in isBetween.
        if (span != null && span.getTimeInfo() != null && span.getTimeInfo().size() > 0) {
            for (int i = 0; i < span.getTimeInfo().size(); i++) {

                long stopStart = span.getTimeInfo().get(i).stop_begin;
                long stopEnd = span.getTimeInfo().get(i).stop_end;
                if (isBetween(DateUtils.toDate(stopStart), DateUtils.toDate(stopEnd), DateUtils
                        .toDate(datetime))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return [macAddress, name]
     */
    public static String[] findMatchedWifi(AttendanceSpan span) {
        // Compares the connected BSSID with each configured MAC after normalizing both, and
        // returns the stored MAC and name of the first match. Returns null for no span, an empty
        // list, no BSSID or no match.
        if (span == null || span.wifi_list.isEmpty() || null == getWifiBssid()) {
            return null;
        }
        for (int i = 0; i < span.wifi_list.size(); i++) {
            String macAddress = span.wifi_list.get(i).mac_address;
            String name = span.wifi_list.get(i).name;
            if (normalizeMac(getWifiBssid()).equals(normalizeMac(macAddress))) {
                String[] info = new String[2];
                info[0] = macAddress;
                info[1] = name;
                return info;
            }
        }
        return null;
    }


    /**
     * 是否在上班打卡的时间内
     */
    public static boolean isInStartTime(AttendanceSpan span, long datetime) {
        // Same rule as isInStopTime, applied to each entry's start_begin..start_end window.
        if (span != null && span.getTimeInfo() != null && span.getTimeInfo().size() > 0) {
            for (int i = 0; i < span.getTimeInfo().size(); i++) {
                long start = span.getTimeInfo().get(i).start_begin;
                long end = span.getTimeInfo().get(i).start_end;
                if (isBetween(DateUtils.toDate(start), DateUtils.toDate(end), DateUtils.toDate
                        (datetime))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both ends are inclusive. When from is not before end, the window is treated as wrapping: any
     * time at or after from, or at or before end, matches. For example, from 22:00 to 06:00 on the
     * same day matches 23:00 and 05:00 but not 12:00. Equal bounds match every time.
     */
    private static boolean isBetween(Date from, Date end, Date dateToCheck) {
        if (from.before(end)) {
            return !dateToCheck.before(from) && !dateToCheck.after(end);
        } else {
            return !dateToCheck.after(end) || !dateToCheck.before(from);
        }
    }

    /**
     * @return 第一个在允许范围内的考勤地点名称，没有则返回null
     */
    public static String findNearbySite(AttendanceSpan span, double latitude, double longitude) {
        if (span.site_list != null && span.site_list.size() > 0) {

            for (int i = 0; i < span.site_list.size(); i++) {
                double distance = MapUtils.sphericalDistance(latitude, longitude, span.site_list
                        .get(i).latitude, span.site_list.get(i).longitude);
                if (span.site_list.get(i).allow_distance != null && distance <= span.site_list.get(i).allow_distance) {
                    return span.site_list.get(i).name;
                }
            }
        }
        return null;
    }

    /**
     * Pads each colon-separated part to two characters and upper-cases the result, so "a:b:cc"
     * becomes "0A:0B:CC". Null or empty input gives "".
     */
    public static String normalizeMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        String[] string = mac.split(":");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length; i++) {
            if (string[i].length() < 2) {
                string[i] = "0" + string[i];
            }
            sb.append(string[i]);
            if (i < string.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString().toUpperCase();
    }

    public static void showNetworkError(EmptyView emptyView) {
        if (emptyView != null) {
            // Only the top padding changes: 40dp here and 90dp in showEmptyMessage.
            emptyView.setPadding(emptyView.getPaddingLeft(), Utils.dp2px(40f),
                    emptyView.getPaddingRight(), emptyView.getPaddingBottom());
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setMessage(R.string.add_kaoqin_wifi_meg5);
            emptyView.setVisibility(View.VISIBLE);

        }
    }


    public static void showEmptyMessage(EmptyView emptyView, int image, String message) {
        if (emptyView != null) {
            emptyView.setPadding(emptyView.getPaddingLeft(), Utils.dp2px(90f), emptyView
                    .getPaddingRight(), emptyView.getPaddingBottom());
            emptyView.setImage(image);
            emptyView.setMessage(message);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
