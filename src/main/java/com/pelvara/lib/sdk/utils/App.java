package com.pelvara.lib.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.lib.sdk.listener.receiver.ConnectivityReceiver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Process-wide access to the application: its context, the activity in front, toasts and dialogs
 * on the main thread, and hand-over stores for objects passed to a screen outside its Intent.
 * init must run once when the application is attached.
 */
public class App {

    public static Context context;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Object, Object> dataStore = new HashMap<>();
    private static final Map<Object, LinkedList<Object>> paramQueues = new HashMap<>();
    private static final Map<String, Object> preferences = new HashMap<>();
    private static WeakReference<Activity> currentActivity;
    private static ProgressDialog loadingDialog;

    /**
     * Keeps the application context, starts following which activity is in front and reports
     * connectivity changes on the EventBus.
     */
    public static void init(Application application) {
        context = application;
        application.registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * The activity last created or resumed, or null when none is alive.
     */
    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Always runs later on the main thread, after the work already queued there.
     */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * A short toast from any thread; an empty text shows nothing.
     */
    public static void showToast(final CharSequence text) {
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        if (context != null) {
            showToast(context.getString(resId));
        }
    }

    /**
     * A message dialog over the activity in front, with one button that closes it.
     */
    public static void showDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * A modal progress dialog over the activity in front, until hideLoading. A second call
     * replaces the first.
     */
    public static void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                Activity activity = getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public static void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
            }
        });
    }

    private static void closeLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity that showed it is already gone
            }
            loadingDialog = null;
        }
    }

    /**
     * Hands a value over under the key, usually the target screen's class; a later put replaces
     * it.
     */
    public static void putData(Object key, Object value) {
        synchronized (dataStore) {
            dataStore.put(key, value);
        }
    }

    /**
     * The value last put under the key, or null. It stays until replaced.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getData(Object key) {
        synchronized (dataStore) {
            return (T) dataStore.get(key);
        }
    }

    /**
     * Queues a value under the key; popParam gives the values back in the order they were pushed.
     */
    public static void pushParam(Object key, Object value) {
        synchronized (paramQueues) {
            LinkedList<Object> values = paramQueues.get(key);
            if (values == null) {
                values = new LinkedList<>();
                paramQueues.put(key, values);
            }
            values.add(value);
        }
    }

    /**
     * Removes and returns the oldest value queued under the key, or null when none is left.
     */
    @SuppressWarnings("unchecked")
    public static <T> T popParam(Object key) {
        synchronized (paramQueues) {
            LinkedList<Object> values = paramQueues.get(key);
            if (values == null || values.isEmpty()) {
                return null;
            }
            Object value = values.removeFirst();
            if (values.isEmpty()) {
                paramQueues.remove(key);
            }
            return (T) value;
        }
    }

    /**
     * Keeps one value per key in memory for the life of the process; a later put replaces it.
     */
    public static void putPreference(String key, Object value) {
        synchronized (preferences) {
            preferences.put(key, value);
        }
    }

    /**
     * The value last put under the key, or null. Reading does not remove it.
     */
    public static Object getPreference(String key) {
        synchronized (preferences) {
            return preferences.get(key);
        }
    }

    public static void removePreference(String key) {
        synchronized (preferences) {
            preferences.remove(key);
        }
    }
}
