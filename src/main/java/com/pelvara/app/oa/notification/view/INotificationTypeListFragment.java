package com.pelvara.app.oa.notification.view;

import com.pelvara.app.oa.notification.model.NotificationModule;

/**
 * The host of a NotificationCenterTypeListFragment: loads the pages the fragment asks for.
 */
public interface INotificationTypeListFragment {

    /**
     * Reload from the first page.
     */
    void onRefresh(int startId, String lastId, NotificationModule.NotificationTab tab);

    /**
     * Load the page after startId items, lastId being the time of the last message shown.
     */
    void onLoading(int startId, String lastId, NotificationModule.NotificationTab tab);
}
