/*
 * Static helpers that keep small chat settings in several preference files: group notices as JSON
 * and their read flags, per-user chat drafts, project ids per group, emoji first-use flags, and
 * voice tips in per-user secure storage. Each preference write here uses apply, so the in-memory
 * value changes at once and the disk write is queued.
 */
package com.pelvara.app.oa.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;

public class ChatPreferences {

    private static volatile SharedPreferences sharedPreferences;

    /**
     * Keyed by the notice's target id as text, so a later notice for the same target overwrites
     * the earlier one.
     */
    public static void saveNotice(GroupNotice groupNotice) {
        SharedPreferences.Editor editor = App.context.getSharedPreferences("group_notice_content", Context.MODE_PRIVATE).edit();
        editor.putString(groupNotice.getTargetId() + "", Convert.toJson(groupNotice));
        editor.apply();
    }

    /**
     * The key joins the current user id, the chat id and a suffix, so each user keeps a separate
     * draft per chat. When no draft is stored, an empty string is returned.
     */
    public static String getChatEdit(String chat) {
        return getPreferences().getString(Account.getInstance().getUserId() + chat + "_chat_edit", "");
    }

    public static boolean isNoticeReaded(String targetId) {
        return App.context.getSharedPreferences("group_notice_readed", Context.MODE_PRIVATE).getBoolean(targetId, false);
    }

    /**
     * Returns null when nothing is stored for the target or the stored text is empty.
     */
    public static GroupNotice getNotice(String targetId) {
        SharedPreferences prefs = App.context.getSharedPreferences("group_notice_content", Context.MODE_PRIVATE);
        String noticeStr = prefs.getString(targetId, "");
        if ("".equals(noticeStr)) return null;
        return Convert.fromJson(noticeStr, GroupNotice.class);
    }

    /**
     * Created on first use and reused afterwards; unlike the other files, it is opened in
     * multi-process mode.
     */
    private static SharedPreferences getPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = App.context.getSharedPreferences("chat_preferences", Context.MODE_MULTI_PROCESS);
        }
        return sharedPreferences;
    }

    /**
     * Returns 0 when no project is recorded for the group.
     */
    public static long getProjectGroupId(String dyId) {
        return App.context.getSharedPreferences("project_group_id", Context.MODE_PRIVATE).getLong(dyId, 0L);
    }

    private static String loadVoiceTip() {
        return SecurePref.getInstance().getUserString("set_voice_tip");
    }

    /**
     * Splits the stored text on '*' and drops empty pieces, e.g. "a*b*" gives [a, b]; nothing
     * stored gives an empty list.
     */
    public static List<String> getVoiceTips() {
        String tips = loadVoiceTip();
        if (!TextUtils.isEmpty(tips)) {
            // tips are stored as one string separated by '*'
            String[] tipArray = tips.split("\\*");
            List<String> aList = new ArrayList<>();
            for (String t : tipArray) {
                if (!TextUtils.isEmpty(t)) aList.add(t);
            }
            return aList;
        }
        return new ArrayList<>();
    }

    public static void setChatEdit(String chat, String message) {
        ChatPreferences.getPreferences().edit().putString(Account.getInstance().getUserId() + chat + "_chat_edit", message).apply();
    }

    public static void setEmotionFirstUse(int type, boolean firstUse) {
        SharedPreferences.Editor editor = App.context.getSharedPreferences("action_emotion_first_use", Context.MODE_PRIVATE).edit();
        editor.putBoolean(type + "", firstUse);
        editor.apply();
    }

    public static void setNoticeReaded(String targetId, boolean isReaded) {
        SharedPreferences.Editor editor = App.context.getSharedPreferences("group_notice_readed", Context.MODE_PRIVATE).edit();
        editor.putBoolean(targetId, isReaded);
        editor.apply();
    }

    public static void setProjectGroupId(String dyId, long projectId) {
        SharedPreferences.Editor editor = App.context.getSharedPreferences("project_group_id", Context.MODE_PRIVATE).edit();
        editor.putLong(dyId, projectId);
        editor.apply();
    }

    private static void saveVoiceTip(String tip) {
        SecurePref.getInstance().putUserString("set_voice_tip", tip);
    }

    /**
     * Writes each tip followed by '*', e.g. [a, b] becomes "a*b*", which matches the split in
     * getVoiceTips. An empty list stores an empty string.
     */
    public static void setVoiceTips(List<String> tips) {
        StringBuilder tipString = new StringBuilder();
        for (String tip : tips) {
            tipString.append(tip).append("*");
        }
        saveVoiceTip(tipString.toString());
    }
}
