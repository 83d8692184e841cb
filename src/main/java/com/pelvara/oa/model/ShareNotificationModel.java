/*
 * Two string keys, for a share notification's id and its content.
 */
package com.pelvara.oa.model;

public class ShareNotificationModel {
    public static final String SHARE_NOTIFICATION_ID = "notificationId";
    public static final String SHARE_NOTIFICATION_CONTENT = "notificationContent";
}
