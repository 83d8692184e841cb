package com.pelvara.app.oa.app;

import com.pelvara.app.oa.chat.model.ChatMessage;

/**
 * EventBus 事件：收到或存入了一条新消息
 */
public class OnMsgArrived {
    public ChatMessage msg;
}
