/*
 * Plain holder pairing an action string with a nested message payload. The payload's string fields
 * hold ids, content and content type, source and target with their types, creation time and tenant
 * id.
 */
package com.pelvara.oa.model;

public class MqttMessageModel {
    public String action;
    public SendMessageModel content;
    public static class SendMessageModel{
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
