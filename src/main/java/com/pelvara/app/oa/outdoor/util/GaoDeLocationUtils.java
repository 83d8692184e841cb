/*
 * Wraps the AMap location client with the same first-fix filtering as the Baidu wrapper, plus a
 * static BD09-to-GCJ02 conversion. startLocation creates the client and option lazily, sets
 * high-accuracy mode and the once flag, registers this object as listener, and starts it. Fixes
 * then go through onLocationChanged to the callback. stop() destroys the client and clears both
 * fields, so the next start builds fresh ones.
 */
package com.pelvara.app.oa.outdoor.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvara.lib.sdk.utils.App;

public class GaoDeLocationUtils implements AMapLocationListener {
    private AMapLocationClient locationClient;
    private OnGaoDeMapLocationInfoCallBack callBack;
    private AMapLocationClientOption locationOption;
    private boolean firstFix = true;
    private boolean continuous = true;//持续定位还是一次性定位

    /**
     * 地图坐标系转换算法
     *
     * @param lat BD09 的纬度坐标
     * @param lon BD09 的经度坐标
     * @return 返回 GCJ02 的坐标
     */
    public static double[] bd09ToGcj02(double lat, double lon) {
        // Removes the fixed offsets, moves the point to polar form with small sine and cosine
        // corrections to radius and angle, then converts it back.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double[] lonlat = new double[2];
        // Index 0 comes from the y term built from lat and index 1 from the x term built from lon,
        // so the result is ordered latitude then longitude.
        lonlat[0] = z * Math.sin(theta);
        lonlat[1] = z * Math.cos(theta);
        return lonlat;
    }


    @Override
    public void onLocationChanged(AMapLocation gaoDeLocation) {
        // While continuous is true, only the first fix delivered to a non-null callback gets
        // through; with it false, every non-null fix does.
        if (!firstFix && continuous)
            return;

        if (gaoDeLocation == null)
            return;

        if (callBack != null) {
            firstFix = false;
            callBack.onLocationReceived(gaoDeLocation);
        }
    }

    /**
     * 高德地图信息回调接口
     */
    public interface OnGaoDeMapLocationInfoCallBack {
        void onLocationReceived(AMapLocation aMapLocation);
    }

    /**
     * 设置回调接口
     */
    public void setCallBack(OnGaoDeMapLocationInfoCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContinuous(boolean isContinuous) {
        this.continuous = isContinuous;
    }

    /**
     * 持续定位
     */
    public void start() {
        startLocation(false);
    }

    /**
     * 开始定位
     */
    public void startLocation(boolean isOnceLocation) {
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(App.context);
            } catch (Exception e) {
                e.printStackTrace();
                // If the client cannot be built, the method returns without starting and the field
                // stays null, so a later call tries again.
                return;
            }
        }

        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
        }
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // true stops after one fix; start() passes false to get repeated fixes.
        locationOption.setOnceLocation(isOnceLocation);// 设置是否只定位一次
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();//启动定位
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
