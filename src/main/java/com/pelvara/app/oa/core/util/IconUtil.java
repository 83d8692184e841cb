/*
 * Maps a menu icon name to a drawable resource id through a single string switch. Each base name,
 * such as "search", has a "_white" partner that selects the matching white drawable. Any other
 * name yields -1, so callers must check for it before using the result as a resource.
 */
package com.pelvara.app.oa.core.util;

import android.support.annotation.DrawableRes;

import com.pelvara.app.oa.R;

/**
 * 代表 ICON查询工具类。
 */
public class IconUtil {
    /**
     * The annotation marks the result as a drawable id for lint checks. Callers still have to
     * handle the -1 returned for names that match no case.
     */
    @DrawableRes
    public static int getIconResId(String name) {
        // The sentinel survives whenever no case matches, because the switch has no default
        // branch.
        int resId = -1;

        // Matching is exact and case-sensitive, so "Search" or "search " returns -1. A null name
        // throws NullPointerException, because a string switch calls hashCode on its argument.
        switch (name) {
            // Example: "app" gives R.drawable.ic_menu_app and "app_white" gives
            // R.drawable.ic_menu_app_white. Every case below ends in break, so none falls through
            // into the next pairing.
            case "app":
                resId = R.drawable.ic_menu_app;
                break;
            case "app_white":
                resId = R.drawable.ic_menu_app_white;
                break;
            case "add":
                resId = R.drawable.ic_menu_add;
                break;
            case "add_white":
                resId = R.drawable.ic_menu_add_white;
                break;
            case "search":
                resId = R.drawable.ic_menu_search;
                break;
            case "search_white":
                resId = R.drawable.ic_menu_search_white;
                break;
            case "conference":
                resId = R.drawable.ic_menu_conference;
                break;
            case "conference_white":
                resId = R.drawable.ic_menu_conference_white;
                break;
            case "clock":
                resId = R.drawable.ic_menu_clock;
                break;
            case "clock_white":
                resId = R.drawable.ic_menu_clock_white;
                break;
            case "time":
                resId = R.drawable.ic_menu_time;
                break;
            case "time_white":
                resId = R.drawable.ic_menu_time_white;
                break;
            case "bell":
                resId = R.drawable.ic_menu_bell;
                break;
            case "bell_white":
                resId = R.drawable.ic_menu_bell_white;
                break;
            case "trash":
                resId = R.drawable.ic_menu_trash;
                break;
            case "trash_white":
                resId = R.drawable.ic_menu_trash_white;
                break;
            case "approve":
                resId = R.drawable.ic_menu_approve;
                break;
            case "approve_white":
                resId = R.drawable.ic_menu_approve_white;
                break;
            case "exit":
                resId = R.drawable.ic_menu_exit;
                break;
            case "exit_white":
                resId = R.drawable.ic_menu_exit_white;
                break;
            case "setting":
                resId = R.drawable.ic_menu_setting;
                break;
            case "setting_white":
                resId = R.drawable.ic_menu_setting_white;
                break;
            case "filter":
                resId = R.drawable.ic_menu_filter;
                break;
            case "filter_white":
                resId = R.drawable.ic_menu_filter_white;
                break;
            case "action":
                resId = R.drawable.ic_menu_action;
                break;
            case "action_white":
                resId = R.drawable.ic_menu_action_white;
                break;
            case "check":
                resId = R.drawable.ic_menu_check;
                break;
            case "check_white":
                resId = R.drawable.ic_menu_check_white;
                break;
            // Whole-string matching keeps "user" separate from the "userAdd" keys further down.
            case "user":
                resId = R.drawable.ic_menu_user;
                break;
            case "user_white":
                resId = R.drawable.ic_menu_user_white;
                break;
            case "phonecall":
                resId = R.drawable.ic_menu_phonecall;
                break;
            case "phonecall_white":
                resId = R.drawable.ic_menu_phonecall_white;
                break;
            case "more":
                resId = R.drawable.ic_menu_more;
                break;
            case "more_white":
                resId = R.drawable.ic_menu_more_white;
                break;
            case "scan":
                resId = R.drawable.ic_menu_scan;
                break;
            case "scan_white":
                resId = R.drawable.ic_menu_scan_white;
                break;
            case "camera":
                resId = R.drawable.ic_menu_camera;
                break;
            case "camera_white":
                resId = R.drawable.ic_menu_camera_white;
                break;
            case "edit":
                resId = R.drawable.ic_menu_edit;
                break;
            case "edit_white":
                resId = R.drawable.ic_menu_edit_white;
                break;
            case "microphone":
                resId = R.drawable.ic_menu_microphone;
                break;
            case "microphone_white":
                resId = R.drawable.ic_menu_microphone_white;
                break;
            case "calendar":
                resId = R.drawable.ic_menu_calendar;
                break;
            case "calendar_white":
                resId = R.drawable.ic_menu_calendar_white;
                break;
            // This is the only camelCase key. "userAdd" maps to ic_menu_user_add, so the key
            // differs from the drawable suffix here, and "user_add" returns -1.
            case "userAdd":
                resId = R.drawable.ic_menu_user_add;
                break;
            case "userAdd_white":
                resId = R.drawable.ic_menu_user_add_white;
                break;
        }
        // Nothing is cached, so each call runs the string switch again.
        return resId;
    }
}
