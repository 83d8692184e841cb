/*
 * Keeps an ongoing notification in step with the current user's outdoor record. checkOutdoorStatus
 * reads the record off the main thread and then acts on the UI thread. For outdoorTag 2 it starts
 * a one-second timer and shows the elapsed time, for outdoorTag 3 it shows a sending message
 * without a timer, and otherwise it clears everything. Timer ticks run on a background thread and
 * are posted through notifyHandler, so the notification is rebuilt on the main thread.
 * OutdoorModelEvent sets or clears outdoorStopped and then either rechecks or tears down, and that
 * flag is tested at each step so late ticks or lookups do not bring the notification back once
 * stopped.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.BaseForegroundService;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.other.event.OutdoorModelEvent;
import com.pelvara.app.oa.outdoor.util.TextNotification;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class ODOutDoorOIService extends BaseForegroundService {
    private Timer timer = new Timer(true);
    private ODTimeTask timeTask;
    /**
     * An inactive OutdoorModelEvent sets this and an active one clears it. It is read from the
     * timer thread as well as the main thread.
     */
    private boolean outdoorStopped = false;

    /**
     * The handler is created on the main thread when the service is constructed, so handleMessage
     * runs there and the notification is updated from the main thread.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ODTimeTask sends only message 1. The second stopped check drops ticks that were
            // queued before a stop arrived.
            if (msg.what == 1 && !outdoorStopped) {
                showNotification(getString(R.string.od_out_door_outing), getElapsedTime());
            }
        }
    };

    class ODTimeTask extends TimerTask {
        @Override
        public void run() {
            PelvaraLog.log("ODOutDoorOIService", "ODTimeTask:" + outdoorStopped);
            if (outdoorStopped)
                return;
            Message message = new Message();
            message.what = 1;
            notifyHandler.sendMessage(message);
        }
    }

    private synchronized void checkOutdoorStatus() {
        if (outdoorStopped)
            return;
        // Without a user id or a manager instance nothing is checked, and any current notification
        // stays as it is.
        if (!TextUtils.isEmpty(Account.getInstance().getUserId()) && ODOutdoorManager.getInstance() != null) {
            Task.callInBackground(new Callable<CreateOutdoorModel>() {
                @Override
                public CreateOutdoorModel call() {
                    return ODOutdoorManager.getInstance().findByUserId(Account.getInstance().getUserId());
                }
            }).continueWith(new Continuation<CreateOutdoorModel, Void>() {
                @Override
                public Void then(Task<CreateOutdoorModel> task) {
                    CreateOutdoorModel createOutdoorModel = task.getResult();
                    // For outdoorTag 2 the timer restarts and the elapsed time is shown at once,
                    // rather than only after the first one-second tick.
                    if (createOutdoorModel != null && createOutdoorModel.outdoorTag == 2) {
                        if (!outdoorStopped) {
                            startTimer();
                            showNotification(getString(R.string.od_out_door_outing), getElapsedTime());
                        }
                    } else if (createOutdoorModel != null && createOutdoorModel.outdoorTag == 3) {
                        stopTimer();
                        if (!outdoorStopped) {
                            showNotification(getString(R.string.od_out_door_out_sending), null);
                        }
                    } else {
                        removeNotification();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        }
    }

    /**
     * A cancelled Timer cannot schedule again, so a new one is made on each call. Cancelling the
     * old timer also drops its tasks, so repeated calls leave only one task ticking: first after
     * 1000 ms, then every 1000 ms.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        if (timeTask != null) {
            timeTask.cancel();
        }
        timeTask = new ODTimeTask();
        timer.schedule(timeTask, 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
    }

    /**
     * Looks the record up again, synchronously, on the calling thread. It returns the zero string
     * when there is no record or when startAt is not earlier than now.
     */
    private String getElapsedTime() {
        CreateOutdoorModel model =
                ODOutdoorManager.getInstance().findByUserId(Account.getInstance().getUserId());
        if (model != null) {
            long millis = System.currentTimeMillis();
            long startTime = StringUtils.toLong(model.startAt);
            if (millis > startTime) {
                return ODDateUtils.formatElapsedTime(millis, startTime);
            }
        }
        return "00:00:00";
    }

    private void removeNotification() {
        PelvaraLog.log("ODOutDoorOIService", "removeNotify");
        stopTimer();
        cancelNotification();
    }

    private void showNotification(String content, String subContent) {
        PelvaraLog.log("ODOutDoorOIService", "showNotify:" + outdoorStopped);
        if (outdoorStopped)
            return;

        TextNotification textNotification = new TextNotification(this);
        TextNotification.NotifyContent notifyContent = new TextNotification.NotifyContent();
        if (!TextUtils.isEmpty(content)) {
            notifyContent.setTitle(content);
        }
        notifyContent.setTicker("微办公");
        if (!TextUtils.isEmpty(subContent)) {
            notifyContent.setText(subContent);
        }

        // Tapping the notification opens ODAttendanceActivity with od_type 1. Because the request
        // code is always notificationId, FLAG_UPDATE_CURRENT refreshes the extras of the same
        // PendingIntent on each call instead of creating another.
        Intent intent = new Intent(this, ODAttendanceActivity.class);
        intent.putExtra("od_type", 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notifyContent.setIntent(pendingIntent);

        updateNotification(textNotification.createNotification(notifyContent));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before checkOutdoorStatus runs, because the notifications it triggers use it
        // as their PendingIntent request code.
        notificationId = 2;
        EventBus.getDefault().register(this);
        checkOutdoorStatus();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer as well as the notification, so no tick task is left scheduled once
        // the service is gone.
        removeNotification();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name, which is
     * the same thread that changes the timer fields.
     */
    public void onEventMainThread(OutdoorModelEvent event) {
        if (event != null && event.isActive()) {
            outdoorStopped = false;
            checkOutdoorStatus();
        } else {
            outdoorStopped = true;
            removeNotification();
        }
    }
}
