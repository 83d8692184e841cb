/*
 * Shows one location on a map with a marker and an address label. onCreateView inflates the
 * layout, hides its change, help and locate buttons, and creates the MapView; the fragment's
 * lifecycle calls are forwarded to that view. The map object is fetched lazily in onResume through
 * ensureMap, which also registers a load callback that hides the progress bar and hands the map to
 * the callback given to setMapLoadCallback. showLocation uses that map, so it works only after
 * onResume has run.
 */
package com.pelvara.app.oa.outdoor.other.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseFragment;

/**
 * 地图定位显示
 */

public class GaoDeLocationShowFragment extends BaseFragment {

    private MapView mapView;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;
    private ProgressBar progressBar;

    private OnGaoDeMapLoadCompletedCallBack callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_mapview_gaode, container, false);

        // A MapView left over from an earlier view is destroyed, and baiduMap is cleared so that
        // ensureMap configures the new MapView instead of reusing the old map.
        if (mapView != null) {
            mapView.onDestroy();
            baiduMap = null;
        }
        mapView = view.findViewById(R.id.baidu_mapview);
        progressBar = view.findViewById(R.id.progressBar_map_gaode);

        View changeBtn = view.findViewById(R.id.change_btn);
        changeBtn.setVisibility(View.GONE);

        View helpBtn = view.findViewById(R.id.help_btn);
        helpBtn.setVisibility(View.GONE);

        View locateBtn = view.findViewById(R.id.locate_btn);
        locateBtn.setVisibility(View.GONE);

        // Passes the saved state on so the MapView can restore itself; it must run before the
        // forwarded onResume.
        mapView.onCreate(getContext(), savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureMap();
        // ensureMap runs first so the map is configured and its load callback registered before
        // the view resumes.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Runs setupMap once for each MapView. After this, baiduMap and uiSettings are non-null.
     */
    private void ensureMap() {
        if (baiduMap == null) {
            baiduMap = mapView.getMap();
            uiSettings = baiduMap.getUiSettings();
            setupMap();
        }
    }

    private void setupMap() {
        // 是否允许地图显示定位小圆点
        baiduMap.setMyLocationEnabled(false);
        // 是否允许罗盘指向
        uiSettings.setCompassEnabled(false);

        // callback is read when loading finishes, so it must be set before then to be notified; a
        // callback set later is not called for this map.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                setViewVisibility(progressBar, View.GONE);
                if (callback != null) {
                    callback.onGaoDeMapLoadCompleted(baiduMap);
                }
            }
        });
    }

    private void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * scalar is the zoom level passed to newLatLngZoom. baiduMap must already be set by ensureMap.
     * Each call adds another marker overlay, and nothing here removes earlier ones.
     */
    public void showLocation(double latitude, double longtitude, String address, float scalar) {
        LatLng llgp = new LatLng(latitude, longtitude);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(llgp, scalar));
        // add marker overlay
        MarkerOptions option = new MarkerOptions()
                .position(llgp)
                .title(address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red))
                .draggable(true);
        // addOverlay returns the general Overlay type; since MarkerOptions were passed, the result
        // is cast to Marker.
        Marker marker = (Marker) baiduMap.addOverlay(option);


        // 添加地址显示
        TextView textView = new TextView(getActivity());
        textView.setText(address);
        textView.setTextSize(12f);
        LatLng ll = marker.getPosition();
        // The address TextView is rendered to a bitmap and anchored at the marker's position with
        // a y offset of 10 and no click listener.
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView), ll, 10, null);
        baiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * Implemented by hosts that need the map object once it has finished loading, for example to
     * call showLocation.
     */
    public interface OnGaoDeMapLoadCompletedCallBack {

        void onGaoDeMapLoadCompleted(BaiduMap mapview);
    }

    public void setMapLoadCallback(OnGaoDeMapLoadCompletedCallBack callback) {
        this.callback = callback;
    }
}
