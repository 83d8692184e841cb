/*
 * Keeps an in-memory cache of schedules by id for a time span and keeps one reminder alarm in step
 * with it. load sets the span, and refresh posts fetchSync to CalendarManager's worker. fetchSync
 * replaces every cached schedule that overlaps the fetched span with the server's list, then
 * notifies listeners on the main thread and resets the alarm. put and remove edit the cache and do
 * the same follow-up, while clear empties it, bumps a generation counter so fetches begun earlier
 * discard their result, and cancels the alarm. Map, span and generation are guarded by the
 * instance lock.
 */
package com.pelvara.oa.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.net.ScheduleListApi;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's schedules of the span the calendar shows (by default the current month
 * and the months before and after), fetched with ScheduleListApi on CalendarManager's worker and
 * kept in memory by id. Listeners hear (on the main thread) when the schedules changed. After
 * every fetch the next reminder is set with AlarmManager: ScheduleReceive gets the schedules that
 * are due then ("schedule_data").
 */
public class ScheduleManager {

    /** Told on the main thread that the schedules changed. */
    public interface OnScheduleChangedListener {
        void onScheduleChanged();
    }

    /**
     * A fixed request code makes every reminder PendingIntent the same one, so setting an alarm
     * replaces the previous one and cancelReminder can find it.
     */
    private static final int REMINDER_REQUEST = 0x5C4E;
    private static ScheduleManager instance;

    /**
     * Schedule id to schedule, in insertion order; guarded by this.
     */
    private final Map<String, ScheduleData> schedules = new LinkedHashMap<String, ScheduleData>();
    /**
     * Copy-on-write, so notifyChanged can iterate while listeners add or remove themselves, even
     * from inside onScheduleChanged.
     */
    private final List<OnScheduleChangedListener> listeners = new CopyOnWriteArrayList<OnScheduleChangedListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The span refresh() fetches, in ms. overlaps treats start as inclusive for end times and end
     * as exclusive for start times.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Bumped by clear(); a fetch that read an older value drops its result.
     */
    private int generation;

    /**
     * Lazily creates the single instance, and synchronization stops two threads from both creating
     * it.
     */
    public static synchronized ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    private ScheduleManager() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The default span runs from midnight on the 1st of the previous month to midnight on the
        // 1st of the month after this one. For example, on 15 May it runs from 1 April 00:00 to 1
        // July 00:00.
        calendar.add(Calendar.MONTH, -1);
        rangeStart = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 3);
        rangeEnd = calendar.getTimeInMillis();
    }

    public void addListener(OnScheduleChangedListener listener) {
        // A listener already registered is not added again, so it still gets one call per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnScheduleChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        // Posted rather than called, so listeners run on the main thread even when the change came
        // from the worker.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnScheduleChangedListener listener : listeners) {
                    listener.onScheduleChanged();
                }
            }
        });
    }

    /** Fetches the schedules of a span (ms) in the background; it becomes the span refresh() fetches. */
    public void load(long start, long end) {
        // Both bounds change under the lock, so refresh never reads the start of one span with the
        // end of another.
        synchronized (this) {
            rangeStart = start;
            rangeEnd = end;
        }
        refresh();
    }

    /** Fetches the current span again in the background. */
    public void refresh() {
        // The span is copied now, so a later load does not change a fetch that is already queued.
        final long start;
        final long end;
        synchronized (this) {
            start = rangeStart;
            end = rangeEnd;
        }
        CalendarManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchSync(start, end);
            }
        });
    }

    /** Fetches a span now (not on the main thread); false when the request failed. */
    public boolean fetchSync(long start, long end) {
        // The generation is read before the request, so a clear() during the network call can be
        // detected afterwards.
        final int gen;
        synchronized (this) {
            gen = generation;
        }
        try {
            ScheduleListApi api = new ScheduleListApi(start, end);
            BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
            // A response that is not a schedule list, or has a non-zero status, counts as a
            // failure and leaves the cache as it was.
            if (!(response instanceof ScheduleListApi.ScheduleListApiResponse) || response.status != 0) {
                return false;
            }
            List<ScheduleData> list = ((ScheduleListApi.ScheduleListApiResponse) response).mSchedularDataList;
            synchronized (this) {
                // clear() ran during the request, so this list belongs to the state before it and
                // is dropped.
                if (gen != generation) {
                    return false;
                }
                // Every cached schedule in the fetched span is removed first, so ones deleted on
                // the server vanish. Ids are collected first because removing inside the values()
                // loop would throw ConcurrentModificationException.
                List<String> stale = new ArrayList<String>();
                for (ScheduleData data : schedules.values()) {
                    if (overlaps(data, start, end)) {
                        stale.add(data.getScheduleId());
                    }
                }
                for (String id : stale) {
                    schedules.remove(id);
                }
                // Entries without an id cannot be keyed and are skipped, and a later entry with
                // the same id replaces an earlier one.
                for (ScheduleData data : list) {
                    if (data.getScheduleId() != null) {
                        schedules.put(data.getScheduleId(), data);
                    }
                }
            }
            // Listeners and the alarm are updated after the lock is released.
            notifyChanged();
            scheduleNextReminder(PelvaraOAApplication.getContext());
            return true;
        } catch (RuntimeException e) {
            AppLogger.e("ScheduleManager", "fetch failed: " + e);
            return false;
        }
    }

    private static boolean overlaps(ScheduleData data, long start, long end) {
        long from = data.getStartAt();
        // A schedule that ends before it starts is treated as ending at its start. It touches the
        // span when it starts before end and ends at or after start: a 10–12 schedule overlaps the
        // span 12–14 but not 8–10.
        long to = Math.max(data.getEndAt(), from);
        return from < end && to >= start;
    }

    /** The known schedules that touch a span (ms), by start time. */
    public synchronized List<ScheduleData> getSchedules(long start, long end) {
        List<ScheduleData> result = new ArrayList<ScheduleData>();
        for (ScheduleData data : schedules.values()) {
            if (overlaps(data, start, end)) {
                result.add(data);
            }
        }
        // Sorted by start time, earliest first; equal starts keep map order because
        // Collections.sort is stable.
        Collections.sort(result, new Comparator<ScheduleData>() {
            @Override
            public int compare(ScheduleData a, ScheduleData b) {
                return a.getStartAt() < b.getStartAt() ? -1 : (a.getStartAt() == b.getStartAt() ? 0 : 1);
            }
        });
        return result;
    }

    /** Adds or replaces a schedule (after creating or editing it). */
    public void put(ScheduleData data) {
        // A schedule without an id is ignored, and no one is notified.
        if (data == null || data.getScheduleId() == null) {
            return;
        }
        synchronized (this) {
            schedules.put(data.getScheduleId(), data);
        }
        notifyChanged();
        scheduleNextReminder(PelvaraOAApplication.getContext());
    }

    /** Forgets a schedule (after deleting or declining it). */
    public void remove(String id) {
        synchronized (this) {
            schedules.remove(id);
        }
        notifyChanged();
        scheduleNextReminder(PelvaraOAApplication.getContext());
    }

    /** Forgets every schedule and the pending reminder (sign-out, company switch). */
    public void clear() {
        synchronized (this) {
            schedules.clear();
            // Bumped under the same lock as the map, so a fetch holding the old generation cannot
            // write after the clear.
            generation++;
        }
        cancelReminder(PelvaraOAApplication.getContext());
        notifyChanged();
    }

    private static PendingIntent reminderIntent(Context context, ArrayList<ScheduleData> due) {
        Intent intent = new Intent(context, ScheduleReceive.class);
        // ScheduleReceive reads the due schedules from this extra, which is put as a Serializable
        // ArrayList.
        intent.putExtra("schedule_data", due);
        // FLAG_UPDATE_CURRENT puts the new due list into the existing PendingIntent.
        // FLAG_IMMUTABLE is added from Android M, where it exists; later Android versions require
        // an explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, REMINDER_REQUEST, intent, flags);
    }

    /** Sets the alarm for the next reminder of the known schedules (or cancels it when there is none). */
    public void scheduleNextReminder(Context context) {
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Finds the earliest reminder time still in the future and every schedule sharing it. For
        // example, with now=100 and remind times 50, 200, 150, 150, the result is next=150 with
        // the two 150 schedules, and 50 is skipped as past.
        long next = Long.MAX_VALUE;
        ArrayList<ScheduleData> due = new ArrayList<ScheduleData>();
        synchronized (this) {
            for (ScheduleData data : schedules.values()) {
                long at = data.getRemindAt();
                // Reminders at or before now are not scheduled.
                if (at <= now) {
                    continue;
                }
                if (at < next) {
                    next = at;
                    due.clear();
                    due.add(data);
                } else if (at == next) {
                    due.add(data);
                }
            }
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        // With no future reminder, any pending alarm is removed.
        if (due.isEmpty()) {
            cancelReminder(context);
            return;
        }
        PendingIntent pending = reminderIntent(context, due);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // RTC_WAKEUP wakes the device by wall-clock time, and the system may deliver the
                // alarm anywhere in the one-minute window starting at next.
                alarms.setWindow(AlarmManager.RTC_WAKEUP, next, 60 * 1000, pending);
            } else {
                alarms.set(AlarmManager.RTC_WAKEUP, next, pending);
            }
        } catch (RuntimeException e) {
            AppLogger.e("ScheduleManager", "cannot set reminder: " + e);
        }
    }

    public void cancelReminder(Context context) {
        if (context == null) {
            return;
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            // Intent extras play no part in PendingIntent matching, so an intent with an empty
            // list still finds the stored one by target and request code and cancels the pending
            // alarm.
            alarms.cancel(reminderIntent(context, new ArrayList<ScheduleData>()));
        }
    }
}
