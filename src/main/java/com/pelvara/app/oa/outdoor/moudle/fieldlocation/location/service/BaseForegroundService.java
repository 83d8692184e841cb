/*
 * Base Android service that keeps itself in the foreground with a notification and asks to be
 * restarted when killed. onCreate gets the notification manager, creates a notification channel on
 * Android O and later, and looks up startForeground, stopForeground and setForeground by
 * reflection. updateNotification and cancelNotification go through startForegroundCompat and
 * stopForegroundCompat. Those call the platform methods directly unless useLegacyApi is set, in
 * which case they use the reflected methods. notificationId is shared by showing and cancelling,
 * and onDestroy clears the foreground state.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseForegroundService extends Service {

    private NotificationManager notificationManager;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private boolean useLegacyApi = false;
    /**
     * Id used both to show and to cancel, so repeated updates replace the same notification;
     * subclasses may change it before the first update.
     */
    protected int notificationId = 1;

    /**
     * Parameter lists for the reflective lookups: setForeground(boolean), startForeground(int,
     * Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] SET_FOREGROUND_SIGNATURE = new Class[]{
            boolean.class};
    private static final Class<?>[] START_FOREGROUND_SIGNATURE = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] STOP_FOREGROUND_SIGNATURE = new Class[]{
            boolean.class};

    /**
     * Argument arrays reused by every reflective call; each call fills its slots just before
     * invoking.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    /**
     * Invokes the method on this service, logging invocation and access failures instead of
     * throwing them.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            PelvaraLog.error("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            PelvaraLog.error("ApiDemos", "Unable to invoke method", e);
        }
    }

    /**
     * Puts the service in the foreground with the notification under id. On the legacy path the
     * reflected startForeground is preferred; otherwise setForeground(true) plus a plain notify is
     * used. Any exception is printed and dropped, so the caller cannot tell whether it worked.
     */
    void startForegroundCompat(int id, Notification notification) {
        try {
            if (useLegacyApi) {
                // If we have the new startForeground API, then use it.
                if (startForegroundMethod != null) {
                    startForegroundArgs[0] = Integer.valueOf(id);
                    startForegroundArgs[1] = notification;
                    invokeMethod(startForegroundMethod, startForegroundArgs);
                    return;
                }
                // Fall back on the old API.
                setForegroundArgs[0] = Boolean.TRUE;
                // setForeground only flags the foreground state, so the notification has to be
                // posted separately.
                invokeMethod(setForegroundMethod, setForegroundArgs);
                notificationManager.notify(id, notification);
            } else {
                startForeground(id, notification);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored; otherwise shows or replaces the foreground notification under
     * notificationId.
     */
    public void updateNotification(Notification notification) {
        if(notification == null){
            return;
        }
        startForegroundCompat(notificationId, notification);
    }

    /**
     * Mirror of startForegroundCompat: removes the foreground state and the notification, with the
     * same preference order and the same swallowing of exceptions.
     */
    void stopForegroundCompat(int id) {
        try {
            if (useLegacyApi) {
                // If we have the new stopForeground API, then use it.
                if (stopForegroundMethod != null) {
                    stopForegroundArgs[0] = Boolean.TRUE;
                    invokeMethod(stopForegroundMethod, stopForegroundArgs);
                    return;
                }
                // Fall back on the old API.
                notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            } else {
                // The true argument also removes the notification.
                stopForeground(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void cancelNotification(){
        stopForegroundCompat(notificationId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 高版本需要显示特定的通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "wbgcommon", "默认通知", NotificationManager.IMPORTANCE_HIGH));
        }
        try {
            // Looked up on this class with getMethod; a miss means the platform lacks these
            // methods, so both are set to null.
            startForegroundMethod = BaseForegroundService.class.getMethod("startForeground",
                    START_FOREGROUND_SIGNATURE);
            stopForegroundMethod = BaseForegroundService.class.getMethod("stopForeground",
                    STOP_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = stopForegroundMethod = null;
        }
        try {
            // Looked up on the runtime class; failing is fatal only when startForeground is also
            // missing, because then neither way of entering the foreground exists.
            setForegroundMethod = getClass().getMethod("setForeground",
                    SET_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            if (startForegroundMethod == null) {
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the foreground state and the notification when the service is destroyed.
        stopForegroundCompat(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
