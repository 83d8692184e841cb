package com.pelvara.lib.account.evevtbus;

/**
 * EventBus 事件：注册后登录成功
 */
public class EventBusLoginSuccess {
}
