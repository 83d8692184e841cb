package com.pelvara.app.oa.agora.model;

/**
 * Heartbeat published over MQTT ("messages/tunnel") every 15 s during a call.
 */
public class HeartbeatInfo {
    public String action;
    public HeartbeatContent content;

    public static class HeartbeatContent {
        public long tenantId;
        public long userId;
        public String type;
        public String sessionId;
        public String device;
        public String uuid;
        public long millis;
        public long afterLast;
    }
}
