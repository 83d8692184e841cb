/*
 * Reacts to boot completion and connectivity changes by starting MQTTService when it is not
 * running and a server address is configured; otherwise it only prepares AppController again.
 */
package com.pelvara.oa.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pelvara.oa.AppSettings;

public class ServerStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
        		|| ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
        	startConnection(context);
        }
    }

	public static void startConnection(Context context) {
		// The else branch covers both a running service and a missing server address; exceptions
		// from preparing are printed and not rethrown.
		if (!MQTTService.isServiceRunning(context)
				&& !TextUtils.isEmpty(AppSettings.getServerAddress(context))) {
			MQTTService.launch(context);
		} else {
			try {
				AppController.prepare();
				AppController.prepare(context, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
