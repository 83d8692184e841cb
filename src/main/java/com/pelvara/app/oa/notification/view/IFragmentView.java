/*
 * Declares the callbacks a notification list screen offers: error, message, empty, loading and
 * refresh states, and setting or reading its notification list.
 */
package com.pelvara.app.oa.notification.view;

import com.pelvara.app.oa.notification.model.NotificationData;

import java.util.List;

public interface IFragmentView {

    void showError(String msg);

    void setNotifications(List<NotificationData> notifications, boolean cleared);

    List<NotificationData> getNotifications();

    void showMessage(String msg);

    void setRefreshing(boolean refreshing);

    void showEmptyView();

    void showLoading();

    void stopLoading();
}
