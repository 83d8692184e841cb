/*
 * Static accessors for per-user settings kept in SecurePref. Each setting is a fixed string key
 * with a setter and a getter, and nothing is cached here, so every call reads or writes the store.
 * Getters that use an ...Or method supply their own default for an absent key; the others rely on
 * SecurePref's default. Two helpers store today's local midnight under a caller-given key to keep
 * a mark that lasts one day.
 */
package com.pelvara.app.oa.work.utils;

import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.Calendar;

/**
 * 偏好设置
 */
public class WorkPreferences {

    public static void setSynchronizeAppSequence(boolean mode){
        SecurePref.getInstance().putUserBoolean("synchronize_app_sequence", mode);
    }

    /**
     * No explicit default is passed, so an unset key returns whatever SecurePref.getUserBoolean
     * gives when the key is absent.
     */
    public static boolean isSynchronizeAppSequence() {
        return SecurePref.getInstance().getUserBoolean("synchronize_app_sequence");
    }


    /**
     * 是否开启草稿箱提示
     */
    public static void setDraftTip(boolean mode){
        SecurePref.getInstance().putUserBoolean("set_draft_tip", mode);
    }

    public static boolean isDraftTip() {
        // Defaults to false, so the draft tip stays off until setDraftTip(true) is called.
        return SecurePref.getInstance().getUserBooleanOr("set_draft_tip", false);
    }

    public static void setAcceptReplyNotificationSwitch(boolean mode){
        SecurePref.getInstance().putUserBoolean("accept_reply_notification_switch", mode);
    }

    public static boolean isAcceptReplyNotificationSwitch() {
        // Defaults to true: reply notifications count as on until switched off.
        return SecurePref.getInstance().getUserBooleanOr("accept_reply_notification_switch", true);
    }

    public static void setAppCenterNew(boolean mode){
        SecurePref.getInstance().putUserBoolean("app_center_new", mode);
    }

    public static boolean isAppCenterNew(){
        return SecurePref.getInstance().getUserBooleanOr("app_center_new", true);
    }

    public static void clearNewAppFlag(String appId){
        // The key is "new_app_" plus the id, e.g. id "42" gives "new_app_42"; a null id becomes
        // "new_app_null" through string concatenation.
        SecurePref.getInstance().putUserBoolean("new_app_" + appId, false);
    }

    public static boolean isNewApp(String appId){
        // An absent key reads as true, so every app id counts as new until clearNewAppFlag is
        // called for it.
        return SecurePref.getInstance().getUserBooleanOr("new_app_" + appId,true);
    }
    /**
     * 今日是否已标记
     */
    public static boolean isTodayMarked(String key) {
        // A mark saved on an earlier day, or cleared to 0, no longer equals today's midnight, so
        // the mark lapses at the next local midnight.
        SecurePref securePref = SecurePref.getInstance();
        // Calendar.getInstance uses the device's default time zone, so a change of zone between
        // setTodayMarked and this call makes the two midnights differ.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() == securePref.getUserLong(key);
    }

    /**
     * 记录今天是否已标记
     */
    public static void setTodayMarked(String key, boolean value) {
        SecurePref securePref = SecurePref.getInstance();
        // Clearing stores 0 rather than removing the key; 0 cannot equal today's midnight, so
        // isTodayMarked returns false.
        if (!value) {
            securePref.putUserLong(key, 0L);
        } else {
            // Same truncation as in isTodayMarked, e.g. 15:42:10.250 becomes 00:00:00.000 of that
            // day, so any check later the same day matches.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            securePref.putUserLong(key, today.getTimeInMillis());
        }
    }

    /**
     * 问卷调查红点是否需要更新
     */
    public static void setQuestionnaireUpdateFlag(boolean questionnaireUpdateFlag) {
        SecurePref.getInstance().putUserBoolean("questionnaire_update_flag", questionnaireUpdateFlag);
    }


    public static boolean isQuestionnaireUpdateFlag() {
        // No explicit default; an unset flag returns SecurePref's absent-key value.
        return SecurePref.getInstance().getUserBoolean("questionnaire_update_flag");
    }

    /**
     * 点赞未读数量
     */
    public static void setLikeUnreadCount(int likeUnreadCount) {
        SecurePref.getInstance().putUserInt("like_unread_count", likeUnreadCount);
        // Logs the saved count at debug level after it is written.
        PelvaraLog.debug("like save like count","count = %d",likeUnreadCount);
    }

    public static int getLikeUnreadCount() {
        // Returns 0 when no count has been stored.
        return SecurePref.getInstance().getUserIntOr("like_unread_count", 0);
    }


    public static  void setLikeTime(long time){
        SecurePref.getInstance().putUserLong("like_time",time);
    }

    public static long getLikeTime(){
       // Returns 0 when no time has been stored.
       return SecurePref.getInstance().getUserLongOr("like_time",0L);
    }

    public static void setMailUnreadCount(int mailUnreadCount) {
        SecurePref.getInstance().putUserInt("mail_unread_count", mailUnreadCount);
    }

    public static int getMailUnreadCount() {
        // Returns 0 when no count has been stored.
        return SecurePref.getInstance().getUserIntOr("mail_unread_count", 0);
    }

    /**
     * 是否打开消息开关，默认开
     */
    public static void setMessageSwitch(boolean switchFlag) {
        SecurePref.getInstance().putUserBoolean("message_switch", switchFlag);
    }

    public static boolean isMessageSwitch() {
        // Defaults to true, matching the "on by default" rule in the setter's doc.
        return SecurePref.getInstance().getUserBooleanOr("message_switch", true);
    }

    public static void setNewActivityFlag(boolean flag) {
        // These two keys are camelCase, unlike the snake_case keys elsewhere; changing any key
        // string leaves values saved under the old key unread.
        SecurePref.getInstance().putUserBoolean("newActivityFlag", flag);
    }

    public static boolean isNewActivityFlag() {
        // Defaults to true until set to false.
        return SecurePref.getInstance().getUserBooleanOr("newActivityFlag", true);
    }

    public static void setNewInviteFlag(boolean flag) {
        SecurePref.getInstance().putUserBoolean("newInviteFlag", flag);
    }

    public static boolean isNewInviteFlag() {
        return SecurePref.getInstance().getUserBooleanOr("newInviteFlag", true);
    }

    public static void  setNoDisturbEndTime(long time) {
        // Start and end are stored as separate raw longs, and nothing here checks their order or
        // range.
        SecurePref.getInstance().putUserLong("no_disturb_end_time", time);
    }

    public static long getNoDisturbEndTime(){
        // Uses getUserLong with no explicit default, so an unset end time returns SecurePref's
        // absent-key value.
        return SecurePref.getInstance().getUserLong("no_disturb_end_time");
    }

    public static void setNoDisturbModelSwitch(boolean switchFlag) {
        SecurePref.getInstance().putUserBoolean("no_disturb_model_switch", switchFlag);
    }

    public static boolean isNoDisturbModelSwitch() {
        // Defaults to false, so do-not-disturb stays off until enabled.
        return SecurePref.getInstance().getUserBooleanOr("no_disturb_model_switch", false);
    }

    public static void  setNoDisturbStartTime(long time) {
        SecurePref.getInstance().putUserLong("no_disturb_start_time", time);
    }

    public static long getNoDisturbStartTime(){
       return SecurePref.getInstance().getUserLong("no_disturb_start_time");
    }

    public static void setOfficeAppSequence(String officeAppSequence) {
        // The sequence string is stored as given; its format is left to the callers.
        SecurePref.getInstance().putUserString("office_app_sequence", officeAppSequence);
    }

    public static String getOfficeAppSequence() {
        return SecurePref.getInstance().getUserString("office_app_sequence");
    }

    public static void setAvatarTip(boolean userAvatar) {
        SecurePref.getInstance().putUserBoolean("set_avatar_tip", userAvatar);
    }

    public static boolean isAvatarTip() {
        // Defaults to true until setAvatarTip(false) is called.
        return SecurePref.getInstance().getUserBooleanOr("set_avatar_tip", true);
    }

    public static void setNotificationTip(boolean userNotification) {
        SecurePref.getInstance().putUserBoolean("set_notification_tip", userNotification);
    }


    public static boolean isNotificationTip() {
        // Defaults to true until setNotificationTip(false) is called.
        return SecurePref.getInstance().getUserBooleanOr("set_notification_tip", true);
    }

    public static void setShakeSwitch(boolean switchFlag) {
        SecurePref.getInstance().putUserBoolean("shake_switch", switchFlag);
    }

    public static boolean isShakeSwitch() {
        // Defaults to true, as do the detail and voice switches below.
        return SecurePref.getInstance().getUserBooleanOr("shake_switch", true);
    }

    /**
     * 是否显示消息详情
     */
    public static void setShowNotificationDetailSwitch(boolean switchFlag) {
        SecurePref.getInstance().putUserBoolean("show_notification_detail_switch", switchFlag);
    }

    public static boolean isShowNotificationDetailSwitch() {
        return SecurePref.getInstance().getUserBooleanOr("show_notification_detail_switch", true);
    }


    public static void setVoiceSwitch(boolean switchFlag) {
        SecurePref.getInstance().putUserBoolean("voice_switch", switchFlag);
    }
    public static boolean isVoiceSwitch() {
        return SecurePref.getInstance().getUserBooleanOr("voice_switch", true);
    }

    public static void setWorkBrenchLogo(String workBrenchLogo) {
        // "work_brench_logo" is the stored key as spelled; renaming it would lose logos already
        // saved.
        SecurePref.getInstance().putUserString("work_brench_logo", workBrenchLogo);
    }

    public static String getWorkBrenchLogo() {
        return SecurePref.getInstance().getUserString("work_brench_logo");
    }
}
