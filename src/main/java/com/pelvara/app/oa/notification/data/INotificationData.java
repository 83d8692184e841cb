/*
 * Declares the notification data source: mark all read, load one page, clear read items and
 * destroy, with each result reported through a NotificationRequest callback.
 */
package com.pelvara.app.oa.notification.data;

import com.pelvara.app.oa.notification.model.NotificationListData;

public interface INotificationData {

    void markAllRead(int tab, int type,  NotificationRequest<Object> requestCallback);

    void loadNotifications(int offset, String version,  int tab, int type,  boolean web,  NotificationRequest<NotificationListData> requestCallback);

    void clearRead(int tab, int type,  NotificationRequest<String> requestCallback);

    void destroy();

}
