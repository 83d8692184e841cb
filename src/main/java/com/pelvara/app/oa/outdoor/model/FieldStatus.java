/*
 * Serializable status flags and a count, all public and defaulting to false and zero.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤首页的轨迹状态项: 管理员看开启人数, 成员看自己是否开启
 */
public class FieldStatus implements Serializable {
    //是否在外勤轨迹名单中
    public boolean isInFieldList;
    public int fieldcount;
    public boolean isOpened;
}
