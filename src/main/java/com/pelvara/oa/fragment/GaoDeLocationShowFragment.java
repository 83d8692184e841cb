/*
 * Shows one location on an AMap 2D map hosted in this fragment, and forwards each fragment
 * lifecycle call to the MapView. The AMap object is configured lazily on the first onResume after
 * the view is created. When the map reports it has finished loading, the progress bar is hidden
 * and the optional LocationReadyCallback is told via onReady. Callers should wait for that signal
 * before calling showLocation, because showLocation needs map, which is only set in onResume.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.pelvara.oa.R;

public class GaoDeLocationShowFragment extends Fragment implements AMap.OnMapLoadedListener {

    /**
     * 地图对象
     */
    private AMap map;
    /**
     * 管理地图其他元素
     */
    private UiSettings uiSettings;
    /**
     * 控制地图生命周期
     */
    private MapView mapView;
    private ProgressBar progressBar;
    /**
     * Optional listener; when it is null the map still loads and only the progress bar is hidden.
     */
    private LocationReadyCallback callback;

    public final void setCallback(LocationReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_gaode_map, container, false);
        mapView = rootView.findViewById(R.id.map_view);
        // Clearing map makes the next onResume fetch and configure the map from this newly
        // inflated MapView, rather than keep one tied to an older view.
        map = null;
        progressBar = rootView.findViewById(R.id.progress_bar);
        // The loading overlay in the layout is hidden at once; only progressBar tracks map
        // loading.
        rootView.findViewById(R.id.location_loading_layout).setVisibility(View.GONE);
        // MapView needs onCreate, with the saved bundle written by onSaveInstanceState, before
        // getMap is called in onResume.
        mapView.onCreate(savedInstanceState);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The map is fetched and configured only on the first resume after the view is created.
        // Later resumes reuse it and only forward onResume.
        if (map == null) {
            // 获取地图对象
            map = mapView.getMap();
            // 获取地图其他元素
            uiSettings = map.getUiSettings();
            // 使地图的我的位置图层可用
            map.setMyLocationEnabled(true);
            // 关闭默认的MyLocation触发方式
            uiSettings.setMyLocationButtonEnabled(false);
            // 缩放比例尺显示
            uiSettings.setScaleControlsEnabled(true);
            // 关闭缩放按钮
            uiSettings.setZoomControlsEnabled(false);
            // 地图加载完毕后调用
            map.setOnMapLoadedListener(this);
        }
        // Runs on every resume, including the first, after the listener is set, so the load
        // callback is in place before the map resumes.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map view state in the bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {
        // onMapLoaded can fire more than once; hiding an already hidden bar or calling onReady
        // again is repeated work only.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (callback != null) {
            callback.onReady();
        }
    }

    /**
     * Needs map to be set, which happens on the first onResume; called earlier, map is null and
     * this throws a NullPointerException. It centers on the point at zoom level 16 and adds a
     * draggable marker. Each call adds another marker, and earlier markers stay on the map.
     */
    public final void showLocation(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // 设置地图中央点
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // 在地图中央添加定位标记
        map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation)).draggable(true));
    }


}
