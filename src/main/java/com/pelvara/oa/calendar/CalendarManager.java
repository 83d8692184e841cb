package com.pelvara.oa.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dialog.DateSetListener;
import com.pelvara.oa.dialog.DateWheelDialog;
import com.pelvara.oa.mvp.view.ScheduleView;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.uicomp.widget.calendar.PickerType;

import java.util.Calendar;

/**
 * The calendar's shared machinery: a worker thread for schedule requests (execute), the
 * date-time picker of the create/edit form, and the sound of a reminder on screen.
 */
public class CalendarManager {

    /**
     * A ScheduleView that also implements this hears the moment picked in showDateTimePicker
     * (ms, seconds 0) and which time it is (begin or end).
     */
    public interface OnDateTimePickedListener {
        void onDateTimePicked(PickerType type, long timeMillis);
    }

    private static CalendarManager instance;

    private HandlerThread worker;
    private Handler workerHandler;
    private DateWheelDialog pickerDialog;
    private Ringtone ringtone;

    public static synchronized CalendarManager getInstance() {
        if (instance == null) {
            instance = new CalendarManager();
        }
        return instance;
    }

    private CalendarManager() {
    }

    // ---- worker ----

    /** Runs a task on the calendar's worker thread (started when needed). */
    public synchronized void execute(Runnable task) {
        if (task == null) {
            return;
        }
        if (worker == null) {
            worker = new HandlerThread("calendar-worker");
            worker.start();
            workerHandler = new Handler(worker.getLooper());
        }
        workerHandler.post(task);
    }

    /** Stops the worker thread; tasks not yet run are dropped (sign-out, company switch). */
    public synchronized void stopWorker() {
        if (worker != null) {
            worker.quit();
            worker = null;
            workerHandler = null;
        }
        ScheduleManager.getInstance().clear();
    }

    /** Closes the picker of the form that goes away. */
    public synchronized void release() {
        if (pickerDialog != null) {
            try {
                pickerDialog.dismiss();
            } catch (RuntimeException e) {
                // window already gone
            }
            pickerDialog = null;
        }
    }

    // ---- picker ----

    /**
     * Opens a date-time wheel at year/month (zero-based)/day/hour/minute. currentText is the
     * row's label and startText the begin's label (for the end); the picked moment goes to view
     * when it implements {@link OnDateTimePickedListener}.
     */
    public void showDateTimePicker(Context context, int year, int month, int day, int hour, int minute,
                                   String currentText, final ScheduleView view, String startText, final PickerType type) {
        release();
        DateSetListener listener = new DateSetListener() {
            @Override
            public void onDateSet(int y, int m, int d, int h, int min, int s) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(y, m, d, h, min, 0);
                if (view instanceof OnDateTimePickedListener) {
                    ((OnDateTimePickedListener) view).onDateTimePicked(type, calendar.getTimeInMillis());
                }
            }
        };
        DateWheelDialog dialog = new DateWheelDialog(context, listener, year, month, day, hour, minute, 0, "datetime");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                synchronized (CalendarManager.this) {
                    if (pickerDialog == d) {
                        pickerDialog = null;
                    }
                }
            }
        });
        synchronized (this) {
            pickerDialog = dialog;
        }
        dialog.show();
    }

    // ---- reminder on screen ----

    /** A reminder dialog appeared: plays the notification sound (unless the phone is silent) and vibrates. */
    public void onRemindShown() {
        Context context = PelvaraOAApplication.getContext();
        if (context == null) {
            return;
        }
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                stopSound();
                ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            if (audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(new long[]{0, 400, 200, 400}, -1);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.e("CalendarManager", "reminder sound: " + e);
        }
    }

    /** The reminder was closed with Back: the sound stops. */
    public void onRemindBackPressed() {
        stopSound();
    }

    /** The reminder screen went away: the sound stops and the next reminder is set. */
    public void onRemindDestroyed() {
        stopSound();
        ScheduleManager.getInstance().scheduleNextReminder(PelvaraOAApplication.getContext());
    }

    private synchronized void stopSound() {
        if (ringtone != null) {
            try {
                ringtone.stop();
            } catch (RuntimeException e) {
                // already stopped
            }
            ringtone = null;
        }
    }
}
