package com.pelvara.lib.account.evevtbus;

/**
 * EventBus 事件：申请转为正式账号
 */
public class EventBusApply {
}
