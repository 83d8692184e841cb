/*
 * Sends the notification read-state and history requests through PelvaraRestClient, using fixed
 * paths with no per-type segment. Each method builds a GET or PUT request, tags it with this
 * instance and relays the client's error, finish and success callbacks to the caller's
 * NotificationRequest, passing on only the response's data field. Because every request carries
 * the same tag, destroy cancels them together by that tag.
 */
package com.pelvara.app.oa.notification.data;

import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;

public class AllReadNotificationDataImpl implements INotificationData {


    @Override
    public void markAllRead(int tab, int type, final NotificationRequest<Object> requestCallback) {
        PutRequest execute = PelvaraRestClient.put("subject/chats/markallread");
        execute.tag(this);
        execute.body("");
        execute.execute(new WbgResponseCallback<WbgResponse<Object>>() {

            @Override
            public void onError(String code, String message) {
                requestCallback.onError(code, message);
            }

            @Override
            public void onFinish() {
                requestCallback.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<Object> response) {
                requestCallback.onSuccess(response.data);
            }
        });
    }

    @Override
    public void loadNotifications(int offset, String version, int tab, int type, boolean web, final NotificationRequest<NotificationListData> requestCallback) {
        GetRequest execute;
        execute = PelvaraRestClient.get("subject/chats/history");
        execute.tag(this);

        execute.param("limit", NotificationModule.LIMIT_STR);
        execute.param("offset", String.valueOf(offset));
        execute.param("me", String.valueOf(tab == NotificationModule.NotificationTab.ME_RELATED.value()));


        // Only the first page is cached. The key ends in the me flag, so tab 1 gives
        // subject/chats/history/true and tab 0 gives subject/chats/history/false, and the two tabs
        // keep separate cached first pages.
        if (offset == 0) {
            execute.cacheKey("subject/chats/history/" + (tab == NotificationModule.NotificationTab.ME_RELATED.value()));
            execute.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
            execute.cacheTime(-1L);
        }
        execute.execute(new WbgResponseCallback<WbgResponse<NotificationListData>>() {
            // A cached response takes the same path as a network one, so the caller receives it
            // through onSuccess and cannot tell the two apart.
            @Override
            public void onCacheSuccess(WbgResponse<NotificationListData> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                requestCallback.onError(code, message);
            }

            @Override
            public void onFinish() {
                requestCallback.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<NotificationListData> response) {
                requestCallback.onSuccess(response.data);
            }
        });
    }

    @Override
    public void clearRead(int tab, int type, final NotificationRequest<String> requestCallback) {
        PutRequest execute;

        execute = PelvaraRestClient.put("subject/chats/clearallread");
        execute.param("me", String.valueOf(tab == NotificationModule.NotificationTab.ME_RELATED.value()));
        execute.tag(this);
        execute.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String code, String message) {
                requestCallback.onError(code, message);
            }

            @Override
            public void onFinish() {
                requestCallback.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
                requestCallback.onSuccess(response.data);
            }
        });
    }

    @Override
    public void destroy() {
        PelvaraRestClient.cancelRequests(this);
    }
}
