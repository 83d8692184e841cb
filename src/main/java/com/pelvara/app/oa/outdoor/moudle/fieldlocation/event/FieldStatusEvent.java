package com.pelvara.app.oa.outdoor.moudle.fieldlocation.event;

/**
 * 外勤轨迹开启或关闭了, 外勤首页据此刷新状态
 */
public class FieldStatusEvent {
}
