package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

/**
 * Serializable remind record. The numeric code fields take the REMIND_* and RECEIVE_TYPE_* values
 * declared below.
 */
public class RemindItem implements Serializable {
    public long id;
    /**
     * Defaults to 1, so a RemindItem built without setting this counts as
     * REMIND_TYPE_REGULARIZATION.
     */
    public int remindType = 1; // 1=试用期转正提醒 2= 合同结束提醒
    public int status;//1=待办 2=完成
    public int type;//提醒类型 1=弹窗提醒 2=变更提醒 3=自动提醒
    public long updateTime;//更新时间
    public int receiveType;//接收类型 1=接收人 2=管理员可见
    public String receiveUserName;//接收人名称
    public String remindUserAvatar;//待提醒人头像
    public String remindUserName;//待提醒人名称
    public String remindUserDepartment;//待提醒人部门
    public String remindUserJobTitle;//待提醒人职务名称
    public long remindUserJoinAt;//待提醒人入职时间
    public long remindUserRegularDate;//转正时间
    public long contractStartDate;//合同开始时间
    public long contractEndDate;//合同结束时间
    public long finishUserId;//完成人id
    public String finishUserName;//完成人名称
    /**
     * The (title, isEmpty) constructor sets only these two fields; every other field keeps its
     * Java default of 0 or null.
     */
    public boolean isEmpty = false;
    public String title = "";
    public String wmAvatar;

    //提醒类型1=转正提醒 2=合同提醒
    public static final int REMIND_TYPE_REGULARIZATION = 1;
    public static final int REMIND_TYPE_CONTRACT = 2;
    public static final int REMIND_TYPE_LEAVE = 2;

    //提醒流程类型 1=弹窗提醒 2=变更提醒 3=自动提醒
    public static final int REMIND_PROCESS_TYPE_ALERT = 1;
    public static final int REMIND_PROCESS_TYPE_CHANGE = 2;
    public static final int REMIND_PROCESS_TYPE_AUTO = 3;

    //待办事项状态 1=待办 2=完成
    public static final int REMIND_STATUS_TODO = 1;
    public static final int REMIND_STATUS_DONE = 2;

    //接收人类型 1=接收人 2=管理员可见
    public static final int RECEIVE_TYPE_USER = 1;
    public static final int RECEIVE_TYPE_ADMIN = 2;

    public RemindItem() {
    }

    public RemindItem(String title, boolean isEmpty) {
        this.title = title;
        this.isEmpty = isEmpty;
    }
}
