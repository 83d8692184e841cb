/*
 * Answers a web page's request for a one-shot device position using the AMap location client. The
 * client and its listener are created on the first call and then reused. handle stores the params
 * and pushes the callback before starting a fix, and the listener pops that callback when the
 * result arrives. Coordinates are returned as the client gives them, unless params ask for
 * "wgs84", in which case they are converted with MapUtils.gcj02ToWgs84. onDestroy releases the
 * client.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

/**
 * Location
 */
@JsHandler
public class LocationGetHandler extends BaseHandler<LocationGetHandler.Params> {
    public LocationGetHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Null until the first handle call, and null again after onDestroy, so the next call rebuilds
     * the client and its listener.
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * Params of the most recently started request, read by the listener when a fix arrives; each
     * started call overwrites it.
     */
    private Params mParams;

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void handle(WBGWebView view, final Params params, final JSCallback callback, final String action) {
        // If construction fails, the exception message goes to the page and the client stays null,
        // so the next call tries again.
        if (mLocationClient == null) {
            try {
                mLocationClient = new AMapLocationClient(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
                callback.respond(NativeResponse.withMessage("error: " + e.getMessage()));
                return;
            }

            AMapLocationClientOption opt = new AMapLocationClientOption();
            // Once-location mode stops after one fix, so each startLocation pairs with the one
            // callback pushed just before it.
            opt.setOnceLocation(true);
            opt.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(opt);

            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A null location is ignored, and the pushed callback stays queued.
                    if (aMapLocation == null) {
                        return;
                    }

                    JSCallback callback = popCallback();

                    if (aMapLocation.getErrorCode() != 0) {
                        callback.respond(NativeResponse.withMessage("error: " + aMapLocation.getErrorInfo()));
                    } else {
                        JSONObject data = new JSONObject();
                        // The type is compared ignoring case; null params, a null type or any
                        // other value return the raw client coordinates.
                        if (mParams != null && "wgs84".equalsIgnoreCase(mParams.type)) {
                            LatLng wgs84 = MapUtils.gcj02ToWgs84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            JsonHelp.put(data, "latitude", wgs84.latitude);
                            JsonHelp.put(data, "longitude", wgs84.longitude);
                        } else {
                            JsonHelp.put(data, "latitude", aMapLocation.getLatitude());
                            JsonHelp.put(data, "longitude", aMapLocation.getLongitude());
                        }
                        callback.respond(NativeResponse.withData(data));
                    }
                }
            });
        }

        // Only the coarse permission is checked. Without it the permission is requested and the
        // page gets an error at once, so the page must call again after the permission is granted.
        boolean useFineLocation = Utils.hasPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!useFineLocation) {
            mFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RC_PERMISSION_LOCATION);
            callback.respond(NativeResponse.withMessage("no coarse location permission"));
        } else {
            // Params and callback are stored before startLocation so the listener can find both
            // when the fix arrives.
            mParams = params;
            pushCallback(callback);
            mLocationClient.startLocation();
        }
    }


    public static class Params {
        public String type; // gc02 or wgs84
    }

}
