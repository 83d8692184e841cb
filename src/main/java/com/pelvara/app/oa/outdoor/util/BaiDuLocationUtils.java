/*
 * Wraps the Baidu location client so that a caller receives location fixes through a callback.
 * start() builds a high-accuracy client with GPS, bd09ll coordinates and address text. It then
 * starts the client, registers this object as its listener, and begins a handler loop that calls
 * requestLocation every 3 seconds. Each fix arrives in onReceiveLocation, which passes it to the
 * callback under the firstFix/continuous rule. stop() ends the loop, unregisters the listener and
 * stops the client, and does nothing before start() has created a client.
 */
package com.pelvara.app.oa.outdoor.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

public class BaiDuLocationUtils extends BDAbstractLocationListener {
    private LocationClient locationClient;
    private OnBaiDuMapLocationInfoCallBack callBack;
    /**
     * Cleared only when a fix is actually handed to a non-null callback, so fixes that arrive
     * before setCallBack do not count as the first one.
     */
    private boolean firstFix = true;
    private boolean continuous = true;//持续定位还是一次性定位

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread must have one, and the polling requests run on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                locationClient.requestLocation();
                // Re-posting message 1 from its own handling makes an endless 3000 ms polling
                // loop, and only removeMessages(1) in stop() breaks it.
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    @Override
    public void onReceiveLocation(final BDLocation baiDuBdLocation) {
        PelvaraLog.debug("outdoor", "baidu onReceiveLocation");
        // With continuous true, only the first fix reaches the callback and later fixes are
        // dropped; with it false, every non-null fix is passed on.
        if (!firstFix && continuous) {
            return;
        }
        if (baiDuBdLocation == null) {
            return;
        }
        try {
            if (callBack != null) {
                firstFix = false;
                callBack.onLocationReceived(baiDuBdLocation);
            }
        } catch (Exception e) {
            PelvaraLog.error("outdoor", "error", e);
        }
    }

    private void startLocation() {

        LocationClient.setAgreePrivacy(true);
        try {
            this.locationClient = new LocationClient(App.context);     //声明LocationClient类
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true);
            option.setCoorType("bd09ll"); // 设置百度地图坐标系
            option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
            option.setIsNeedAddress(true);
            this.locationClient.setLocOption(option);
            this.locationClient.start();
            registerListener();
            // Starts the polling loop at once; an exception earlier in the block skips this, so no
            // polling begins and only the message is logged.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            PelvaraLog.error(e.getMessage());
        }
    }

    private void registerListener() {
        locationClient.registerLocationListener(this);  //注册监听函数
    }

    /**
     * 百度地图信息回调接口
     */
    public interface OnBaiDuMapLocationInfoCallBack {
        void onLocationReceived(BDLocation bdLocation);
    }

    /**
     * 设置回调接口
     */
    public void setCallBack(OnBaiDuMapLocationInfoCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContinuous(boolean isContinuous) {
        this.continuous = isContinuous;
    }

    /**
     * 开启定位服务
     */
    public void start() {
        startLocation();
    }

    /**
     * 停止定位服务
     */
    public void stop() {
        if (locationClient != null) {
            handler.removeMessages(1);
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
    }
}
