/*
 * Wraps a lazily created Baidu MapView and an AttendanceMapsUtils instance for AttendanceActivity,
 * forwarding lifecycle calls and location queries to them. ensureMapView builds the map view
 * inside the given container. Once Baidu reports it loaded, the view is bound to mapsUtils and
 * span overlays can be drawn. startLocating also queues a delayed message on a handler, which asks
 * the activity to show a failure dialog if mapsUtils still has no current POI by then.
 */
package com.pelvara.app.oa.attendance.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.utils.AttendanceMapsUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.lang.ref.WeakReference;

public class AttendanceMapDelegate implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener {

    private AttendanceMapsUtils mapsUtils;

    private MapView mapView;

    private AttendanceActivity activity;

    private AttendanceMapHandler handler;

    private FrameLayout container;

    private boolean mapLoaded;

    /**
     * Holds the delegate through a WeakReference so the delayed message does not keep it strongly
     * reachable. If the delegate has been collected, the message is dropped.
     */
    private static class AttendanceMapHandler extends Handler {

        private WeakReference<AttendanceMapDelegate> delegateRef;

        AttendanceMapHandler(AttendanceMapDelegate delegate) {
            this.delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 2, the code startLocating posts, is handled; other messages go to the
            // default Handler behaviour.
            if (msg.what != 2) {
                super.handleMessage(msg);
            } else if (delegateRef.get() != null) {
                delegateRef.get().checkLocation();
            }
        }
    }

    public AttendanceMapDelegate(AttendanceActivity activity, FrameLayout container) {
        this.activity = activity;
        this.handler = new AttendanceMapHandler(this);
        this.container = container;
        this.mapsUtils = new AttendanceMapsUtils(activity);
    }

    private void checkLocation() {
        if (!mapsUtils.hasCurrentPoi()) {
            activity.showLocationFailedTipsDialog();
        }
    }

    /**
     * Adds the map view full-size to the container and calls onCreate and onResume on it straight
     * away. Zoom 16.5 and a hidden compass set the initial look, and this delegate is registered
     * for the load and marker callbacks.
     */
    private void initMap() {
        mapView = new MapView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(mapView, layoutParams);
        mapView.onCreate(activity, null);
        mapView.onResume();
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.5f));
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(this);
    }

    /**
     * Copies the two values from mapsUtils.getLatLng into a new array. It falls back to {0.0, 0.0}
     * when that result is null or its length is not 2; a three-element result, for example, also
     * gives {0.0, 0.0}.
     */
    public double[] getLocation() {
        double[] latLng = {0.0, 0.0};
        double[] location = mapsUtils.getLatLng();
        if (location == null || location.length != 2) {
            return latLng;
        }
        latLng[0] = location[0];
        latLng[1] = location[1];
        return latLng;
    }

    public int getRange() {
        return mapsUtils.getLocationType();
    }

    public PoiData getPoi() {
        return mapsUtils.getCurrentPoi();
    }

    /**
     * Repeated calls do nothing once the view exists.
     */
    public void ensureMapView() {
        if (mapView == null) {
            initMap();
        }
    }

    /**
     * Each call queues another delayed check, so calling this twice produces two checks.
     */
    public void startLocating() {
        mapsUtils.requestLocationPermission();
        mapsUtils.setLocationType(1);
        // Shows the location-failed dialog if no location has arrived after 15 seconds
        handler.sendEmptyMessageDelayed(2, 15000L);
    }

    /**
     * Stops location even if the map was never created. pauseMap and resumeMap likewise do nothing
     * before ensureMapView has run.
     */
    public void destroyMap() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapsUtils.stopLocation();
    }

    public void pauseMap() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void stopLocating() {
        mapsUtils.refreshMapCenter();
    }

    /**
     * The span is handed to mapsUtils before the mapLoaded check, so it is held even before the
     * map loads. Centering and overlays are drawn here only after onMapLoaded has run.
     */
    public void showSpan(AttendanceSpan span) {
        mapsUtils.setAttendanceSpan(span);
        if (mapLoaded) {
            mapsUtils.moveMapToCenter(span);
            mapsUtils.drawOverlays(span);
        }
    }

    /**
     * setRange goes through switchLocationSource, while getRange reads getLocationType.
     */
    public void setRange(int locationRange) {
        mapsUtils.switchLocationSource(locationRange);
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        mapsUtils.bindMapView(mapView);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
