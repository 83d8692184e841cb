package com.pelvara.app.oa.work.event;

/**
 * 刷新消息中心事件
 */
public class RefreshMessageEvent {
    /**
     * Has no fields, so the event type alone carries the meaning.
     */
    public RefreshMessageEvent() {}
}
