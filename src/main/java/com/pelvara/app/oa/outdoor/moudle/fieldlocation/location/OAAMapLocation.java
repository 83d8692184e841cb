/*
 * Wraps the AMap location client behind ILocation and passes results to an OnMapLocationListener.
 * The constructor builds the client in high-accuracy mode with addresses. An interval of 0 asks
 * for a single fix, and any other value repeats at that many milliseconds. onLocationChanged
 * reports either the AMapLocation or an error tagged 2. It also reads the static providerDisabled
 * flags of this wrapper and the Baidu and Tencent wrappers together to decide when to show a toast
 * about the AMap result.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

/**
 * 高德定位
 */
public class OAAMapLocation implements AMapLocationListener, ILocation {

    // callback
    private OnMapLocationListener listener;

    /**
     * Static, so it is shared by all instances. While true, every result is reported to the
     * listener as an error.
     */
    public static boolean providerDisabled;

    private AMapLocationClient client = null;
    private AMapLocationClientOption clientOption = null;

    // 定位时间间隔
    private long interval = 0;

    /**
     * Set by init and start, and used only to log how long each fix took.
     */
    private long startTime;

    public OAAMapLocation() {
        this(0);
    }

    public OAAMapLocation(long interval) {
        this.interval = interval;
        initClient();
    }

    /**
     * 初始化定位相关
     */
    private void initClient() {
        // An existing client is reused. If creating one throws, the method returns with client
        // still null, and start then does nothing. The options are rebuilt on each call and
        // applied after the listener is set.
        if (client == null) {
            try {
                client = new AMapLocationClient(App.context);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        clientOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔(单位毫秒)，间隔为0时为单次定位
        clientOption.setNeedAddress(true);
        // With an interval of 0 the client is told to stop after one result.
        if (interval == 0) {
            clientOption.setOnceLocation(true);
        }
        clientOption.setInterval(interval);
        client.setLocationListener(this);
        client.setLocationOption(clientOption);
    }

    @Override
    public void init() {
        // A running client is asked again. Otherwise the client is built, or reused if it exists
        // but is stopped, and then started.
        startTime = System.currentTimeMillis();
        PelvaraLog.debug("OAAMapLocation", "重新定位");
        if (client != null && client.isStarted()) {
            client.startLocation();
        } else {
            initClient();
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
        if (client != null) {
            PelvaraLog.debug("OAAMapLocation", "开始定位");
            client.startLocation();
        }
    }

    @Override
    public void stop() {
        // Same as destory: the client is released and nulled and the listener dropped, so a later
        // start does nothing until init rebuilds the client.
        destory();
    }

    @Override
    public void destory() {
        if (client != null) {
            if (client.isStarted()) {
                client.stopLocation();
            }
            client.onDestroy();
            client = null;
        }
        listener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        long nowTime = System.currentTimeMillis();
        PelvaraLog.debug("OAAMapLocation", "高德定位耗时:" + (nowTime - startTime) + "ms");
        // After destory the listener is null, so late results are dropped.
        if (listener == null) {
            return;
        }
        if (providerDisabled) {
            listener.onErrorLocation(2, 4369, null);
            return;
        }
        if (location != null) {
            if (location.getErrorCode() == 0) {
                PelvaraLog.debug("OAAMapLocation", "经度:" + location.getLatitude() + "," + location.getLongitude());
                listener.onLocationChanged(null, location, null);
                // 百度定位被禁用、高德和腾讯定位可用时提示高德定位结果
                if (OABDLocation.providerDisabled && !providerDisabled && !OATencentLocation.providerDisabled) {
                    App.showToast("高德定位成功");
                }
            } else {
                // The AMap error code and text are passed on unchanged.
                listener.onErrorLocation(2, location.getErrorCode(), location.getErrorInfo());

                if (OABDLocation.providerDisabled && !providerDisabled && !OATencentLocation.providerDisabled) {
                    App.showToast("高德定位失败");
                }
            }
        } else {
            // A null result is reported with the same code as the disabled case.
            listener.onErrorLocation(2, 4369, null);

            if (OABDLocation.providerDisabled && !providerDisabled && !OATencentLocation.providerDisabled) {
                App.showToast("高德定位失败");
            }
        }
    }

}
