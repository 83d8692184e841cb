/*
 * Represents one event in a meeting's log: a type code, the time it happened and the user. A
 * display label constant exists for each type. compareTo orders entries by ascending createAt, so
 * sorting a list puts the earliest event first.
 */
package com.pelvara.app.oa.agora.model;

public class LogModel implements Comparable<LogModel> {

    public static final String INFO_CREATE = "发起会议";
    public static final String INFO_FINISH = "结束会议";
    public static final String INFO_JOIN = "加入会议";
    public static final String INFO_REFUSE = "拒接会议";
    public static final String INFO_LEAVE = "离开会议";

    public static final int TYPE_CREATE = 0;// 创建会议
    public static final int TYPE_JOIN = 1;// 加入会议
    public static final int TYPE_REFUSE = 2;// 拒绝会议
    public static final int TYPE_LEAVE = 3;// 离开会议
    public static final int TYPE_FINISH = 4;// 结束会议
    public int logType;

    public Long createAt;
    public String userId;

    public LogModel(Long createAt, String userId, int type) {
        this.createAt = createAt;
        this.userId = userId;
        logType = type;
    }

    /**
     * Leaves logType at 0, the same value as TYPE_CREATE, so such entries read as creations.
     */
    public LogModel(Long createTime, String userId) {
        this.createAt = createTime;
        this.userId = userId;
    }

    @Override
    public int compareTo(LogModel o) {
        // Both createAt values must be non-null, because the comparison unboxes them.
        return Long.compare(this.createAt, o.createAt);
    }
}
