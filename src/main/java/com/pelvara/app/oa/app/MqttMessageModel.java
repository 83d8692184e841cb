package com.pelvara.app.oa.app;

/**
 * Message published over MQTT: an action name (e.g. "messages/add") and the chat message it
 * carries.
 */
public class MqttMessageModel {
    public String action;
    public SendMessageModel content;

    public static class SendMessageModel {
        public String id;
        public String uuid;
        public String contentType;
        public String content;
        public String sourceId;
        public String sourceType;
        public String targetId;
        public String targetType;
        public String createdAt;
        public String tenantId;
    }
}
