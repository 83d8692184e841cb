/*
 * Tracks whether the app is in the foreground by forwarding activity start and stop events to a
 * bound MQTTService through a Messenger. Each start sends state 1 and each stop sends -1. Events
 * that arrive before the service connects are queued and sent in order once it connects. Replies
 * come back to ClientHandler, which stores the reported state and notifies registered listeners,
 * and isBackground reads that stored state. getInstance returns null until init has run, and
 * detach undoes the registration and the binding.
 */
package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.calrovel.wbg.ContextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * <p>
 * 侦听Activity生命周期，通过MQTTService同步应用前后台状态
 */

public class ActivityDetection implements Application.ActivityLifecycleCallbacks, ServiceConnection {
    private String mCurrentProcessName;

    private static ActivityDetection instance;

    /**
     * Each call replaces the singleton without detaching the previous one, which stays registered
     * and bound.
     */
    public static void init(Application application, String processName){
        instance = new ActivityDetection(application, processName);
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed. If binding throws, the error is
     * only printed and connectSuccess stays false, so events keep being queued.
     */
    private ActivityDetection(Application application, String processName) {
        mCurrentProcessName = processName;
        application.registerActivityLifecycleCallbacks(this);
        try{
            final Intent intent = new Intent(ContextUtil.getContext(), MQTTService.class);
            application.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
        PelvaraLog.info(ActivityDetection.class.getSimpleName(), String.format("[%s] : %s", mCurrentProcessName, "init activity detection"));
    }

    /**
     * Unbinds and unregisters the current instance and clears its connection fields, so later
     * sends queue instead of using the old Messenger.
     */
    public static void detach(Application application){
        application.unbindService(instance);
        if (instance != null) {
            application.unregisterActivityLifecycleCallbacks(instance);
            instance.connectSuccess = false;
            instance.mService = null;
            instance = null;
        }
    }

    public static ActivityDetection getInstance(){
        return instance;
    }

    private boolean connectSuccess = false;
    /**
     * mMessenger is set as replyTo on every outgoing message so the service can answer into
     * ClientHandler. mService is the link to the service and stays null until onServiceConnected.
     */
    private Messenger mMessenger = new Messenger(new ClientHandler(this)), mService;
    /**
     * Stays 0 until the first reply arrives, so isBackground reports false before then; replies
     * set it to 1 or -1.
     */
    private int applicationState = 0x0;

    private List<ApplicationStateListener> stateListeners = new ArrayList<>();
    /**
     * Holds events sent while disconnected; the queue has no size limit.
     */
    private Queue<ActivityRecord> messagesQueue = new LinkedList<>();

    private static class ClientHandler extends Handler {
        /**
         * Held weakly so that a pending message does not keep the detection object alive.
         */
        private WeakReference<ActivityDetection> detectionRef;

        ClientHandler(ActivityDetection detection) {
            detectionRef = new WeakReference<>(detection);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 前后台状态消息：arg2 为 -1 表示后台，1 表示前台
                case 10086:
                    // Outgoing messages carry the state in arg1, while replies are read from arg2.
                    // A state other than 1 or -1 is stored but calls no listener.
                    int state = msg.arg2;
                    detectionRef.get().applicationState = state;
                    for (ApplicationStateListener listener : detectionRef.get().stateListeners) {
                        if (-1 == state) {
                            listener.onEnterBackground();
                        } else if (1 == state) {
                            listener.onEnterForeground();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class ActivityRecord {
        public boolean foreground;

        ActivityRecord(String text, boolean foreground) {
            this.foreground = foreground;
        }
    }

    public boolean isBackground() {
        return -1 == applicationState;
    }

    /**
     * For example, an activity starting while connected sends what 10086 with arg1 1. The same
     * event before connection is stored as a record with foreground true; only that flag is kept.
     */
    private void sendMessage(String activityName, boolean foreground) {
        if (connectSuccess) {
            int state = foreground ? 1
                    : -1;
            Message msg = Message.obtain(null,
                    10086, state, 0);
            try {
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                PelvaraLog.error(ActivityDetection.class, e.getMessage());
            }
        } else {
            messagesQueue.add(new ActivityRecord(activityName, foreground));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only start and stop send anything, so a pause or resume on its own leaves the state
        // unchanged.
        sendMessage(activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sendMessage(activity.getClass().getSimpleName(), false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The flag and messenger are set before the queue is drained, so queued events are sent in
        // the order they were recorded.
        connectSuccess = true;
        mService = new Messenger(iBinder);

        if (!messagesQueue.isEmpty()) {
            while (!messagesQueue.isEmpty()) {
                ActivityRecord record = messagesQueue.poll();
                int state = record.foreground ? 1
                        : -1;
                Message msg = Message.obtain(null,
                        10086, state, 0);
                try {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    PelvaraLog.error(ActivityDetection.class, e.getMessage());
                }
            }
        }
        PelvaraLog.info(ActivityDetection.class.getSimpleName(), String.format("[%s] : %s", mCurrentProcessName, "connect success"));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Later events queue again until the service reconnects. mService keeps the old messenger
        // but is not used while the flag is false.
        connectSuccess = false;
        PelvaraLog.info(ActivityDetection.class.getSimpleName(), String.format("[%s] : %s", mCurrentProcessName, "disconnect success"));
    }

    /**
     * Null is ignored. A listener added twice is called twice for each change.
     */
    public void registerApplicationStateCallbacks(ApplicationStateListener listener) {
        if (listener == null) {
            return;
        }
        stateListeners.add(listener);
    }

    public void unregisterApplicationStateCallbacks(ApplicationStateListener listener) {
        if (listener == null) {
            return;
        }
        // Removes one occurrence of the listener.
        stateListeners.remove(listener);
    }

    public interface ApplicationStateListener {
        void onEnterForeground();

        void onEnterBackground();
    }
}
