package com.pelvara.app.oa.app;

/**
 * EventBus 事件：uuid 对应的消息发送失败
 */
public class OnMsgError {
    public String uuid;
}
