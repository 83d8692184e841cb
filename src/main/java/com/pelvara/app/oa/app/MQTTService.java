/*
 * Android service that keeps the MQTT connection alive and tracks an activity count reported by
 * bound clients. On creation it runs a connection check and starts a timer that repeats the check
 * every minute, also resending failed messages while the service is listed as running. On
 * destruction it cancels the timer and starts itself again. Clients talk to it through a Messenger
 * whose handler keeps the count and tells registered clients when the count leaves or returns to
 * zero.
 */
package com.pelvara.app.oa.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pelvara.app.oa.core.util.ActivityDetection;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MQTTService extends Service {

    private int mActivityCount = 0;
    /**
     * The handler uses the looper of the thread that constructs the service, so mActivityCount is
     * only touched on that thread.
     */
    private Messenger mMessenger = new Messenger(new ServerHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {

        try {
            MQTTAction.getMQTTActionInstance().connectCheck();
        } catch (Exception e) {
            PelvaraLog.error("hewei","servicecreate_exception="+e.getMessage());
        }
        timer = new Timer();
        // First check after 60,000 ms, then every 60,000 ms.
        timer.schedule(new MyTimerTask(), 1 * 60 * 1000, 1 * 60 * 1000);//1分钟检测重连
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system restarts the service and delivers its last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if(timer != null){
            timer.cancel();
        }
        // Starting the service again right after destruction keeps the connection checks running.
        startMqttService(getApplicationContext());
    }

    public static void startMqttService(Context context)  {
        try {
            Intent service = new Intent(context, MQTTService.class);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static class ServerHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a destroyed service in memory.
         */
        private WeakReference<MQTTService> outClass;
        private List<Messenger> broadcastList = new LinkedList<>();

        ServerHandler(MQTTService out) {
            outClass = new WeakReference<>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            if (outClass.get() == null) return;

            Message reMsg = Message.obtain(msg);
            if (msg.what == 10086) {//Activity活动状态的更新
                // arg1 is the change to the count, and each replyTo is registered once. Only
                // crossings of zero are broadcast, with arg2 set to 1 or -1. For example, from 0 a
                // +1 gives 1 and broadcasts 1, another +1 gives 2 with no broadcast, and two -1
                // steps reach 0 and broadcast -1.
                if (!broadcastList.contains(msg.replyTo))
                    broadcastList.add(msg.replyTo);
                reMsg.what = 10086;
                int previousCount = outClass.get().mActivityCount;
                outClass.get().mActivityCount += reMsg.arg1;
                if (previousCount == 0 && outClass.get().mActivityCount > 0) {
                    reMsg.arg2 = 1;
                    broadcast(reMsg);
                } else if (previousCount > 0 && outClass.get().mActivityCount == 0) {
                    reMsg.arg2 = -1;
                    broadcast(reMsg);
                }

                int currentCount = outClass.get().mActivityCount;
                PelvaraLog.log(ActivityDetection.class,"[mqtt service] application Activity Count:" + currentCount);
            }
            super.handleMessage(msg);
        }

        private void broadcast(Message msg) {
            Iterator<Messenger> it = broadcastList.iterator();
            while (it.hasNext()) {
                Messenger m = it.next();
                try {
                    // Each client gets its own copy of the message; a dead client is removed
                    // through the iterator so the loop can go on.
                    m.send(Message.obtain(msg));
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Timer timer;

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                MQTTAction.getMQTTActionInstance().connectCheck();
                if (serviceIsRunning(getApplicationContext())) {
                    MessageAction.getInstance().sendFailMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches this class name against the services ActivityManager reports; a null context,
     * manager or list gives false.
     */
    public static boolean serviceIsRunning(Context context) {

        if (null == context) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (null == am) {
            return false;
        }


        List<ActivityManager.RunningServiceInfo> runningServiceList = am.getRunningServices(Integer.MAX_VALUE);
        if (null == runningServiceList) {
            //any service is not running
            return false;
        }

        Iterator<ActivityManager.RunningServiceInfo> it = runningServiceList.iterator();

        while (it.hasNext()) {

            ActivityManager.RunningServiceInfo rsi = it.next();
            if (null == rsi) {
                continue;
            }

            if (MQTTService.class.getName().equals(rsi.service.getClassName())) {
                //this service is running
                return true;
            }
        }

        //this service is not running
        return false;
    }
}
