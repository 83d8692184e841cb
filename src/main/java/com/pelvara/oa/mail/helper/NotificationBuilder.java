/*
 * Lets callers set the usual notification fields on one abstract type and then call
 * getNotification for the result. createInstance always returns a NotificationBuilderApi11 built
 * on the given context, so callers never pick a subclass.
 */
package com.pelvara.oa.mail.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Builds status bar notifications the same way on every API level.
 */
public abstract class NotificationBuilder {
    protected final Context mContext;

    /**
     * The context passed here becomes mContext of the returned builder.
     */
    public static NotificationBuilder createInstance(Context context) {
        return new NotificationBuilderApi11(context);
    }

    protected NotificationBuilder(Context context) {
        mContext = context;
    }

    public abstract void setSmallIcon(int resourceId);

    public abstract void setWhen(long when);

    public abstract void setTicker(CharSequence ticker);

    public abstract void setContentTitle(CharSequence title);

    public abstract void setContentText(CharSequence text);

    public abstract void setContentIntent(PendingIntent intent);

    public abstract void setNumber(int number);

    public abstract void setOngoing(boolean ongoing);

    public abstract void setAutoCancel(boolean autoCancel);

    public abstract void setSound(Uri sound);

    public abstract void setVibrate(long[] vibrate);

    /**
     * The colour is ARGB; onMs and offMs are how long the light stays on and off in each blink
     * cycle.
     */
    public abstract void setLights(int argbColor, int onMs, int offMs);

    public abstract Notification getNotification();
}
