package com.pelvara.app.oa.notification.model;

/**
 * Asks for the server route of one notification type (objectType code).
 */
public class EventGetNotificationObjectType {
    public String notificationObjectType;

    public EventGetNotificationObjectType(String notificationObjectType) {
        this.notificationObjectType = notificationObjectType;
    }
}
