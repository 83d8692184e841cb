package com.pelvara.app.oa.outdoor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;

/**
 * 外勤的本地设置, 按企业和用户分开保存: 外勤配置, 轨迹开关状态, 选用的地图(1 百度, 2 高德, 4 腾讯)
 */
public class ODPreferences {

    private static final String OUTDOOR_CONFIG = "outdoor_config";
    private static final String OUTDOOR_CONFIG_EXTRA = "outdoor_config_extra";
    private static final String MAP_FIELD_CONTROL = "map_field_control";
    private static final String MAP_FIELD_OTHER_DEVICE = "map_field_other_device";
    private static final String MAP_FIELD_LAST_TIME = "map_field_last_time";
    private static final String MAP_FIELD_CONFIG_TIME = "map_field_config_time";
    private static final String MAP_SERVICE_VENDOR = "map_service_vendor";

    private static SharedPreferences preferences() {
        Account account = Account.getInstance();
        return App.context.getSharedPreferences("od_preferences_" + account.getOrganizationId() + "_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    public static OutdoorConfig getOutdoorConfig() {
        return Convert.fromJson(preferences().getString(OUTDOOR_CONFIG, null), OutdoorConfig.class);
    }

    public static void setOutdoorConfig(OutdoorConfig config) {
        preferences().edit().putString(OUTDOOR_CONFIG, Convert.toJson(config)).apply();
    }

    public static OutdoorConfigExtra getOutdoorConfigExtra() {
        return Convert.fromJson(preferences().getString(OUTDOOR_CONFIG_EXTRA, null), OutdoorConfigExtra.class);
    }

    public static void setOutdoorConfigExtra(OutdoorConfigExtra extra) {
        preferences().edit().putString(OUTDOOR_CONFIG_EXTRA, Convert.toJson(extra)).apply();
    }

    /**
     * 本机是否正在记录外勤轨迹
     */
    public static boolean isMapFieldControl() {
        return preferences().getBoolean(MAP_FIELD_CONTROL, false);
    }

    public static void setMapFieldControl(boolean control) {
        preferences().edit().putBoolean(MAP_FIELD_CONTROL, control).apply();
    }

    /**
     * 轨迹是否从另一台设备转到本机, 转过来后的第一个点要标明
     */
    public static boolean isMapFieldOtherDevice() {
        return preferences().getBoolean(MAP_FIELD_OTHER_DEVICE, false);
    }

    public static void setMapFieldOtherDevice(boolean otherDevice) {
        preferences().edit().putBoolean(MAP_FIELD_OTHER_DEVICE, otherDevice).apply();
    }

    /**
     * 上一个轨迹点的定位时间(毫秒)
     */
    public static long getMapFieldLastTime() {
        return preferences().getLong(MAP_FIELD_LAST_TIME, 0);
    }

    public static void setMapFieldLastTime(long time) {
        preferences().edit().putLong(MAP_FIELD_LAST_TIME, time).apply();
    }

    /**
     * 轨迹点的定位间隔(毫秒), 0 为未设置
     */
    public static long getMapFieldConfigTime() {
        return preferences().getLong(MAP_FIELD_CONFIG_TIME, 0);
    }

    /**
     * 用户选用的地图, 默认百度(1)
     */
    public static int getMapServiceVendor() {
        return preferences().getInt(MAP_SERVICE_VENDOR, 1);
    }

    public static void setMapServiceVendor(int vendor) {
        preferences().edit().putInt(MAP_SERVICE_VENDOR, vendor).apply();
    }
}
