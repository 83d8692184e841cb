/*
 * Background service that prepares AppController when created and, one minute later, runs
 * MqttStartTask once on a Timer. It asks the system to restart it with its last intent after a
 * kill and relaunches itself from onDestroy, so stopping it leads to a fresh start.
 * isServiceRunning and launch are the static helpers that ServerStartReceiver uses to start it
 * only when no instance is running.
 */
package com.pelvara.oa.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.pelvara.oa.sdk.log.AppLogger;

import java.util.Timer;

public class MQTTService extends Service {
	
	Timer timer = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			// Both prepare calls share one try, so if the first throws the second is skipped; the
			// failure is only logged and creation continues.
			AppController.prepare();
			AppController.prepare(getApplicationContext(),true);
		} catch (Exception e) {
			AppLogger.d("hewei", "servicecreate_exception="+e.getMessage());
		}
		timer = new Timer();
		// A one-shot delay of 60 * 1000 ms, that is 60 seconds after creation.
		timer.schedule(new MqttStartTask(this), 60 * 1000);
		
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("hewei", "mqtt===onStart");
		super.onStart(intent, startId);
	}

	// 服务被销毁时重新启动自身
	@Override
	public void onDestroy() {
		if (timer != null) {
			// Cancelling stops a still-pending start task from firing after the service is
			// destroyed.
			timer.cancel();
		}
		Log.v("hewei", "mqtt===destory");
		launch(getApplicationContext());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("hewei", "mqtt===onStartCommand");
		// Asks the system to recreate the service after it is killed and to redeliver the last
		// intent.
		return START_REDELIVER_INTENT;
	}
	
	public static boolean isServiceRunning(Context context) {
        // Get the ActivityManager class object to manage the services of our phone
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Check all running services
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // If the name of service is the name of our service then it is running
            if (MQTTService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void launch(Context context) {
        // Start the service
        Intent intent = new Intent(context, MQTTService.class);
        context.startService(intent);
    }

}
