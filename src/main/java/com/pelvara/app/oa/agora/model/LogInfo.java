/*
 * Keeps the event log of one meeting channel as LogModel entries and turns each entry into a
 * display sentence in Chinese. The add overloads append entries and, unless showLog is false, show
 * the sentence as a toast through App.showToast; read marks every stored entry as read. getLog
 * picks the sentence by log type and fills in names, using the signed-in account and the channel
 * creator id from ChannelManager to decide whether the viewer is called "you" and whether the
 * actor is called "you" or "host".
 */
package com.pelvara.app.oa.agora.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class LogInfo {

    /**
     * Log type codes stored in LogModel.logType; 10 is not assigned, and TYPE_REFRESH and
     * TYPE_CREATE-like gaps fall to the empty string at the end of getLog.
     */
    public static final int TYPE_CREATE = 0;  //创建会议
    public static final int TYPE_JOIN = 1;  // 加入会议
    public static final int TYPE_REFUSE = 2;  // 拒接会议
    public static final int TYPE_LEAVE = 3;  // 退出会议
    public static final int TYPE_FINISH = 4;  // 结束会议
    public static final int TYPE_KIK_OUT = 5;  // 移出会议
    public static final int TYPE_TIME_OUT = 6;  // 超时未接听
    public static final int TYPE_GUEST_TO_AUDIENCE = 7;  // 嘉宾切换为观众
    public static final int TYPE_AUDIENCE_TO_GUEST = 8;  // 听众切换为嘉宾
    public static final int TYPE_INVITE = 9;  // 邀请加入会议
    public static final int TYPE_REFUSE_HAND = 11; //拒绝上麦
    public static final int TYPE_ARREARS = 12; //欠费踢出
    public static final int TYPE_OWNER_OFFLINE = 13; //主持人掉线
    public static final int TYPE_REFRESH = 14; //刷新


    /**
     * Null until the single-user add first creates it.
     */
    public List<LogModel> logs;
    public String channelId;
    public String tenantId;

    public void add(long userId, int logType, long createAt) {
        add(userId, logType, createAt, true);
    }

    /**
     * Unlike the list overload, this one creates logs when it is null before adding.
     */
    public void add(long userId, int logType, long createAt, boolean showLog) {
        // The toast text comes from getLog(LogModel), so the name becomes "you" when userId
        // matches the signed-in account.
        LogModel logModel = new LogModel(userId, logType, createAt);
        if (logs == null) {
            logs = new ArrayList<>();
        }
        logs.add(logModel);
        if (showLog) {
            App.showToast(getLog(logModel));
        }
    }

    public void add(List<Long> userIds, int logType, long createAt) {
        add(userIds, logType, createAt, true);
    }

    public void add(List<Long> userIds, int logType, long createAt, boolean showLog) {
        // Null or empty ids add nothing and show no toast.
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        if (logs == null) {
            return;
        }

        List<String> userNames = new ArrayList<>();
        for (long userId : userIds) {
            logs.add(new LogModel(userId, logType, createAt));
            userNames.add(Contact.fromId(userId).getFullName());
        }

        // Names are joined with the enumeration comma, leaving one at the end; since userIds is
        // non-empty the string has at least one character, so the substring below never gets a
        // negative end. Example: names A and B build "A、B、", trimmed to "A、B".
        String members = "";
        for (String name : userNames) {
            members += name + "、";
        }


        if (showLog) {
            // Passes 0 as userId together with the joined names, so getLog skips its own name
            // lookup and uses userId only in the kick-out self check.
            App.showToast(getLog(logType, 0L, members.substring(0, members.length() - 1)));
        }
    }

    /**
     * Does nothing while logs is null.
     */
    public void read() {
        if (logs == null) {
            return;
        }
        for (LogModel logModel : logs) {
            logModel.isRead = true;
        }
    }

    public static String getLog(LogModel model) {
        return getLog(model.logType, model.userId, null);
    }

    private static String getLog(int logType, long userId, String fullNames) {
        // me is the signed-in user's id parsed to a long; it decides the "you" substitution for
        // the subject and, compared with the channel creator id, whether the operator reads "you"
        // or "host".
        long me = StringUtils.toLong(Account.getInstance().getUserId());
        // Names are looked up only when none were passed: null or empty fullNames means a
        // single-user entry.
        boolean isNeedFullName = TextUtils.isEmpty(fullNames);
        String operator = "你";
        if (isNeedFullName) {
            if (userId == me) {
                fullNames = "你";
            } else {
                fullNames = Contact.fromId(userId).getFullName();
            }
        }

        // 非主持人看到的操作人为"主持人"
        if (me != ChannelManager.getInstance().getCreatorId()) {
            operator = "主持人";
        }

        if (logType == TYPE_CREATE) {
            return operator + "发起会议";
        }
        if (logType == TYPE_JOIN) {
            return fullNames + "加入会议";
        }
        if (logType == TYPE_REFUSE) {
            return fullNames + "拒绝加入会议";
        }
        if (logType == TYPE_LEAVE) {
            return fullNames + "退出会议";
        }

        if (logType == TYPE_FINISH) {
            return operator + "已挂断，当前会议结束";
        }

        if (logType == TYPE_OWNER_OFFLINE) {
            return "主持人" + fullNames + "已离线";
        }

        if (logType == TYPE_KIK_OUT) {
            // A kicked-out viewer gets a fixed second-person sentence instead of the operator
            // form.
            if ((userId == me)) {
                return "你已被主持人移出会议";
            } else {
                return operator + "将" + fullNames + "移出会议";
            }
        }
        if (logType == TYPE_TIME_OUT) {
            return fullNames + "未接通";
        }
        if (logType == TYPE_GUEST_TO_AUDIENCE) {
            return operator + "将" + fullNames + "切换为观众";
        }
        if (logType == TYPE_AUDIENCE_TO_GUEST) {
            return operator + "将" + fullNames + "切换为嘉宾";
        }
        // The arrears sentence is fixed and ignores both names and operator.
        if (logType == TYPE_ARREARS) {
            return "您已欠费，自动退出会议";
        }
        if (logType == TYPE_INVITE) {
            return operator + "邀请" + fullNames + "加入会议";
        }
        if (logType == TYPE_REFUSE_HAND) {
            return operator + "拒绝了" + fullNames + "的举手请求";
        }
        // Any unmatched type, including TYPE_REFRESH, yields an empty string.
        return "";
    }

    public static String getLogWithTime(LogModel model) {
        // Prefixes the entry's formatted creation time and one space.
        return DateUtils.formatTime(model.createAt) + " " + getLog(model);
    }

    /**
     * One log entry; isRead starts false and is set only by read. compareTo orders by createAt
     * ascending, so sorting puts the oldest entry first.
     */
    public static class LogModel implements Comparable<LogModel> {

        public long userId;
        public int logType;     // 0 创建, 1 加入, 2 拒接, 3 退出, 4 挂断, 5 移出, 6 超时, 7 嘉宾转为观众, 8 听众转为嘉宾
        public long createAt;
        public boolean isRead;  //是否读过

        public LogModel(long userId, int logType, long createAt) {
            this.createAt = createAt;
            this.userId = userId;
            this.logType = logType;
            this.isRead = false;
        }

        @Override
        public int compareTo(@NonNull LogModel another) {
            return Long.valueOf(createAt).compareTo(another.createAt);
        }

    }
}
