/*
 * Keeps a process-wide list of disabled feature codes, set through init from an AppSetting, and
 * answers per-feature queries against it. Each public isXxxDisable method passes its own
 * numeric-string code to isDisable, which scans the list for an exact match. Until init runs, or
 * when it is given null, every query returns false, so all features count as enabled.
 */
package com.pelvara.lib.account.model;

import android.text.TextUtils;

public class ProductVersionConfig {

    /**
     * Shared static state read by every query; it holds the setting's own array reference, not a
     * copy.
     */
    private static String[] disableFeatures;

    /**
     * Calling again replaces the previous list; passing null clears it and re-enables every
     * feature.
     */
    public static void init(AppSetting setting) {
        if (setting == null) {
            disableFeatures = null;
        } else {
            disableFeatures = setting.disabledFeatures;
        }
    }

    /**
     * Codes are compared as whole strings, so "1" matches only the IM code and never "10" or "11".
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
     * Returns true only when some entry equals the code exactly; TextUtils.equals tolerates null
     * entries. Example: with a disabled list of {"7", "11"}, the CRM code "7" gives true while the
     * IM code "1" gives false. A null or empty list short-circuits to false.
     */
    private static boolean isDisable(String feature) {
        if (disableFeatures != null && disableFeatures.length != 0) {
            for (String disableFeature : disableFeatures) {
                if (TextUtils.equals(disableFeature, feature)) {
                    return true;
                }
            }
        }
        return false;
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

    /**
     * Uses code "19" and behaves like the other queries despite its one-line form.
     */
    public static boolean isMeetingAssistanceDisable() { return isDisable(FEATURE_MEETING); }
    public static boolean isProjectDisable() {
        return isDisable(FEATURE_PROJECT);
    }

    public static boolean isDidiDisable() {
        return isDisable(FEATURE_DIDI);
    }

    public static boolean isAgoraDisable() {
        return isDisable(FEATURE_AGORA);
    }

}
