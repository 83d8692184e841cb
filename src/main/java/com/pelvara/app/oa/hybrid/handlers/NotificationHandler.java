/*
 * Posts a local system notification with a title and text from the web page, either now or at a
 * later time. Sound and vibration follow the user's WorkPreferences switches. The page's callback
 * is answered only after the notification has been posted.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class NotificationHandler extends BaseHandler<NotificationHandler.Params> {

    public NotificationHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    public static class Params {
        public String title;
        public String content;
        public long time;
    }

    @Override
    public void handle(final WBGWebView view, Params data, final JSCallback callback, String action) {
        // Title and content must both be non-empty.
        if (TextUtils.isEmpty(data.title) || TextUtils.isEmpty(data.content)) {
            callback.respond(NativeResponse.withMessage("must set title and content!"));
            return;
        }

        final NotificationManager mNotificationManager =
                (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification.Builder builder = new Notification.Builder(mActivity);
        builder.setSmallIcon(ContextUtil.getAppIconResId()).setContentTitle(data.title)
                .setContentText(data.content).setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // setShowWhen and setPriority are called only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true)
                    .setPriority(Notification.PRIORITY_MAX);
        }

        boolean voiceSwitch = WorkPreferences.isVoiceSwitch();
        boolean shakeSwitch = WorkPreferences.isShakeSwitch();

        // When both switches are off, setDefaults is not called, so no default sound or vibration
        // is added.
        if (voiceSwitch && shakeSwitch) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (voiceSwitch) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (shakeSwitch) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // time is an absolute epoch time in milliseconds. A time 5000 ms after now gives a 5000 ms
        // delay, while a past or zero time gives 0 and posts at once.
        long delay = data.time - System.currentTimeMillis();

        if (delay <= 0) {
            delay = 0;
        }

        // Posting through the web view runs notify on the UI thread once the delay has passed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fixed id 11 means a new notification replaces one still shown from an
                // earlier call.
                mNotificationManager.notify(11, builder.build());
                callback.respond(NativeResponse.empty());
            }
        }, delay);
    }
}
