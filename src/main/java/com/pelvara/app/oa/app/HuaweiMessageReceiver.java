/*
 * Receives HMS push callbacks. When a notification is opened it clears and logs it, and it turns
 * pass-through messages into local notifications through NotificationAction. It logs the
 * connection state and hands each new token to uploadDeviceToken under the huawei type.
 */
package com.pelvara.app.oa.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONObject;

public class HuaweiMessageReceiver extends PushReceiver {
    private static final String TAG = "HuaweiMessageReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A pushNotifyId of 0 means no id was supplied, so nothing is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            PelvaraLog.info(TAG, "receive extented notification message: " + content);
        }
        // The superclass handler still runs after the local handling, for every event.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle bundle) {
        try {
            // The message is UTF-8 JSON with a title, content and an optional payload that is
            // itself a JSON string.
            String content = new String(msgBytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(content);
            String title = JsonHelp.getString(jsonObject, "title");
            String body = JsonHelp.getString(jsonObject, "content");
            String payload = JsonHelp.getString(jsonObject, "payload");
            // Without a payload, or without an id inside it, a plain message notification is
            // shown. Only a payload id selects sendNotification, for example a payload of
            // {"id":"7"} passes 7.
            if (TextUtils.isEmpty(payload)) {
                NotificationAction.getInstance().sendMsgNotification(context, title,
                        body);
            } else {
                JSONObject payloadObject = new JSONObject(payload);
                String id = JsonHelp.getString(payloadObject, "id");
                if (TextUtils.isEmpty(id)) {
                    NotificationAction.getInstance().sendMsgNotification(context, title,
                            body);
                } else {
                    NotificationAction.sendNotification(context, title, body, id);
                }
            }
        } catch (Exception e) {
            // A malformed message is printed and dropped, with no notification shown.
            e.printStackTrace();
        }
        // Returns false whatever the outcome.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            PelvaraLog.info(TAG, "The current push status： " + (pushState ? "Connected" : "Disconnected"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, belongId = " + belongId;
        PelvaraLog.info(TAG, content);
        // belongId is only logged; only the token is uploaded.
        BaiduPushMessageReceiver.uploadDeviceToken(BaiduPushMessageReceiver.huawei_type, token);
    }
}
