/*
 * Answers whether a product feature is turned off, using a static list of disabled feature codes
 * taken from AppSetting. init must run first and replaces the list on every call; until then, or
 * after init(null), every query reports the feature as enabled. Each public query passes its fixed
 * string code to a single linear lookup over the stored array.
 */
package com.pelvara.app.oa.account.model;

import android.text.TextUtils;

/**
 * 动态设置模块是否启用，保存禁用模块列表
 */

public class ProductVersionConfig {

    /**
     * Codes are compared as exact strings, so "07" or " 7" in the disabled list would not match
     * "7".
     */
    private static final String FEATURE_IM = "1";
    private static final String FEATURE_SHARE = "2";
    private static final String FEATURE_CONTACT_BOOK = "3";
    private static final String FEATURE_OUTDOOR = "4";
    private static final String FEATURE_REPORT = "5";
    private static final String FEATURE_TASK = "6";
    private static final String FEATURE_CRM = "7";
    private static final String FEATURE_SCHEDULE = "8";
    private static final String FEATURE_APPROVAL = "9";
    private static final String FEATURE_ANNOUNCE = "10";
    private static final String FEATURE_NETDISK = "11";
    private static final String FEATURE_EMAIL = "12";
    private static final String FEATURE_VOTE = "13";
    private static final String FEATURE_ATTENDANCE = "14";
    private static final String FEATURE_HRM = "15";
    private static final String FEATURE_PROJECT = "16";
    private static final String FEATURE_DIDI = "17";
    private static final String FEATURE_AGORA = "18";
    private static final String FEATURE_MEETING = "19";

    /**
     * Shared by all callers and written only by init; it holds the AppSetting's own array
     * reference rather than a copy, so later changes to that array show up in queries.
     */
    private static String[] disableFeatures;


    public static void init(AppSetting appSetting) {
        if (appSetting == null) {
            disableFeatures = null;
        } else {
            disableFeatures = appSetting.disabledFeatures;
        }
    }

    private static boolean isDisable(String feature) {
        boolean isDisable = false;
        // A null or empty list means nothing is disabled. Example: with {"7","12"}, isCrmDisable
        // and isEmailDisable return true while isImDisable returns false.
        if (disableFeatures != null && disableFeatures.length != 0) {
            for (String disableFeature : disableFeatures) {
                // TextUtils.equals accepts null entries in the array, and those never match a
                // code.
                if (TextUtils.equals(disableFeature, feature)) {
                    isDisable = true;
                    break;
                }
            }
        }

        return isDisable;
    }

    public static boolean isImDisable() {
        return isDisable(FEATURE_IM);
    }

    public static boolean isShareDisable() {
        return isDisable(FEATURE_SHARE);
    }

    public static boolean isContactBookDisable() {
        return isDisable(FEATURE_CONTACT_BOOK);
    }

    public static boolean isOutdoorDisable() {
        return isDisable(FEATURE_OUTDOOR);
    }

    public static boolean isReportDisable() {
        return isDisable(FEATURE_REPORT);
    }

    public static boolean isTaskDisable() {
        return isDisable(FEATURE_TASK);
    }

    public static boolean isCrmDisable() {
        return isDisable(FEATURE_CRM);
    }

    public static boolean isScheduleDisable() {
        return isDisable(FEATURE_SCHEDULE);
    }

    public static boolean isApprovalDisable() {
        return isDisable(FEATURE_APPROVAL);
    }

    public static boolean isAnnounceDisable() {
        return isDisable(FEATURE_ANNOUNCE);
    }

    public static boolean isNetdiskDisable() {
        return isDisable(FEATURE_NETDISK);
    }

    public static boolean isEmailDisable() {
        return isDisable(FEATURE_EMAIL);
    }

    public static boolean isVoteDisable() {
        return isDisable(FEATURE_VOTE);
    }

    public static boolean isAttendanceDisable() {
        return isDisable(FEATURE_ATTENDANCE);
    }

    public static boolean isHrmDisable() {
        return isDisable(FEATURE_HRM);
    }

    public static boolean isProjectDisable() {
        return isDisable(FEATURE_PROJECT);
    }

    public static boolean isDidiDisable() {
        return isDisable(FEATURE_DIDI);
    }

    public static boolean isAgoraDisable() {
        return isDisable(FEATURE_AGORA);
    }

    public static boolean isMeetingAssistanceDisable() {
        return isDisable(FEATURE_MEETING);
    }
}
