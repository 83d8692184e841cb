/*
 * Wraps one public flag, set at construction, holding the connection state.
 */
package com.pelvara.oa.crm.event;

/**
 * 用于mqtt connection 成功与断开的事件
 */
public class MqttConnectionStatusEvent {
    public boolean connected;

    public MqttConnectionStatusEvent(boolean isConnected){
        connected = isConnected;
    }
}
