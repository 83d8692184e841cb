/*
 * Lets the user pick a location on an AMap 2D map and send it to SignOutsideActivity, using one of
 * three locating vendors coded 1, 2 and 4. Each vendor has its own cached slots: a located point
 * (poiModeN), a nearby-POI list (poiListModeN) and a picked index (positionModeN). Switching
 * vendors restores that vendor's slots when they are filled, or else starts the matching locator.
 * Static helpers fill a slot from a location fix, run a 2000 m nearby search and store its results
 * with the current spot at index 0. Tapping the marker's info window opens
 * LocationPoiListActivity, whose pick replaces the selection and the current vendor's cache.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.pelvara.oa.dialog.MapTypeDialog;
import com.pelvara.oa.dialog.MapTypeListener;
import com.pelvara.oa.model.PoiData;
import com.pelvara.oa.util.BaiduLocator;
import com.pelvara.oa.util.NetworkLocator;
import com.pelvara.oa.util.TencentLocator;
import com.pelvara.oa.util.ToastUtil;
import com.tencent.map.geolocation.TencentLocation;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SelectLocationActivity extends FragmentActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        PoiSearch.OnPoiSearchListener, MapTypeListener {
    private AMap aMap;
    private TextView confirmButton;
    private TextView addressText;
    private ImageView mapTypeButton;
    private MapTypeDialog mapTypeDialog;
    private TextView titleView;
    ProgressBar progressBar;
    /** 地图服务商代码（1、2 或 4） */
    int mapVendor = 1;
    /**
     * Point currently shown on the map and sent on confirm; null until a location fix or a list
     * pick sets it.
     */
    PoiData selectedPoi;
    /**
     * Index of selectedPoi inside poiList; 0 is the current location that onPoiSearchResult puts
     * first.
     */
    int selectedPosition;
    /**
     * List handed to LocationPoiListActivity; set from a search result or from a vendor's cached
     * list.
     */
    ArrayList<PoiData> poiList;
    /**
     * Cached selection for each vendor code, restored when switching back to that vendor.
     */
    PoiData poiMode1, poiMode2, poiMode4;
    /**
     * Cached nearby-POI lists for each vendor code; a cached list is reused only when it is
     * non-empty.
     */
    ArrayList<PoiData> poiListMode1, poiListMode2, poiListMode4;
    /**
     * Cached list index for each vendor code, restored together with the matching poiModeN.
     */
    private int positionMode1, positionMode2, positionMode4;
    private UiSettings uiSettings;
    NetworkLocator amapLocator;
    BaiduLocator baiduLocator;
    TencentLocator tencentLocator;
    /**
     * Recreated on every searchNearbyPois call.
     */
    PoiSearch poiSearch;
    /**
     * Each vendor's listener is created on first use and reused for later searches.
     */
    AmapPoiSearchListener poiListenerMode1;
    BaiduPoiSearchListener poiListenerMode2;
    TencentPoiSearchListener poiListenerMode4;
    private MapView mapView;
    /** 回退按钮 */
    private View backButton;

    static void hideView(View view) {
        setViewVisibility(view, View.GONE);
    }

    /**
     * 搜索指定坐标周边 2000 米内的 POI
     */
    static void searchNearbyPois(SelectLocationActivity activity, double latitude, double longitude) {
        // An empty keyword, type and city combined with a 2000 m circular bound make this a nearby
        // search around the point; only the first page, of up to 20 results, is requested.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);
        query.setPageNum(1);
        activity.poiSearch = new PoiSearch(activity, query);
        activity.poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));
        // Selects the listener for the current vendor, creating it on first use; the poiSearch
        // null checks always pass because it was just constructed.
        switch (activity.mapVendor) {
        case 1:
            if(activity.poiSearch != null) {
                if(activity.poiListenerMode1 == null) {
                    activity.poiListenerMode1 = new AmapPoiSearchListener(activity, (byte) 0);
                }
                activity.poiSearch.setOnPoiSearchListener(activity.poiListenerMode1);
            }
            break;
        case 2:
            if(activity.poiSearch != null) {
                if(activity.poiListenerMode2 == null) {
                    activity.poiListenerMode2 = new BaiduPoiSearchListener(activity, (byte) 0);
                }
                activity.poiSearch.setOnPoiSearchListener(activity.poiListenerMode2);
            }
            break;
        case 4:
            if(activity.poiSearch != null) {
                if(activity.poiListenerMode4 == null) {
                    activity.poiListenerMode4 = new TencentPoiSearchListener(activity, (byte) 0);
                }
                activity.poiSearch.setOnPoiSearchListener(activity.poiListenerMode4);
            }
            break;
        default:
            break;
        }
        // The search runs asynchronously and reports to the listener set above.
        activity.poiSearch.searchPOIAsyn();
    }

    /**
     * Fills the poiMode2 slot from an AMap fix, creating it on first use. The title is the
     * accuracy text, e.g. an accuracy of 35.6 is formatted as "36" into location_accuracy_format.
     * The point then becomes the selection and the camera moves to it.
     */
    static void onAMapLocated(SelectLocationActivity activity, AMapLocation location) {
        if(activity.poiMode2 == null) {
            activity.poiMode2 = new PoiData();
        }
        activity.poiMode2.longitude = location.getLongitude();
        activity.poiMode2.latitude = location.getLatitude();
        activity.poiMode2.addressTitle = String.format(activity.getResources().getString(R.string.location_accuracy_format),
                formatAccuracy(location.getAccuracy()));
        activity.poiMode2.addressDetail = location.getAddress();
        activity.selectedPoi = activity.poiMode2;
        activity.moveCameraTo(activity.selectedPoi);
    }

    /**
     * 保存搜索结果：当前位置在首位，其后为周边 POI
     */
    static void onPoiSearchResult(SelectLocationActivity activity, PoiResult result) {
        if(result != null) {
            ArrayList<PoiItem> pois = result.getPois();
            if(pois != null && pois.size() > 0) {
                // The list is rebuilt only when the search returned POIs: selectedPoi goes first
                // at index 0, followed by each POI's point, title and snippet in result order.
                // Example: 3 POIs give a list of 4.
                activity.poiList = new ArrayList<PoiData>();
                activity.poiList.add(activity.selectedPoi);
                for(PoiItem item : pois) {
                    PoiData poiData = new PoiData();
                    poiData.latitude = item.getLatLonPoint().getLatitude();
                    poiData.longitude = item.getLatLonPoint().getLongitude();
                    poiData.addressTitle = item.getTitle();
                    poiData.addressDetail = item.getSnippet();
                    activity.poiList.add(poiData);
                }
            }
            // The list is stored in the current vendor's slot even when no POIs came back; in that
            // case the earlier poiList is what gets stored.
            switch (activity.mapVendor) {
            case 1:
                activity.poiListMode1 = activity.poiList;
                break;
            case 2:
                activity.poiListMode2 = activity.poiList;
                break;
            case 4:
                activity.poiListMode4 = activity.poiList;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Same steps as onAMapLocated, but from a Baidu fix into poiMode1, with getRadius() as the
     * accuracy and getAddrStr() as the detail.
     */
    static void onBaiduLocated(SelectLocationActivity activity, BDLocation location) {
        if(activity.poiMode1 == null) {
            activity.poiMode1 = new PoiData();
        }
        activity.poiMode1.longitude = location.getLongitude();
        activity.poiMode1.latitude = location.getLatitude();
        activity.poiMode1.addressTitle = String.format(activity.getResources().getString(R.string.location_accuracy_format),
                formatAccuracy(location.getRadius()));
        activity.poiMode1.addressDetail = location.getAddrStr();
        activity.selectedPoi = activity.poiMode1;
        activity.moveCameraTo(activity.selectedPoi);
    }

    /**
     * Same steps for a Tencent fix into poiMode4.
     */
    static void onTencentLocated(SelectLocationActivity activity, TencentLocation location) {
        if(activity.poiMode4 == null) {
            activity.poiMode4 = new PoiData();
        }
        activity.poiMode4.longitude = location.getLongitude();
        activity.poiMode4.latitude = location.getLatitude();
        activity.poiMode4.addressTitle = String.format(activity.getResources().getString(R.string.location_accuracy_format),
                formatAccuracy(location.getAccuracy()));
        activity.poiMode4.addressDetail = location.getAddress();
        activity.selectedPoi = activity.poiMode4;
        activity.moveCameraTo(activity.selectedPoi);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        
        mapTypeButton = findViewById(R.id.map_type_iv);
        backButton = findViewById(R.id.back_view);
        titleView = findViewById(R.id.titlebar_title_tv);
        titleView.setText(R.string.map_my_location);
        confirmButton = findViewById(R.id.action_bar_right_btn);
        confirmButton.setText(R.string.send);
        confirmButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addressText = findViewById(R.id.address_text_tv);
        progressBar = findViewById(R.id.progress_location_mode1_pb);
        // 高德地图
        mapView = (MapView) findViewById(R.id.select_location_map_mv);
        // The MapView needs its lifecycle calls forwarded, starting with the saved state here
        // before the map is fetched in onResume.
        mapView.onCreate(savedInstanceState);
        mapTypeButton.setOnClickListener(this);
    }
    
    static void setViewVisibility(View view, int visibility) {
        if(view != null) {
            view.setVisibility(visibility);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The map and its listeners are set up once, on the first resume; later resumes only
        // forward onResume to the MapView.
        if(aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            // 设置显示你当前的位置
            aMap.setMyLocationEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.setInfoWindowAdapter(this);
        }
        mapView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    
    /**
     * 停止定位并销毁mapView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locators are created on demand, so any of them may still be null.
        if(amapLocator != null) {
            amapLocator.stop();
        }
        if(baiduLocator != null) {
            baiduLocator.stop();
        }
        if(tencentLocator != null) {
            tencentLocator.stop();
        }
        if(mapView != null) {
            mapView.onDestroy();
        }
        if(mapTypeDialog != null) {
            mapTypeDialog.dismiss();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_view:
            finish();
            break;
        
        case R.id.action_bar_right_btn:
            Intent intent = new Intent(this, SignOutsideActivity.class);
            // Without a fix or a pick there is nothing to send, and the screen stays open.
            if(selectedPoi == null) {
                ToastUtil.makeText(this, "您还没有定位到地址", Toast.LENGTH_SHORT).show();
                return;
            }
            // Coordinates travel as a JSON-style array of two strings, e.g. latitude 31.2 and
            // longitude 121.5 give ["31.2","121.5"].
            intent.putExtra("coordinate", "[\"" + selectedPoi.latitude + "\",\"" + selectedPoi.longitude + "\"]");
            // Position 0 is the current location, so the localized "my location" label replaces
            // its accuracy title.
            if(selectedPosition == 0) {
                intent.putExtra("poi", getString(R.string.map_my_location));
            } else {
                intent.putExtra("poi", selectedPoi.addressTitle);
            }
            intent.putExtra("place", selectedPoi.addressDetail);
            // The vendor code is sent as a string, e.g. "4".
            intent.putExtra("mapServiceVendor", mapVendor + "");
            // Request 10001 is answered in onActivityResult, where result code 10002 closes this
            // screen as well.
            startActivityForResult(intent, 10001);
            break;
        
        case R.id.map_type_iv:
            if(mapTypeDialog == null) {
                mapTypeDialog = new MapTypeDialog(this, this);
            }
            // The dialog is created once with this activity as its MapTypeListener, and is told
            // the current vendor each time before it shows.
            mapTypeDialog.setSelectedVendor(mapVendor);
            mapTypeDialog.show();
            break;
        
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001 && resultCode == 10002) {
            finish();
        } else if(requestCode == 10003 && resultCode == RESULT_OK) {
            // Result from LocationPoiListActivity: the chosen point and its index replace the
            // selection. With RESULT_OK the data Intent must be non-null.
            this.selectedPoi = (PoiData) data.getSerializableExtra("poi_data");
            this.selectedPosition = data.getIntExtra("poi_position", 0);
            if(selectedPoi != null) {
                refreshMarker();
                moveCameraTo(selectedPoi);
            }
            // The pick is also cached in the current vendor's slot, even when poi_data was absent
            // and selectedPoi is null.
            switch (mapVendor) {
            case 1:
                poiMode1 = selectedPoi;
                positionMode1 = selectedPosition;
                break;
            case 2:
                poiMode2 = selectedPoi;
                positionMode2 = selectedPosition;
                break;
            case 4:
                poiMode4 = selectedPoi;
                positionMode4 = selectedPosition;
                break;
            }
        }
    }
    
    @Override
    public final void onMapVendorSelected(int vendor) {
        // mapTypeDialog must already exist, and it is created only by a tap on the map type
        // button.
        mapTypeDialog.dismiss();
        this.mapVendor = vendor;
        if(mapTypeButton != null) {
            switch (vendor) {
            case 1:
                mapTypeButton.setImageResource(R.drawable.location_map_type1);
                break;
            case 2:
                mapTypeButton.setImageResource(R.drawable.location_map_type2);
                break;
            case 4:
                mapTypeButton.setImageResource(R.drawable.location_map_type4);
                break;
            }
        }
        // Each branch clears the map and shows progress. It then reuses the vendor's cached point
        // and list when both exist and the list is non-empty, otherwise it starts that vendor's
        // locator; vendor 1 does this through showDefaultPois. Other codes leave the map
        // untouched.
        switch (vendor) {
        case 1:
            aMap.clear();
            setViewVisibility(progressBar, View.VISIBLE);
            selectedPosition = positionMode1;
            // The address line stays blank until a marker is drawn again.
            addressText.setText("");
            showDefaultPois();
            break;
        
        case 2:
            aMap.clear();
            setViewVisibility(progressBar, View.VISIBLE);
            selectedPosition = positionMode2;
            addressText.setText("");
            if(poiMode2 != null && poiListMode2 != null && poiListMode2.size() != 0) {
                setViewVisibility(progressBar, View.GONE);
                selectedPoi = poiMode2;
                moveCameraTo(selectedPoi);
                refreshMarker();
                poiList = poiListMode2;
                selectedPosition = positionMode2;
            } else {
                // The Baidu locator is built once with its callback and started again on each
                // switch that finds no cache.
                if(baiduLocator == null) {
                    baiduLocator = new BaiduLocator(this);
                    baiduLocator.setListener(new BaiduLocatorCallback(this));
                }
                baiduLocator.start();
            }
            break;
        
        case 4:
            aMap.clear();
            setViewVisibility(progressBar, View.VISIBLE);
            selectedPosition = positionMode4;
            addressText.setText("");
            if(poiMode4 != null && poiListMode4 != null && poiListMode4.size() != 0) {
                setViewVisibility(progressBar, View.GONE);
                selectedPoi = poiMode4;
                moveCameraTo(selectedPoi);
                refreshMarker();
                poiList = poiListMode4;
                selectedPosition = positionMode4;
            } else {
                // 无缓存则定位
                if(tencentLocator == null) {
                    tencentLocator = new TencentLocator(this);
                    tencentLocator.setListener(new TencentLocatorCallback(this));
                }
                tencentLocator.start();
            }
            break;
        }
    }
    
    
    // 高德地图
    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated for every info window: the marker title goes to poi_field_id and
        // the snippet to location_poi_tv. Because this returns a view, getInfoContents is not
        // consulted.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        infoWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView location_poi = infoWindow.findViewById(R.id.location_poi_tv);
        TextView poiText = infoWindow.findViewById(R.id.poi_field_id);
        poiText.setText(marker.getTitle());
        location_poi.setText(marker.getSnippet());
        return infoWindow;
    }
    
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Passes the current list and index; the pick comes back under request code 10003.
        Intent intent = new Intent(this, LocationPoiListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("poi_list", poiList);
        bundle.putInt("poi_position", selectedPosition);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10003);
    }
    
    @Override
    public void onMapLoaded() {
        // Uses vendor 1's slots regardless of mapVendor.
        showDefaultPois();
    }
    
    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
    
    
    // 搜索方法
    @Override
    public void onPoiSearched(PoiResult arg0, int arg1) {
    }
    
    /**
     * Both search callbacks are empty because searchNearbyPois registers the per-vendor listeners,
     * not this activity.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
    }
    
    /**
     * 刷新Marker：清空地图，重新添加Marker
     */
    final void refreshMarker() {
        // Requires a non-null selectedPoi. Clearing removes every earlier marker so that only one
        // is shown; the new marker is draggable, its info window opens at once, and the address
        // line shows its detail.
        aMap.clear();
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));
        // For vendor 1 the stored coordinates pass through BaiduLocator.convertCoordinate before
        // plotting; other vendors' points are plotted as stored.
        if(mapVendor == 1) {
            double[] bd = BaiduLocator.convertCoordinate(selectedPoi.latitude, selectedPoi.longitude);
            options.position(new LatLng(bd[0], bd[1]));
        } else {
            options.position(new LatLng(selectedPoi.latitude, selectedPoi.longitude));
        }
        options.title(selectedPoi.addressTitle).snippet(selectedPoi.addressDetail);
        options.draggable(true);
        aMap.addMarker(options).showInfoWindow();
        addressText.setText(selectedPoi.addressDetail);
    }
    
    private static String formatAccuracy(double accuracy) {
        // "###" keeps only the integer part, rounded half-even and without grouping, e.g. 35.6
        // gives "36" and 12.5 gives "12".
        DecimalFormat df = new DecimalFormat("###");
        return df.format(accuracy);
    }
    
    /**
     * Null is ignored. Zoom level is 16, with the same vendor-1 coordinate conversion as
     * refreshMarker.
     */
    void moveCameraTo(PoiData poiData) {
        if(poiData != null) {
            if(mapVendor == 1) {
                double[] bd = BaiduLocator.convertCoordinate(poiData.latitude, poiData.longitude);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(bd[0], bd[1]), 16));
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude), 16));
            }
        }
    }
    
    private void showDefaultPois() {
        // Vendor 1's slots are reused when the point and a non-empty list are cached; otherwise
        // the NetworkLocator is started, and it is built with its callback only once.
        if(poiMode1 != null && poiListMode1 != null && poiListMode1.size() != 0) {
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = poiMode1;
            poiList = poiListMode1;
            selectedPosition = positionMode1;
            moveCameraTo(selectedPoi);
            refreshMarker();
        } else {
            if(amapLocator == null) {
                amapLocator = new NetworkLocator(this);
                amapLocator.setListener(new NetworkLocatorCallback(this));
            }
            amapLocator.start();
        }
    }
    
}
