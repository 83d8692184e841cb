/*
 * Wraps the shared Tencent location manager behind ILocation. It requests GCJ-02 coordinates and
 * passes each update to an OnMapLocationListener. start and init register this object for updates
 * at the configured interval. An interval of 0 is treated as single-shot: the first callback after
 * init is reported, updates are then removed, and pendingFirstFix drops any callback that still
 * arrives. Errors are reported tagged 4.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 腾讯地图定位
 */
public class OATencentLocation implements ILocation, TencentLocationListener{

    // callback
    private OnMapLocationListener listener;

    /**
     * Static and shared by all instances. While true, callbacks are reported as errors.
     */
    public static boolean providerDisabled;

    private TencentLocationManager locationManager = null;
    private TencentLocationRequest locationRequest = null;

    private long interval = 0;
    /**
     * True when the interval is 0. onLocationChanged then handles only one callback and removes
     * updates itself.
     */
    private boolean singleShot = false;
    /**
     * Reset to true only by init, and set to false after the first callback that gets past the
     * disabled check.
     */
    private boolean pendingFirstFix = true;

    private long startTime;

    public  OATencentLocation(){
        this(0);
    }
    public OATencentLocation(long interval){
        this.interval = interval;
        initManager();
    }

    private void initManager() {
        locationManager = TencentLocationManager.getInstance(App.context);
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(4);
        locationRequest.setInterval(interval);
        singleShot = interval == 0;
    }

    @Override
    public void init() {
        // Re-arms single-shot reporting and requests updates again. If destory has cleared the
        // manager, it is fetched and configured again and then started.
        pendingFirstFix = true;
        startTime = System.currentTimeMillis();
        if (locationManager != null) {
            PelvaraLog.info("OATencentLocation", "重新定位");
            locationManager.requestLocationUpdates(locationRequest, this);
        }else{
            initManager();
            start();
        }
    }

    @Override
    public void setListener(OnMapLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        if (locationManager != null) {
            PelvaraLog.info("OATencentLocation", "开始定位");
            locationManager.requestLocationUpdates(locationRequest, this);
        }
    }

    @Override
    public void stop() {
        destory();
    }

    @Override
    public void destory() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // Cleared after removal, so start does nothing until init fetches the manager again.
            locationManager = null;
        }
        listener = null;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        long nowTime = System.currentTimeMillis();
        PelvaraLog.info("OATencentLocation", "腾讯定位耗时:" + (nowTime - startTime) + "ms");
        if (listener == null){
            return;
        }
        // In single-shot mode any callback after the first is ignored, even one that arrives
        // before removeUpdates takes effect.
        if (singleShot && !pendingFirstFix) {
            return;
        }
        // Returns before pendingFirstFix is cleared and before updates are removed, so while
        // disabled each callback reports an error and updates keep coming.
        if (providerDisabled) {
            listener.onErrorLocation(4, 4369, null);
            return;
        }
        if (tencentLocation != null && i == TencentLocation.ERROR_OK) {
            PelvaraLog.info("OATencentLocation", "经纬度:" + tencentLocation.getLatitude() + "," + tencentLocation.getLongitude());
            listener.onLocationChanged(null, null, tencentLocation);
            // 百度和高德定位被禁用、腾讯定位可用时提示腾讯定位结果
            if (OABDLocation.providerDisabled && OAAMapLocation.providerDisabled && !providerDisabled) {
                App.showToast("腾讯定位成功");
            }
        } else {
            // A non-null location with a failing code passes the SDK code. A null location uses
            // the same code as the disabled case.
            if (tencentLocation != null) {
                listener.onErrorLocation(4, i, null);
            }else{
                listener.onErrorLocation(4, 4369, null);
            }

            if (OABDLocation.providerDisabled && OAAMapLocation.providerDisabled && !providerDisabled) {
                App.showToast("腾讯定位失败");
            }
        }
        // Marks the first callback as handled and, in single-shot mode, stops further updates.
        pendingFirstFix = false;
        if (singleShot && locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }
}
