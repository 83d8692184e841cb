/*
 * Sends the notification requests with a path segment per notification type, taken from
 * NotificationUtils.mapTypeToCode. Each method builds a tagged request, adds the me flag derived
 * by isMeRelated, and forwards the client's error, finish and success callbacks to the caller's
 * NotificationRequest, passing on response.data. Page loads take one of two URL shapes chosen by
 * the web flag, while mark-read and clear-read send a PUT with an empty body.
 */
package com.pelvara.app.oa.notification.data;

import android.support.v4.util.ArrayMap;

import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;

import java.util.Map;

public class NotificationDataImpl implements INotificationData {


    /**
     * True only for tab value 1 (ME_RELATED); 0 or any other int gives false, which is sent to the
     * server as the text "false".
     */
    private boolean isMeRelated(int tab) {
       return tab == NotificationModule.NotificationTab.ME_RELATED.value();
    }

    @Override
    public void markAllRead(int tab, int type,  final NotificationRequest<Object> requestCallback) {
        PutRequest execute;

        // The type code fills the %1$s slot, giving a path of the form
        // subject/chats/markallread/<code>.
        execute = PelvaraRestClient.put(String.format("subject/chats/markallread/%1$s", NotificationUtils.mapTypeToCode(type)));
        execute.tag(this);
        execute.param("me", String.valueOf(isMeRelated(tab)));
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
        // Both branches send offset, version, limit, me and noCache; they differ in the endpoint
        // and in whether the type travels in the path or in a types parameter.
        String url = "subject/chats/types";
        Map<String, String> paramMap = new ArrayMap<>();
        if (web) {
            url = String.format("subject/chats/unread/web/%1$s", NotificationUtils.mapTypeToCode(type));
            // A single trailing slash left by the formatted code is dropped before the request is
            // built.
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            paramMap.put("offset", String.valueOf(offset));
            paramMap.put("version", version);
            paramMap.put("limit", NotificationModule.LIMIT_STR);
            paramMap.put("me", String.valueOf(isMeRelated(tab)));
            // The current time in milliseconds makes the query string differ on each call, even
            // when the paging arguments repeat.
            paramMap.put("noCache", String.valueOf(System.currentTimeMillis()));
        } else {
            // getTypeCodes turns the single type into the value of the types parameter for the
            // subject/chats/types endpoint.
            paramMap.put("types", NotificationUtils.getTypeCodes(type));
            paramMap.put("noCache", String.valueOf(System.currentTimeMillis()));
            paramMap.put("limit", NotificationModule.LIMIT_STR);
            paramMap.put("offset", String.valueOf(offset));
            paramMap.put("version", version);
            paramMap.put("me", String.valueOf(isMeRelated(tab)));
        }

        GetRequest execute;

        execute = PelvaraRestClient.get(url);
        // All parameters are added at once from the map; no cache key or cache mode is set here,
        // unlike the history request.
        execute.params(paramMap);
        execute.tag(this);

        execute.execute(new WbgResponseCallback<WbgResponse<NotificationListData>>() {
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
    public void clearRead(int tab, int type,  final NotificationRequest<String> requestCallback) {
        PutRequest execute = null;

        // Uses the same path shape as markAllRead but under clearread, with the me flag and an
        // empty body.
        execute = PelvaraRestClient.put(String.format("subject/chats/clearread/%1$s", NotificationUtils.mapTypeToCode(type)));
        execute.tag(this);
        execute.param("me", String.valueOf(isMeRelated(tab)));
        execute.body("");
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
        // Cancels requests tagged with this instance; every request made here is tagged.
        PelvaraRestClient.cancelRequests(this);
    }
}
