/*
 * Wraps the Baidu LocationClient behind ILocation, with results in bd09ll coordinates. The
 * constructor and init build the client and its options. The first start registers
 * locationListener and starts the client, and later calls on a running client only request another
 * fix. locationListener accepts a fixed set of location types and passes them to the listener as a
 * BDLocation. Any other type goes to the listener as an error tagged 1, with the type code and the
 * location description. destory stops the client, unregisters the listener and clears both fields.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

/**
 * 百度定位工具类
 */
public class OABDLocation implements ILocation {

    // callback
    private OnMapLocationListener listener;

    /**
     * Static and shared by all instances. While true, every result is reported as an error.
     */
    public static boolean providerDisabled;

    private LocationClient client = null;
    private LocationClientOption clientOption = null;

    /**
     * Cast to int when applied as the scan span, so 0 gives a single fix.
     */
    private long interval = 0;

    private long startTime;

    public OABDLocation() {
        this(0);
    }

    public OABDLocation(long interval) {
        this.interval = interval;
        initClient();
    }

    @Override
    public void init() {
        // On a running client only a new request is made and the options stay as they are.
        // Otherwise the client is created or reused, given fresh options and started.
        startTime = System.currentTimeMillis();
        PelvaraLog.debug("OABDLocation", "重新定位");
        if (client != null && client.isStarted()) {
            client.requestLocation();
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
        PelvaraLog.info("OABDLocation", "开始定位");
        startTime = System.currentTimeMillis();
        // Covers a start after destory, which nulled the client.
        if (client == null) {
            initClient();
        }
        // Registering only while the client is not started keeps the listener from being added
        // again on repeated start calls.
        if (!client.isStarted()) {
            client.registerLocationListener(locationListener);
            client.start();
        } else {
            client.requestLocation();
        }
    }

    @Override
    public void stop() {
        destory();
    }

    @Override
    public void destory() {
        if (client != null) {
            client.stop();
            client.unRegisterLocationListener(locationListener);
            // The client is dropped after stopping, so the next start builds a new one through
            // initClient.
            client = null;
        }
        listener = null;
    }

    public void initClient() {
        if (client == null) {
            // Set before the client is constructed, so consent is in place when the SDK creates
            // it.
            LocationClient.setAgreePrivacy(true);
            try {
                client = new LocationClient(App.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A fresh option set is built and applied on every call, including when an existing client
        // is reused.
        clientOption = new LocationClientOption();
        //可选，设置定位模式，默认高精度
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        clientOption.setCoorType("bd09ll");
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        clientOption.setScanSpan((int) interval);
        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        clientOption.setOpenGps(true);
        //可选，设置是否需要地址信息，默认不需要
        clientOption.setIsNeedAddress(true);
        //可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”，默认不需要
        clientOption.setIsNeedLocationDescribe(true);
        //可选，设置是否需要POI结果，可以在BDLocation.getPoiList里得到，默认不需要
        clientOption.setIsNeedLocationPoiList(true);
        //是否忽略杀死进程定位
        clientOption.setIgnoreKillProcess(true);
        //忽略缓存异常
        clientOption.SetIgnoreCacheException(true);

        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        clientOption.setEnableSimulateGps(false);
        client.setLocOption(clientOption);

    }

    /**
     * 实现监听
     */
    public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            long nowTime = System.currentTimeMillis();
            PelvaraLog.info("OABDLocation", "百度定位耗时:" + (nowTime - startTime) + "ms");
            // Results that arrive after destory are dropped because the listener is null.
            if (listener == null) {
                return;
            }
            if (providerDisabled) {
                listener.onErrorLocation(1, 4369, null);
                return;
            }
            // Only these location types, code 65 among them, count as a valid fix. Any other type
            // becomes an error.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail
                    || location.getLocType() == 65) {
                PelvaraLog.debug("百度定位", "经度:" + location.getLatitude() + ",纬度:" + location.getLongitude());
                listener.onLocationChanged(location, null, null);
            } else {
                // The Baidu type code is passed as the error code, with the location description
                // as the message.
                listener.onErrorLocation(1, location.getLocType(), location.getLocationDescribe());
            }
        }
    };


}
