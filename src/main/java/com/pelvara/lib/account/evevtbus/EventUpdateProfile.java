package com.pelvara.lib.account.evevtbus;

/**
 * EventBus 事件：个人资料已更新
 */
public class EventUpdateProfile {
    /**
     * What changed, for the log; may be null.
     */
    public String message;
}
