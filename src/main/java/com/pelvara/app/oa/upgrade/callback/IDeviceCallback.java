/*
 * Receives the device settings part of the server config.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * 服务器下发的设备配置
 */
public interface IDeviceCallback {
    void device(ServerConfig.Device device);
}
