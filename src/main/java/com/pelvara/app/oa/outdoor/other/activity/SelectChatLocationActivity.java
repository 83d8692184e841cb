/*
 * Lets the user pick a place on a Baidu map and returns it with a map snapshot as the activity
 * result. A device fix, taken from Baidu or Tencent location depending on the stored map vendor,
 * centres the map. A Baidu nearby search then fills a paged list whose first row is the fixed or
 * chosen point. Dragging the map reverse-geocodes the new centre and searches again, and both
 * callbacks meet in appendPoiResults, which merges them whichever arrives first. Per-vendor caches
 * let a vendor switch reuse an earlier fix, and "ok" snapshots the map before setResult and
 * finish.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.ChangeMapDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedTipsDialog;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.GaoDeLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.util.TencentLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.map.geolocation.TencentLocation;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for the buttons, the vendor-choice dialog, load-more paging and
 * pull-to-refresh, so each callback below reads and writes the shared selection fields directly.
 */
public class SelectChatLocationActivity extends BaseActivity implements View.OnClickListener, ChangeMapDialog.OnItemClickListener, CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * This request code is only compared in onActivityResult, which closes this screen when that
     * request comes back with result code 1001.
     */
    public static final int REQUEST_CODE_START = 10001;
    /**
     * Message code for the delayed check that shows the failure dialog when nothing has been
     * selected.
     */
    public static final int MSG_CHECK_RESPONSE_DATA = 0;
    /**
     * Request codes handed to PermissionHintDialog, one for each location permission that
     * checkLocationPermission may ask for.
     */
    public static final int ACCESS_FINE_LOCATION = 103;
    public static final int ACCESS_COARSE_LOCATION = 104;

    @BindView(R.id.change_btn)
    ImageView mChangeMapBtn;
    @BindView(R.id.poi_list)
    RecyclerView mPoiListView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.help_btn)
    ImageView mHelpBtn;
    @BindView(R.id.locate_btn)
    ImageView mLocateBtn;

    /**
     * Stays null until ensureMap reads it from mapView, which also installs the map listeners
     * exactly once.
     */
    private BaiduMap baiduMap;
    private MapView mapView;
    private ProgressBar progressBar;
    /**
     * Built over poiList itself, so every change to poiList must be followed by
     * notifyDataSetChanged on the wrapping adapter.
     */
    private PoiListAdapter poiListAdapter;
    private LocationFailedTipsDialog locationFailedDialog;
    private ChangeMapDialog changeMapDialog;
    private BaiDuLocationUtils baiduLocationUtils;
    private TencentLocationUtils tencentLocationUtils;
    /**
     * 用于支持百度地图
     */
    private Marker locationMarker;

    /**
     * The place that "ok" returns. It is cleared while a map-centre lookup is pending, and
     * appendPoiResults waits for it before merging search results.
     */
    private PoiData selectedPoi;
    /**
     * The last device fix. It is drawn as the blue dot, reused by the cached-vendor paths, and
     * required before the search screen can open.
     */
    private PoiData locationPoi;
    /**
     * Cached device fixes per vendor; a non-null entry plus a non-empty matching list lets a
     * vendor switch skip a new fix.
     */
    private PoiData baiduPoi;
    private PoiData tencentPoi;
    /**
     * Holds a nearby-search page until appendPoiResults can merge it with selectedPoi, then is set
     * back to null so it merges only once.
     */
    private PoiResult pendingPoiResult;
    /**
     * Vendor code: 1 is Baidu, 2 is Gaode and 4 is Tencent, matching the cases in
     * updateMapVendorIcon and loadLocationForVendor. It is replaced from preferences in initViews.
     */
    private int mapType = 1;
    /**
     * Rows shown in the list. Position 0 is the fixed or chosen point, followed by up to 30 search
     * results per page.
     */
    private ArrayList<PoiData> poiList = new ArrayList<>();
    /**
     * 用于支持百度地图
     */
    private ArrayList<PoiData> baiduPoiList = new ArrayList<>();
    private ArrayList<PoiData> gaodePoiList = new ArrayList<>();
    private ArrayList<PoiData> tencentPoiList = new ArrayList<>();
    private AlertDialog gpsGuideDialog;
    /**
     * Created while the activity is built, so messages run on the main thread; the check treats a
     * still-null selectedPoi as a failed fix.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_RESPONSE_DATA:
                    if (!hasSelectedPoi()) {
                        showLocationFailedTipsDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted with a 15-second delay in onResume, and removed again in onDestroy.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeoutHandler != null)
                timeoutHandler.sendEmptyMessage(MSG_CHECK_RESPONSE_DATA);
        }
    };

    /**
     * Reuses the Tencent cache when both the fix and its list exist; otherwise it starts a fresh
     * fix, creating the helper and its callback only once.
     */
    private void locateWithTencent() {
        if (tencentPoi == null || tencentPoiList == null || tencentPoiList.size() == 0) {
            if (tencentLocationUtils == null) {
                tencentLocationUtils = new TencentLocationUtils();
                tencentLocationUtils.setCallback(new TencentLocationUtils.OnTencentMapLocationInfoCallBack() {
                    @Override
                    public void onLocationInfo(TencentLocation tencentLocation) {
                        // Stops after the first update so each start yields one fix.
                        if (tencentLocationUtils != null)
                            tencentLocationUtils.stop();
                        // Drops the fix if the user switched vendor while it was pending, so it
                        // cannot overwrite the other vendor's state.
                        if (mapType != 4) {
                            return;
                        }
                        PelvaraLog.debug("lijun-outside", "Tencent locate!---->" + "tencent location:" + tencentLocation.getLongitude() + "," + tencentLocation.getLatitude());
                        applyTencentLocation(tencentLocation);
                        refreshMarkers();
                        searchNearbyPois(tencentLocation.getLatitude(), tencentLocation.getLongitude(), 0);
                    }
                });
            }
            tencentLocationUtils.start();
        } else {
            // Cache path: restores the fix as both selected and located point and refills the list
            // without any network search.
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = tencentPoi;
            poiList.addAll(tencentPoiList);
            locationPoi = selectedPoi;
            moveMapTo(locationPoi);
            refreshMarkers();
            // The list adapter is wrapped in HeaderAndFooterRecyclerViewAdapter, so the inner
            // PoiListAdapter is unwrapped to reset its highlighted row.
            PoiListAdapter adapter = (PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter();
            adapter.setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Merges a nearby-search page into poiList. If the list is empty it first inserts selectedPoi
     * as row 0, then appends one PoiData per result and copies the list into the current vendor's
     * cache.
     */
    private void appendPoiResults() {
        // The reverse geocode and the nearby search run at the same time. Whichever finishes first
        // finds the other missing and returns, leaving its data in a field, and the second call
        // performs the merge.
        if (selectedPoi == null || pendingPoiResult == null) return;
        PoiResult result = pendingPoiResult;
        pendingPoiResult = null;
        // Only the first page adds the header row; later pages append after the existing rows.
        if (poiList.size() == 0) {
            poiList.add(selectedPoi);
        }
        List<PoiInfo> poiInfos = result.getAllPoi();
        if (poiInfos != null && poiInfos.size() > 0) {
            // Under Tencent, the region fields of the selected point are taken from the first
            // result.
            if (mapType == 4) {
                // 默认设置第一个的值
                selectedPoi.province = poiInfos.get(0).getProvince();
                selectedPoi.city = poiInfos.get(0).getCity();
                selectedPoi.district = poiInfos.get(0).getArea();
            }
            for (PoiInfo poiInfo : poiInfos) {
                PoiData data = new PoiData();
                // Results of the Baidu search are already in the map's BD-09 coordinates.
                data.mapVendor = 1;
                data.latitude = poiInfo.getLocation().latitude;
                data.longitude = poiInfo.getLocation().longitude;
                data.addressTitle = poiInfo.getName();
                data.addressDetail = poiInfo.getAddress();
                data.cityCode = poiInfo.getPostCode();
                data.province = poiInfo.getProvince();
                data.city = poiInfo.getCity();
                data.district = poiInfo.getArea();
                poiList.add(data);
            }
            // The refresh view gets state 1 after a page with results and state 2 after an empty
            // page.
            mSwipeRefreshView.setState(1);
        } else {
            mSwipeRefreshView.setState(2);
        }
        // Vendor 2 gets a cache here too, even though loadLocationForVendor starts no fix for it.
        switch (mapType) {
            case 1: {
                baiduPoiList.clear();
                baiduPoiList.addAll(poiList);
            }
            break;
            case 2: {
                gaodePoiList.clear();
                gaodePoiList.addAll(poiList);
            }
            break;
            case 4: {
                tencentPoiList.clear();
                tencentPoiList.addAll(poiList);
            }
            break;
        }
        mPoiListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Centres the map on the point at zoom level 16 and does nothing for null.
     */
    private void moveMapTo(PoiData data) {
        if (data == null) return;
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(data.latitude, data.longitude), 16));
    }

    /**
     * Called when a touch on the map ends. It bounces the pin, clears the selection and list, and
     * starts a nearby search and a reverse geocode of the new centre, which appendPoiResults later
     * joins.
     */
    private void reverseGeocodeCenter() {
        LatLng latLng = baiduMap.getMapStatus().target;
        final double lat = latLng.latitude;
        final double lng = latLng.longitude;

        animateMarkerBounce();
        // Nulling the selection makes appendPoiResults hold a search page until the geocoded
        // centre arrives.
        selectedPoi = null;
        poiList.clear();
        poiListAdapter.setSelectedPosition(0);
        // State 3 marks the list as reloading for the new centre.
        mSwipeRefreshView.setState(3);
        searchNearbyPois(lat, lng, 0);

        final GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    ReverseGeoCodeResult.AddressComponent component = reverseGeoCodeResult.getAddressDetail();
                    PoiData poiData = new PoiData();
                    // The coordinates come from the map's own centre, so they are already in the
                    // Baidu map coordinates.
                    poiData.mapVendor = 1;
                    poiData.latitude = lat;
                    poiData.longitude = lng;
                    poiData.province = component.province;
                    poiData.cityCode = "" + reverseGeoCodeResult.getCityCode();
                    poiData.city = component.city;
                    poiData.district = component.district;
                    poiData.addressTitle = reverseGeoCodeResult.getAddress();
                    poiData.accuracy = 0;
                    poiData.addressDetail = reverseGeoCodeResult.getAddress();
                    selectedPoi = poiData;
                    appendPoiResults();
                } else {
                    App.showToast("兴趣点列表获取失败");
                }
                // The GeoCoder is created per call and released here, on both the success and
                // failure branches.
                geoCoder.destroy();
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        // Looks up the address within a 200 m radius of the centre.
        option = option.location(latLng).newVersion(1).radius(200);
        geoCoder.reverseGeoCode(option);
    }

    /**
     * Clears every cached fix and list and drops both location helpers. The next locate call then
     * fails the cache checks and creates a new helper, which forces a new fix.
     */
    private void resetPoiState() {
        selectedPoi = null;
        baiduPoi = null;
        tencentPoi = null;
        if (tencentLocationUtils != null)
            tencentLocationUtils.stop();
        if (baiduLocationUtils != null)
            baiduLocationUtils.stop();
        tencentLocationUtils = null;
        baiduLocationUtils = null;
        poiList.clear();
        baiduPoiList.clear();
        gaodePoiList.clear();
        tencentPoiList.clear();
        PoiListAdapter adapter = (PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter();
        adapter.setSelectedPosition(0);
        mPoiListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Copies a Baidu fix into the reused baiduPoi and makes it both the selection and the located
     * point before centring the map.
     */
    private void applyBaiduLocation(BDLocation bdLocation) {
        if (baiduPoi == null)
            baiduPoi = new PoiData();
        baiduPoi.mapVendor = 1;
        baiduPoi.latitude = bdLocation.getLatitude();
        baiduPoi.longitude = bdLocation.getLongitude();
        baiduPoi.province = bdLocation.getProvince();
        baiduPoi.cityCode = bdLocation.getCityCode();
        baiduPoi.city = bdLocation.getCity();
        baiduPoi.district = bdLocation.getDistrict();
        // The title wraps the address in the location_poi_info_title format string, while
        // addressDetail keeps the plain address.
        baiduPoi.addressTitle = String.format(getString(R.string.location_poi_info_title), bdLocation.getAddrStr());
        baiduPoi.accuracy = bdLocation.getRadius();
        baiduPoi.addressDetail = bdLocation.getAddrStr();
        selectedPoi = baiduPoi;
        locationPoi = selectedPoi;
        moveMapTo(locationPoi);
    }

    /**
     * Converts a Tencent fix into baiduPoi-style data and makes it both the selection and the
     * located point.
     */
    private void applyTencentLocation(TencentLocation mTencentlocation) {
        if (tencentPoi == null)
            tencentPoi = new PoiData();
        // Marked as vendor 1 because the coordinates are converted below into the Baidu map's
        // system.
        tencentPoi.mapVendor = 1;
        // The converted pair is read with index 0 as longitude and index 1 as latitude.
        double[] point = MapUtils.gcj02ToBd09(mTencentlocation.getLatitude(), mTencentlocation.getLongitude());
        tencentPoi.longitude = point[0];
        tencentPoi.latitude = point[1];
        tencentPoi.province = mTencentlocation.getProvince();
        tencentPoi.city = mTencentlocation.getCity();
        tencentPoi.district = mTencentlocation.getDistrict();
        tencentPoi.cityCode = mTencentlocation.getCityCode();
        tencentPoi.addressTitle = String.format(getString(R.string.location_poi_info_title), mTencentlocation.getAddress());
        tencentPoi.accuracy = mTencentlocation.getAccuracy();
        tencentPoi.addressDetail = mTencentlocation.getAddress();
        selectedPoi = tencentPoi;
        locationPoi = selectedPoi;
        moveMapTo(locationPoi);
    }

    /**
     * Hides the built-in location layer and compass and wires the map events that drive locating
     * and recentring.
     */
    private void initMapListeners() {
        baiduMap.setMyLocationEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Locating runs again once the map has loaded, even though switchMapVendor already
                // called it during initViews.
                loadLocationForVendor(mapType);
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false leaves marker taps to the map's default handling.
                return false;
            }
        });
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only the end of a gesture triggers a lookup, so a drag causes one reverse
                // geocode instead of one per move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    reverseGeocodeCenter();
                }
            }
        });
    }


    private void setViewVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * Builds the GPS guide dialog once and reuses it. It is skipped while the activity is
     * finishing, and it is not shown again while already visible.
     */
    private void showGpsGuideDialog() {
        if (isFinishing()) return;
        if (gpsGuideDialog == null) {
            View config = getLayoutInflater()
                    .inflate(R.layout.layout_dialog_guide_open_gps, null);
            config.findViewById(R.id.img_cancle).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (gpsGuideDialog != null) {
                        gpsGuideDialog.dismiss();
                    }
                }
            });

            config.findViewById(R.id.setting_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 is not handled by onActivityResult; if the settings
                        // screen cannot be started, a toast tells the user to enable location by
                        // hand.
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        App.showToast("跳转失败,请到 设置-位置 中手动打开位置功能");
                    }
                    if (gpsGuideDialog != null) {
                        gpsGuideDialog.dismiss();
                    }
                }
            });

            gpsGuideDialog = new AlertDialog.Builder(this)
                    .setView(config).create();
        }
        if (!gpsGuideDialog.isShowing())
            gpsGuideDialog.show();
    }

    /**
     * Asks for fine and then coarse location one at a time; the GPS check runs only when both are
     * already granted.
     */
    private void checkLocationPermission() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要定位权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
        else if (!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要定位权限", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION);
        else
            checkGpsProvider();
    }

    /**
     * Redraws all overlays: a blue dot at locationPoi, when one exists, and a red pin held at the
     * centre of the map view.
     */
    private void refreshMarkers() {
        // Clearing first removes the previous dot and pin, so repeated calls never stack markers.
        baiduMap.clear();
        if (locationPoi != null) {
            MarkerOptions options1 = new MarkerOptions();
            BitmapDescriptor desc1 = BitmapDescriptorFactory.fromResource(R.drawable.attend_blue_dot);
            options1.icon(desc1);
            options1.anchor(0.5f, 0.5f);
            options1.position(new LatLng(locationPoi.latitude, locationPoi.longitude));
            options1.draggable(false);
            Marker marker1 = (Marker) baiduMap.addOverlay(options1);
            marker1.hideInfoWindow();
        }
        MarkerOptions options2 = new MarkerOptions();
        BitmapDescriptor desc2 = BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark);
        options2.icon(desc2).anchor(0.5f, 1.0f);
        // The position does not matter, because setFixedScreenPosition below pins the marker to
        // the screen.
        options2.position(new LatLng(0, 0));
        options2.draggable(false);
        Marker marker2 = (Marker) baiduMap.addOverlay(options2);
        marker2.hideInfoWindow();
        // Uses the view's measured size; before layout both are 0 and the pin would sit at the
        // top-left corner.
        marker2.setFixedScreenPosition(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
        locationMarker = marker2;
    }

    /**
     * Shows the icon for vendor 1, 2 or 4; any other value leaves the current icon in place.
     */
    private void updateMapVendorIcon(int mapType) {
        if (mChangeMapBtn == null) return;
        switch (mapType) {
            case 1:
                mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                break;
            case 2:
                mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                break;
            case 4:
                mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                break;
        }
    }

    /**
     * Makes sure the map exists, resets the list state, updates the vendor icon and starts
     * locating for the given vendor.
     */
    private void switchMapVendor(int mapType) {
        if (baiduMap == null) {
            ensureMap();
        }
        if (mSwipeRefreshView != null) {
            mSwipeRefreshView.setState(1);
        }
        updateMapVendorIcon(mapType);
        loadLocationForVendor(mapType);
    }

    /**
     * Shows the GPS guide when GPS is not among the enabled providers, at most once while the
     * application-wide flag stays set.
     */
    private void checkGpsProvider() {
        List<String> enabledProviders = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getProviders(true);
        // A null provider list skips the reminder.
        if (enabledProviders != null && !enabledProviders.contains("gps") && !WbgApplicationLike.hasRemindGps) {
            WbgApplicationLike.hasRemindGps = true;
            showGpsGuideDialog();
        }
    }

    private boolean hasSelectedPoi() {
        return selectedPoi != null;
    }

    /**
     * Safe to call repeatedly; only the first call obtains the map and registers its listeners.
     */
    private void ensureMap() {
        if (baiduMap == null) {
            baiduMap = mapView.getMap();
            initMapListeners();
        }
    }

    private void bindListeners() {
        mChangeMapBtn.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        mLocateBtn.setOnClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * A null result is ignored and leaves any pending page untouched.
     */
    private void onPoiSearchResult(PoiResult poiResult) {
        if (poiResult == null) return;
        pendingPoiResult = poiResult;
        appendPoiResults();
    }

    /**
     * Creates the tips dialog lazily and shows it unless the activity is finishing.
     */
    private void showLocationFailedTipsDialog() {
        if (locationFailedDialog == null) {
            locationFailedDialog = new LocationFailedTipsDialog(this);
        }
        if (!this.isFinishing())
            locationFailedDialog.show();
    }

    /**
     * Starts one asynchronous Baidu nearby search around the given point. Each call uses its own
     * PoiSearch, and the callback hides the progress bar and hands the page to onPoiSearchResult.
     */
    private void searchNearbyPois(double lat, double lng, int page) {
        PelvaraLog.debug("lijun-outdoor", "initPoiSearchParams " + page);
        final PoiSearch poiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                setViewVisibility(progressBar, View.GONE);
                onPoiSearchResult(poiResult);
                // Each search object is released after its result arrives.
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        };
        poiSearch.setOnGetPoiSearchResultListener(listener);
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.location(new LatLng(lat, lng));
        // Searches 500 m around the point, 30 results per page, with page numbers starting at 0;
        // onLoad assumes the same page size.
        option.radius(500);
        option.keyword("购物服务$住宿服务$商务住宅$政府机构及社会团体$科教文化服务$公司企业$地名地址信息$这类相对会是地标性建筑");
        option.pageNum(page);
        option.pageCapacity(30);
        option.scope(2);
        poiSearch.searchNearby(option);
    }

    /**
     * Sets up the list over poiList, the MapView lifecycle and the stored vendor, which also
     * triggers the first locate attempt.
     */
    private void initViews(Bundle savedInstanceState) {
        setTitle("选择位置");
        mPoiListView.setLayoutManager(new LinearLayoutManager(this));
        poiListAdapter = new PoiListAdapter(this, poiList, 0);
        mPoiListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(poiListAdapter));
        poiListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 is the header point and does not change the selection; other rows become
                // the selection and centre the map.
                if (position > 0) {
                    SelectChatLocationActivity.this.selectedPoi = poiList.get(position);
                    moveMapTo(SelectChatLocationActivity.this.selectedPoi);
                }
            }
        });
        progressBar = findViewById(R.id.progressBar_map_gaode);
        mapView = (MapView) findViewById(R.id.baidu_mapview);
        mapView.onCreate(this, savedInstanceState);
        mapType = ODPreferences.getMapServiceVendor();
        switchMapVendor(mapType);
        // Posted so the markers are drawn after the map view has been measured, since
        // refreshMarkers needs its width and height.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                refreshMarkers();
            }
        });
    }

    /**
     * Drops the centre pin from 90 px above the centre back down to it over 1500 ms, stepping
     * about every 16 ms with a bounce curve.
     */
    private void animateMarkerBounce() {
        if (locationMarker == null) {
            refreshMarkers();
        }
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final int width = mapView.getWidth();
        final int height = mapView.getHeight();
        final int centerY = height / 2;
        final float startY = centerY;
        // For a 1000 px tall view, centerY is 500 and endY is 410.
        final float endY = centerY - 90.0f;

        final long duration = 1500;
        final BounceInterpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                if (t < 1.0) {
                    // At t = 0 the pin is at endY; at t = 0.5 with the numbers above it is 500 *
                    // 0.5 + 410 * 0.5 = 455; as t reaches 1 it lands on the centre.
                    float currentY = startY * t + endY * (1.0f - t);
                    locationMarker.setFixedScreenPosition(new Point(width / 2, (int) currentY));
                    handler.postDelayed(this, 16);
                } else {
                    locationMarker.setFixedScreenPosition(new Point(width / 2, height / 2));
                }
            }
        });
    }

    /**
     * Saves the snapshot and, on success, returns the selected point and the image path as the
     * result; on failure it only dismisses the progress dialog and shows a toast.
     */
    private void saveSnapshotAndReturn(Bitmap snapshot) {
        String savedPath = PhotoUtils.saveCompressedBitmap(snapshot);
        if (savedPath != null) {
            if (selectedPoi != null) {
                // Strips this five-character title prefix before the point is returned.
                if (selectedPoi.addressTitle.startsWith("当前位置:")) {
                    selectedPoi.addressTitle = selectedPoi.addressTitle.substring(5);
                }
                // Points marked as vendor 2 or 4 are converted to the Baidu system before return;
                // the converted pair is read with index 0 as latitude.
                if (selectedPoi.mapVendor == 4 || selectedPoi.mapVendor == 2) {
                    double[] point = MapUtils.gcj02ToBd09(selectedPoi.latitude, selectedPoi.longitude);
                    selectedPoi.latitude = point[0];
                    selectedPoi.longitude = point[1];
                }
                Intent data = new Intent();
                data.putExtra("position", selectedPoi);
                data.putExtra("path", savedPath);
                setResult(RESULT_OK, data);
                dismissDialog();
                finish();
            }
        } else {
            dismissDialog();
            App.showToast("图片保存失败");
        }
    }

    /**
     * Clears the visible list and starts locating for the vendor; vendor 2 only clears the list.
     */
    private void loadLocationForVendor(int mapType) {
        poiList.clear();
        switch (mapType) {
            case 1:
                setViewVisibility(progressBar, View.VISIBLE);
                locateWithBaidu();
                break;
            case 2:
                break;
            case 4:
                setViewVisibility(progressBar, View.VISIBLE);
                locateWithTencent();
                break;
        }
        mSwipeRefreshView.setState(1);
    }

    /**
     * Baidu counterpart of locateWithTencent: it restores from cache when possible, otherwise it
     * takes a single fresh fix and searches around it.
     */
    private void locateWithBaidu() {
        PelvaraLog.debug("lijun-outdoor", "locateWithBaidu");
        if (baiduPoi == null || baiduPoiList == null || baiduPoiList.size() == 0) {
            if (baiduLocationUtils == null) {
                baiduLocationUtils = new BaiDuLocationUtils();
                baiduLocationUtils.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocationReceived(BDLocation bdLocation) {
                        if (baiduLocationUtils != null)
                            baiduLocationUtils.stop();
                        // Ignores a fix that arrives after the user switched to another vendor.
                        if (mapType != 1) {
                            return;
                        }
                        PelvaraLog.debug("lijun-outside", "Baidu locate!---->" + "baidu location:" + bdLocation.getLongitude() + "," + bdLocation.getLatitude());
                        applyBaiduLocation(bdLocation);
                        refreshMarkers();
                        // The nearby search is centred on the pair returned by bd09ToGcj02, not on
                        // the raw Baidu fix that is stored and drawn.
                        double[] point = GaoDeLocationUtils.bd09ToGcj02(bdLocation.getLatitude(), bdLocation.getLongitude());
                        PelvaraLog.debug("lijun-outside", "Baidu locate!---->" + "gaode location:" + point[1] + "," + point[0]);
                        searchNearbyPois(point[0], point[1], 0);
                    }
                });
            }
            baiduLocationUtils.start();
        } else {
            PelvaraLog.debug("lijun-outdoor", "BaiduPoiList not null");
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = baiduPoi;
            poiList.addAll(baiduPoiList);
            locationPoi = selectedPoi;
            moveMapTo(locationPoi);
            refreshMarkers();
            PoiListAdapter adapter = (PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter();
            adapter.setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen only for REQUEST_CODE_START returning result code 1001; all other
        // results are ignored.
        if (requestCode == SelectChatLocationActivity.REQUEST_CODE_START && resultCode == 1001) {
            finish();
        }
    }

    /**
     * Dispatches the activity's buttons. The locate button throws away all cached fixes so that a
     * new fix is taken for the current vendor.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_btn) {
            showChangeLocalDialog();
            PelvaraAgent.trackEvent("M10129");
        } else if (view.getId() == R.id.help_btn) {
            showLocationFailedTipsDialog();
        } else if (view.getId() == R.id.nav_button_right) {
        } else if (view.getId() == R.id.locate_btn) {
            resetPoiState();
            loadLocationForVendor(mapType);
        }
    }

    /**
     * ButterKnife must bind before initViews, which uses the bound list and refresh views. The
     * permission check and EventBus registration follow once the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.select_chat_location_layout);
        initToolbar();
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        bindListeners();
        checkLocationPermission();
        // Registers for PoiSelectedEvent, which onEvent handles; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Reuses the chat-list menu with the chat item hidden and the ok item shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_chat_list, menu);
        menu.findItem(R.id.chat).setVisible(false);
        menu.findItem(R.id.ok).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending timeout and stops both location helpers before the MapView is destroyed,
     * then closes any open dialogs.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacks(timeoutRunnable);
        if (baiduLocationUtils != null)
            baiduLocationUtils.stop();
        if (tencentLocationUtils != null) {
            tencentLocationUtils.stop();
        }
        if (mapView != null)
            mapView.onDestroy();
        if (changeMapDialog != null) {
            changeMapDialog.dismiss();
        }
        if (locationFailedDialog != null)
            locationFailedDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Replaces the whole selection with the event's point: it clears every cache, centres the map
     * on that point and searches around it.
     */
    public void onEvent(final PoiSelectedEvent event) {
        if (event == null) return;
        resetPoiState();
        poiList.clear();
        poiListAdapter.setSelectedPosition(0);
        selectedPoi = event.poiData;
        mSwipeRefreshView.setState(1);
        moveMapTo(selectedPoi);
        refreshMarkers();
        // With poiList empty and selectedPoi set, the first page puts the event's point in row 0.
        searchNearbyPois(selectedPoi.latitude, selectedPoi.longitude, 0);
    }

    /**
     * Called by the vendor dialog with tag 1, 2 or 4. Picking the current vendor only closes the
     * dialog; otherwise the choice is saved to preferences and locating restarts.
     */
    @Override
    public void onItemClick(View view, int tag) {//用于地图选择切换
        changeMapDialog.dismiss();
        if (mapType == tag) return;
        mapType = tag;
        ODPreferences.setMapServiceVendor(mapType);
        switchMapVendor(mapType);
    }

    /**
     * Requests the next 30-result page around the selected point. It does nothing until a
     * selection and at least one row exist.
     */
    @Override
    public void onLoad() {
        if (selectedPoi == null || (poiList == null || poiList.isEmpty())) return;
        // Row 0 is the header: 31 rows gives 1 + 0 = page 1, and 61 rows gives 2 + 0 = page 2.
        int page = poiList.size() / 30 + ((poiList.size() - 1) % 30 == 0 ? 0 : 1);
        if (selectedPoi != null)
            searchNearbyPois(selectedPoi.latitude, selectedPoi.longitude, page);
    }

    /**
     * "search" opens the search screen centred on the device fix; "ok" snapshots the map and
     * returns the selection, and does nothing while no point is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search: {
                if (locationPoi != null) {
                    // The located point is passed under "_current_poi"; the search screen is
                    // started without a request code.
                    Intent intent = new Intent(SelectChatLocationActivity.this, SelectChatPoiSearchActivity.class);
                    intent.putExtra("title", "搜索位置");
                    intent.putExtra("_current_poi", locationPoi);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.not_located));
                }
            }
            break;
            case R.id.ok: {
                if (selectedPoi != null) {
                    showDialog();
                    // The snapshot arrives asynchronously. The progress dialog shown here is
                    // dismissed in saveSnapshotAndReturn, after the result has been set or when
                    // saving fails.
                    baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            saveSnapshotAndReturn(bitmap);
                        }
                    });
                }
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Pull-to-refresh does no reload; the spinner is just turned off.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Ensures the map exists and resumes the MapView. Each resume also schedules one 15-second
     * check for a missing selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ensureMap();
        mapView.onResume();
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(timeoutRunnable, 15 * 1000);
        }
    }

    /**
     * Builds the vendor dialog once and updates it with the current vendor before every show,
     * unless the activity is finishing.
     */
    public void showChangeLocalDialog() {
        if (changeMapDialog == null) {
            changeMapDialog = new ChangeMapDialog(this, this, mapType);
        }
        changeMapDialog.setMapType(mapType);
        if (!isFinishing())
            changeMapDialog.show();
    }
}
