/*
 * Gets the device position from one of three location SDKs, chosen by a numeric type (1 Baidu, 2
 * GaoDe, 4 Tencent), and draws it on a Baidu map together with a circle for each attendance site's
 * allowed distance. setLocationType starts a one-shot request on the chosen client. Its callback
 * drops the result unless the type still matches. Otherwise it copies the fix into that source's
 * own PoiData, makes it currentPoi and redraws the overlays, and it recenters the map while the
 * locating flag is set. Drawing and centering do nothing until bindMapView has supplied a map, and
 * sites appear only after setAttendanceSpan. Fixes from types 2 and 4 are converted from GCJ-02 to
 * BD-09 before they are placed on the map.
 */
package com.pelvara.app.oa.attendance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.GaoDeLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.TencentLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.map.geolocation.TencentLocation;

import java.text.DecimalFormat;
import java.util.List;

public class AttendanceMapsUtils {
    private TencentLocationUtils tencentUtils;
    /**
     * Each SDK's last fix is kept in its own PoiData, so switchLocationSource can show a cached
     * fix at once without waiting for a new one.
     */
    private PoiData tencentPoi;
    private BaiDuLocationUtils baiduUtils;
    /**
     * The fix being shown and returned by getCurrentPoi. It points at the PoiData of the last
     * applied or selected source, and it is null until a fix arrives.
     */
    private PoiData currentPoi;
    private GaoDeLocationUtils gaodeUtils;
    // 定位来源：1 百度，2 高德，4 腾讯
    private int locationType = 1;
    private PoiData gaodePoi;
    private PoiData baiduPoi;
    /**
     * The dialog is built on the first showGpsGuideDialog call and reused on every later call.
     */
    private AlertDialog gpsDialog;

    private Context context;
    private AttendanceSpan attendanceSpan;
    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Set only when the Baidu client is first created, and cleared by the callback of any source.
     * While it is set, an applied fix also recenters the map.
     */
    private boolean locating;

    /**
     * BD-09 coordinates of the last drawn or queried fix, written by drawOverlays and getLatLng.
     */
    private double latitude;
    private double longitude;


    /**
     * Reuses the cached PoiData, so a reference obtained earlier from getCurrentPoi sees the new
     * values. The accuracy is rounded to a whole number for the title, so 23.6 becomes "24".
     */
    private void applyGaoDeLocation(AMapLocation aMapLocation) {
        if (gaodePoi == null) {
            gaodePoi = new PoiData();
        }
        gaodePoi.longitude = aMapLocation.getLongitude();
        gaodePoi.latitude = aMapLocation.getLatitude();
        gaodePoi.province = aMapLocation.getProvince();
        gaodePoi.city = aMapLocation.getCity();
        gaodePoi.district = aMapLocation.getDistrict();
        gaodePoi.addressTitle = String.format(context.getResources().getString(R.string.location_poi_info_title),
                formatAccuracy(aMapLocation.getAccuracy()));
        gaodePoi.addressDetail = aMapLocation.getAddress();
        currentPoi = gaodePoi;
        drawOverlays(attendanceSpan);
        if (locating) {
            moveMapToCenter(attendanceSpan);
        }
    }

    /**
     * Same steps as the GaoDe path, applied to the Tencent fix and its own cached PoiData.
     */
    private void applyTencentLocation(TencentLocation location) {
        if (tencentPoi == null) {
            tencentPoi = new PoiData();
        }
        tencentPoi.longitude = location.getLongitude();
        tencentPoi.latitude = location.getLatitude();
        tencentPoi.province = location.getProvince();
        tencentPoi.city = location.getCity();
        tencentPoi.district = location.getDistrict();
        tencentPoi.addressTitle = String.format(context.getResources().getString(R.string.location_poi_info_title),
                formatAccuracy(location.getAccuracy()));
        tencentPoi.addressDetail = location.getAddress();
        currentPoi = tencentPoi;
        drawOverlays(attendanceSpan);
        if (locating) {
            moveMapToCenter(attendanceSpan);
        }
    }

    private void showGpsGuideDialog() {
        // A dialog needs an Activity that is not finishing, so with any other context nothing is
        // shown.
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }

        if (gpsDialog == null) {
            final View view = LayoutInflater.from(context).inflate(R.layout
                    .layout_dialog_guide_open_gps, null);
            View cancelView = view.findViewById(R.id.img_cancle);
            cancelView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                    }
                }
            });

            view.findViewById(R.id.setting_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Opening the system location settings also stops all running location
                    // requests. If no activity handles the intent, a toast asks the user to turn
                    // on GPS by hand. The dialog is dismissed in both cases.
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(intent, 0);
                        stopLocation();
                    } catch (Exception e) {
                        App.showToast("跳转失败,请到 设置-位置 中手动打开GPS");
                    }
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                    }
                }
            });
            gpsDialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .create();
        }
        gpsDialog.show();
    }

    /**
     * Adds overlays without clearing the map: a translucent red circle and a centred site marker.
     * The radius is truncated to an int, so 150.9 becomes 150.
     */
    private void drawSiteCircle(double latitude, double longitude, double radius) {

        if (baiduMap == null) {
            return;
        }

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(latitude, longitude));
        circleOptions.radius((int) radius);
        circleOptions.stroke(new Stroke(1, 0xFFF44236));
        circleOptions.fillColor(0x1FF44236);
        baiduMap.addOverlay(circleOptions);

        MarkerOptions centerMarker = new MarkerOptions();
        centerMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.kaoqin_place_icon));
        centerMarker.anchor(0.5f, 0.5f);
        centerMarker.position(new LatLng(latitude, longitude));
        baiduMap.addOverlay(centerMarker);
    }


    /**
     * Any site with an allowed distance of 500 or more gives zoom 15; with no sites, or all
     * distances below 500, the zoom is 16. For example, distances [200, 600] give 15.
     */
    private float calcZoomLevel(AttendanceSpan span) {
        final float DEFAULT_ZOOM = 16f;
        if (span != null && span.site_list != null && span.site_list.size() > 0) {

            for (int i = 0; i < span.site_list.size(); i++) {
                if (span.site_list.get(i).allow_distance != null && span.site_list.get(i).allow_distance >= 500d) {
                    return 15f;
                }
            }
        }
        return DEFAULT_ZOOM;
    }

    /**
     * 校验传入权限
     *
     * @param permission 权限名称
     * @return true 且仅当permission已授予，其他返回false
     */
    private boolean hasPermission(@NonNull final String permission) {
        return Utils.hasPermission(context, permission);
    }


    /**
     * The "###" pattern keeps no decimals and rounds with DecimalFormat's default half-even mode,
     * so 12.5 gives "12" and 13.5 gives "14".
     */
    private String formatAccuracy(double accuracy) {
        DecimalFormat df = new DecimalFormat("###");
        return df.format(accuracy);
    }

    /**
     * The client and its callback are created only on the first call; later calls just restart the
     * one-shot request. The callback ignores a fix that arrives after the user has switched to
     * another source.
     */
    private void startBaiDuLocation() {
        if (baiduUtils == null) {
            locating = true;
            baiduUtils = new BaiDuLocationUtils();
            baiduUtils.setContinuous(false);
            baiduUtils.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                @Override
                public void onLocationReceived(BDLocation location) {
                    if (locationType != 1) {
                        return;
                    }
                    PelvaraLog.debug("AttendanceMap", location.toString());
                    applyBaiDuLocation(location);
                    // Cleared after the fix is applied, so later fixes update the overlays without
                    // moving the map.
                    locating = false;
                }
            });
        }
        baiduUtils.start();
    }

    /**
     * Unlike the Baidu path, this never sets locating, so a GaoDe fix recenters the map only if
     * the flag is still set from a Baidu start.
     */
    private void startGaoDeLocation() {
        if (gaodeUtils == null) {
            gaodeUtils = new GaoDeLocationUtils();
            gaodeUtils.setContinuous(false);
            gaodeUtils.setCallBack(new GaoDeLocationUtils.OnGaoDeMapLocationInfoCallBack() {
                @Override
                public void onLocationReceived(AMapLocation location) {
                    if (locationType != 2) {
                        return;
                    }
                    PelvaraLog.debug("AttendanceMap", location.toString());
                    applyGaoDeLocation(location);
                    locating = false;
                }
            });
        }
        gaodeUtils.start();
    }

    private void startTencentLocation() {
        if (tencentUtils == null) {
            tencentUtils = new TencentLocationUtils();
            tencentUtils.setContinuous(false);
            tencentUtils.setCallback(new TencentLocationUtils.OnTencentMapLocationInfoCallBack() {
                @Override
                public void onLocationInfo(TencentLocation tencentLocation) {
                    if (locationType != 4) {
                        return;
                    }
                    PelvaraLog.debug("AttendanceMap", tencentLocation.toString());
                    applyTencentLocation(tencentLocation);
                    locating = false;
                }
            });
        }
        tencentUtils.start();
    }

    /**
     * Baidu reports accuracy through getRadius and the address through getAddrStr. Its coordinates
     * are stored unchanged because drawOverlays and moveMapToCenter use type 1 directly.
     */
    private void applyBaiDuLocation(BDLocation location) {
        if (baiduPoi == null) {
            baiduPoi = new PoiData();
        }
        baiduPoi.longitude = location.getLongitude();
        baiduPoi.latitude = location.getLatitude();
        baiduPoi.province = location.getProvince();
        baiduPoi.city = location.getCity();
        baiduPoi.district = location.getDistrict();
        baiduPoi.addressTitle = String.format(context.getResources().getString(R.string
                .location_poi_info_title), formatAccuracy(location.getRadius()));
        baiduPoi.addressDetail = location.getAddrStr();
        currentPoi = baiduPoi;
        drawOverlays(attendanceSpan);
        if (locating) {
            moveMapToCenter(attendanceSpan);
        }
    }


    /**
     * The context supplies resources and system services. When it is an Activity, it also hosts
     * the GPS dialog and the permission requests.
     */
    public AttendanceMapsUtils(Context context) {
        this.context = context;
    }

    /**
     * 设置考勤范围
     */
    public void setAttendanceSpan(AttendanceSpan attendanceSpan) {
        this.attendanceSpan = attendanceSpan;
    }


    /**
     * Stops every client that has been created; a source that was never started is skipped.
     */
    public void stopLocation() {
        if (baiduUtils != null) {
            baiduUtils.stop();
        }

        if (gaodeUtils != null) {
            gaodeUtils.stop();
        }

        if (tencentUtils != null) {
            tencentUtils.stop();
        }
    }

    /**
     * Clears the whole map and redraws it: the circles and markers of valid sites, then the device
     * dot. Sites missing a latitude, longitude or allowed distance are skipped. Nothing is drawn
     * without a fix or a bound map.
     */
    public void drawOverlays(AttendanceSpan attendanceSpan) {
        if (currentPoi == null || baiduMap == null) {
            return;
        }
        baiduMap.clear();

        MarkerOptions option = new MarkerOptions();
        option.icon(BitmapDescriptorFactory.fromResource(R.drawable.attend_blue_dot));
        option.anchor(0.5f, 0.5f);
        // GaoDe and Tencent fixes are treated as GCJ-02 and converted for the Baidu map; Baidu
        // fixes are placed as they are.
        if (locationType == 2 || locationType == 4) {
            double[] latlng = MapUtils.gcj02ToBd09(currentPoi.latitude, currentPoi.longitude);
            option.position(new LatLng(latlng[0], latlng[1]));
            latitude = latlng[0];
            longitude = latlng[1];
        } else {
            option.position(new LatLng(currentPoi.latitude, currentPoi.longitude));
            latitude = currentPoi.latitude;
            longitude = currentPoi.longitude;
        }

        if (attendanceSpan != null && attendanceSpan.site_list != null && attendanceSpan
                .site_list.size() > 0) {
            for (int i = 0; i < attendanceSpan.site_list.size(); i++) {
                if (attendanceSpan.site_list.get(i).latitude != null && attendanceSpan.site_list
                        .get(i).longitude != null && attendanceSpan.site_list.get(i)
                        .allow_distance != null) {
                    drawSiteCircle(attendanceSpan.site_list.get(i).latitude, attendanceSpan
                            .site_list.get(i).longitude, attendanceSpan.site_list.get(i)
                            .allow_distance);
                }
            }
        }

        baiduMap.addOverlay(option);
    }

    /**
     * Shows the new source's cached fix at once (null if that source never reported), then starts
     * a fresh request. The map is only cleared here; the overlays come back when drawOverlays next
     * runs. Types other than 1, 2 and 4 leave currentPoi unchanged but still update locationType.
     */
    public void switchLocationSource(int type) {
        if (type == 1) {
            if (baiduMap != null) {
                baiduMap.clear();
            }
            currentPoi = baiduPoi;
        } else if (type == 2) {
            if (baiduMap != null) {
                baiduMap.clear();
            }
            currentPoi = gaodePoi;
        } else if (type == 4) {
            if (baiduMap != null) {
                baiduMap.clear();
            }
            currentPoi = tencentPoi;
        }
        setLocationType(type);
    }

    /**
     * Shows the GPS guide only when the enabled-provider list lacks GPS and the application-wide
     * hasRemindGps flag is still false. Setting the flag first means later calls do not show it
     * again.
     */
    public void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        List<String> accessibleProviders = locationManager.getProviders(true);
        if (accessibleProviders != null && !accessibleProviders.contains(LocationManager
                .GPS_PROVIDER) && !WbgApplicationLike.hasRemindGps) {
            WbgApplicationLike.hasRemindGps = true;
            showGpsGuideDialog();
        }
    }

    /**
     * 申请定位权限
     */
    public void requestLocationPermission() {
        // Requests fine location first (request code 10003), then coarse location (10004). Only
        // when both are granted does it go on to the GPS check. With a context that is not an
        // Activity, a missing permission leads to nothing.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (context instanceof Activity) {
                PermissionHintDialog.getInstance().requestPermissions((Activity) context, "此功能需要定位权限",
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10003);
            }
        } else if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (context instanceof Activity) {
                PermissionHintDialog.getInstance().requestPermissions((Activity) context, "此功能需要定位权限",
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10004);
            }
        } else {
            checkGpsEnabled();
        }
    }


    public int getLocationType() {
        return locationType;
    }

    public PoiData getCurrentPoi() {
        return currentPoi;
    }

    public boolean hasCurrentPoi() {
        return currentPoi != null;
    }

    /**
     * The type is stored before the client starts, so that client's callback check accepts the
     * result. An unknown type only changes the stored value.
     */
    public void setLocationType(int type) {
        this.locationType = type;

        switch (type) {
            case 1:
                startBaiDuLocation();
                break;
            case 2:
                startGaoDeLocation();
                break;

            case 4:
                startTencentLocation();
                break;
        }
    }

    /**
     * Nothing is drawn before this call. If a span is already set, it centers the map and draws
     * using whatever fix is cached.
     */
    public void bindMapView(MapView mapView) {
        this.mapView = mapView;
        this.baiduMap = mapView.getMap();

        if (this.attendanceSpan != null) {
            moveMapToCenter(attendanceSpan);
            drawOverlays(attendanceSpan);
        }
    }

    /**
     * Centers on the device's fix, not on the sites, using the zoom from calcZoomLevel. It needs a
     * fix, a span, a map and a view.
     */
    public void moveMapToCenter(AttendanceSpan attendanceSpan) {
        if (currentPoi == null) {
            return;
        }
        if (attendanceSpan == null) {
            return;
        }

        if (baiduMap != null && mapView != null) {
            if (locationType == 2 || locationType == 4) {
                double[] latlng = MapUtils.gcj02ToBd09(currentPoi.latitude, currentPoi.longitude);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latlng[0], latlng[1]), calcZoomLevel(attendanceSpan)));
            } else {
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(currentPoi.latitude,
                        currentPoi.longitude), calcZoomLevel(attendanceSpan)));
            }
        }
    }

    /**
     * Returns {latitude, longitude} in BD-09, converting every type other than 1, and stores the
     * values in the fields. Returns null when there is no fix.
     */
    public double[] getLatLng() {
        if (currentPoi == null) {
            return null;
        }
        if (locationType != 1) {
            double[] latlng = MapUtils.gcj02ToBd09(currentPoi.latitude, currentPoi.longitude);
            latitude = latlng[0];
            longitude = latlng[1];
        } else {
            latitude = currentPoi.latitude;
            longitude = currentPoi.longitude;
        }
        return new double[]{latitude, longitude};
    }

    public void refreshMapCenter() {
        if (attendanceSpan != null) {
            moveMapToCenter(attendanceSpan);
        }
    }
}
