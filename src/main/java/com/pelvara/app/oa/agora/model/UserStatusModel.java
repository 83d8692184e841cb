package com.pelvara.app.oa.agora.model;

/**
 * A principal's state in a channel. Codes 1 to 7 match the type codes of CallingRecordModel.
 */
public class UserStatusModel {

    public static final int USER_STATUS_MISSED = 1;// 1：未接
    public static final int USER_STATUS_REFUSE = 2;// 2：拒绝
    public static final int USER_STATUS_CALLING = 3;// 3：已接
    public static final int USER_STATUS_HANG_UP = 4;// 4：挂断
    public static final int USER_STATUS_FORCE_HANG_UP = 5; // 5:断开
    public static final int USER_STATUS_OFF_LINE = 6;//6：离线失败
    public static final int USER_STATUS_KICK_OUT = 7; // 踢出
    // 会议状态：
    // 1：创建；2：结束
    //
    // 用户状态：
    // 1：未接（被叫）
    // 2：拒绝（被叫）
    // 3：已接（主叫/被叫）
    // 4：挂断（主叫/被叫）
    // 5：断开（主叫/被叫）
    public String channelId;// 会议ID
    public int status; // 状态(1:有效 0：无效)
    public int type;

    public int incoming; // 是否是呼入 1:呼入 0:呼出（是否是发起端）

    /**
     * Ids and times are longs here, while CallingRecordModel holds createdById and createdAt as
     * strings.
     */
    public long createdById;

    public long createdAt;

    public long principalId;

    public long senconds;

    public long start;

    public long over;
}
