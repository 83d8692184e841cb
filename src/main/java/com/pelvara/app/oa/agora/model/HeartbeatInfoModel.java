package com.pelvara.app.oa.agora.model;

/**
 * Heartbeat payload. millis and afterLast are both in milliseconds.
 */
public class HeartbeatInfoModel {

    public String type; // 暂时无意义
    public long tenantId; // tenant id
    public long userId; // user id
    public String uuid; // 使用随机值生成uuid
    public long millis; // 当前时间毫秒
    public long afterLast; // 距离最后事件的毫秒数
    public String sessionId; // 会话id
    public String device; // 设备id
}
