/*
 * Receives the MQTT settings part of the server config.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * 服务器下发的MQTT配置
 */
public interface IMqttCallback {
    void mqtt(ServerConfig.Mqtt mqtt);
}
