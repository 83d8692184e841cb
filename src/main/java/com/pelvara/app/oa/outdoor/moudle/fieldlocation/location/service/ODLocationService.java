/*
 * Foreground service that tracks field location and uploads each fix. onCreate shows a fixed
 * notification and reads whether an open from another device is pending. It then creates an
 * OABDLocation with the configured interval (60000 when the configuration is 0), registers a
 * listener and starts it. Each fix from any of the three vendors is converted to a FieldLocation
 * and handed, with its time and two flags, to a new UpLoadLocationThread; both flags are cleared
 * after the first dispatch. onDestroy stops the provider before the base class removes the
 * foreground notification.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.UpLoadLocationThread;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.util.TextNotification;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.map.geolocation.TencentLocation;

/**
 * @describe 定位服务
 */
public class ODLocationService extends BaseForegroundService {

    private ILocation locationProvider;
    /**
     * True while an open from another device still has to be reported; it travels with the first
     * upload and is then cleared in memory and in preferences.
     */
    private boolean openFieldPending;
    /**
     * True until the first fix has been dispatched; passed to the upload as its tracking flag.
     */
    private boolean firstLocation = true;

    /**
     * Starts the service with an explicit intent; a null context is ignored.
     */
    public static void startService(Context context){
        if (context == null) {
            return;
        }
        Intent service = new Intent(context, ODLocationService.class);
        context.startService(service);
    }

    /**
     * Stops the service with an explicit intent; a null context is ignored.
     */
    public static void stopService(Context context) {
        if (context == null) {
            return;
        }
        Intent service = new Intent(context, ODLocationService.class);
        context.stopService(service);
    }

    /**
     * Builds the ongoing notification from string resources and makes it the foreground
     * notification through updateNotification.
     */
    public void startNotification(){
        TextNotification.NotifyContent content = new TextNotification.NotifyContent();
        content.setTitle(getResources().getString(R.string.od_out_door_field_name));
        content.setText(getResources().getString(R.string.od_field_location_notify));
        content.setTicker(getResources().getString(R.string.od_field_location_notify));
        updateNotification(new TextNotification(this).createNotification(content));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the notification channel already exists when the
        // notification is posted.
        startNotification();
        firstLocation = true;
        openFieldPending = ODPreferences.isMapFieldOtherDevice();
        // An existing provider is reused; a configured interval of 0 becomes 60000.
        if(locationProvider == null){
            locationProvider = new OABDLocation(ODPreferences.getMapFieldConfigTime() == 0 ?
                        60000 : ODPreferences.getMapFieldConfigTime());
        }
        locationProvider.setListener(new OnMapLocationListener() {
            @Override
            public void onLocationChanged(BDLocation location, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                // Only the first non-null fix is used, checked in the order Baidu, AMap, Tencent;
                // time stays 0 when the Baidu fix has no time string.
                FieldLocation fieldLocation = null;
                long time = 0;
                if(location != null){
                    fieldLocation = LocationUtil.fromBDLocation(location);
                    if(!TextUtils.isEmpty(location.getTime())) {
                        // The Baidu time is a string parsed with dateTimeFormat into epoch
                        // milliseconds, while the AMap and Tencent times are already longs.
                        time = ODDateUtils.parseDate(location.getTime(), ODDateUtils.dateTimeFormat).getTime();
                    }
                } else if(aMapLocation != null){
                    // Vendor 1 makes the converter turn GCJ-02 coordinates into BD-09, so all
                    // uploads use the same coordinate system as Baidu fixes.
                    fieldLocation = LocationUtil.fromAMapLocation(aMapLocation, 1);
                    time = aMapLocation.getTime();
                } else if(tencentLocation != null){
                    fieldLocation = LocationUtil.fromTencentLocation(tencentLocation,1);
                    time = tencentLocation.getTime();
                }
                if(fieldLocation == null){
                    return;
                }
                // The flags are read before they are cleared below: the first fix sends (true,
                // pending), and every later fix sends (false, false).
                new UpLoadLocationThread(fieldLocation, time, firstLocation, openFieldPending).start();
                if (firstLocation) {
                    firstLocation = false;
                }
                if(openFieldPending){
                    openFieldPending = false;
                    ODPreferences.setMapFieldOtherDevice(false);
                }
            }

            // Start and error callbacks are deliberately left empty here.
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onErrorLocation(int vendor, int error, String msg) {

            }
        });
        locationProvider.start();
    }

    @Override
    public void onDestroy() {
        if(locationProvider != null){
            // Stopped and dropped before super.onDestroy removes the foreground notification; a
            // later onCreate builds a new provider.
            locationProvider.stop();
            locationProvider = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PelvaraLog.debug("ODLocationService", "onStartCommand");
        // Only logs; the restart behaviour comes from the base class returning START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

}
