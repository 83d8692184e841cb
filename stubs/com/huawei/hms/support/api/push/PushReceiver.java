// Stand-in for the Huawei HMS push SDK (a host push service, not served by any registry): the receiver that HMS broadcasts
// tokens, messages, states and notification events to; it dispatches each intent to its hook.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        switch (intent.getAction()) {
            case "com.huawei.android.push.intent.REGISTRATION":
                byte[] token = intent.getByteArrayExtra("device_token");
                onToken(context, token == null ? "" : new String(token, Charset.forName("UTF-8")), extras);
                break;
            case "com.huawei.android.push.intent.RECEIVE":
                byte[] msg = intent.getByteArrayExtra("msg_data");
                onPushMsg(context, msg == null ? new byte[0] : msg, extras);
                break;
            case "com.huawei.android.push.intent.CLICK":
                onEvent(context, Event.NOTIFICATION_OPENED, extras);
                break;
            case "com.huawei.intent.action.PUSH_STATE":
                onPushState(context, intent.getBooleanExtra("push_state", false));
                break;
            default:
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
