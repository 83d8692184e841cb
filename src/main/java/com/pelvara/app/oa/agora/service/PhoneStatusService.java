/*
 * Runs as a started Android service that watches the phone's call state for as long as it lives.
 * start launches it, onCreate publishes the instance through getInstance and registers a
 * call-state listener, and onDestroy unregisters the listener and clears the instance. The
 * listener only logs the idle and ringing states; going off-hook also posts a PhoneStatusEvent
 * with value 1 on the default EventBus for other components to act on.
 */
package com.pelvara.app.oa.agora.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.lib.sdk.log.PelvaraLog;

import de.greenrobot.event.EventBus;

/**
 * int CALL_STATE_IDLE = 0; // 空闲状态
 * int CALL_STATE_RINGING = 1; // 响铃状态
 * int CALL_STATE_OFFHOOK = 2; // 通话状态
 */
public class PhoneStatusService extends Service {

    private static final String TAG = PhoneStatusService.class.getSimpleName();
    /**
     * Set in onCreate; null before the service is created and after it is destroyed.
     */
    private static PhoneStatusService instance;

    private TelephonyManager telephonyManager;
    private InnerPhoneStateListener phoneStateListener;

    public static PhoneStatusService getInstance() {
        return instance;
    }

    /**
     * Calling this while the service already runs does not create a second instance; Android
     * routes the request to the running one.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, PhoneStatusService.class);
        mContext.startService(intent);
    }

    /**
     * stopSelf ends the service, which leads to onDestroy and removal of the listener.
     */
    public void stop() {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        phoneStateListener = new InnerPhoneStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state changes are requested, so onCallStateChanged is the one callback that
        // fires.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener so call-state callbacks stop once the service
            // ends.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // A stopped service is no longer handed out by getInstance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private class InnerPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    PelvaraLog.log(TAG, "空闲状态");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    PelvaraLog.log(TAG, "发现来电号码 :" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    PelvaraLog.log(TAG, "通话状态");
                    // Off-hook is the only state passed on to other components; ringing and idle
                    // are just logged.
                    EventBus.getDefault().post(new PhoneStatusEvent(1));
                    break;
                default:
                    break;
            }
        }
    }
}
