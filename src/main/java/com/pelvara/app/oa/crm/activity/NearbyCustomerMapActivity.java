/*
 * Shows customers within a search radius around the user's position on a Baidu map, with a panel
 * for the selected customer. The launching Intent supplies a mode, radius, result count, optional
 * starting position and optional preselected customer, and onCreate reads them. The location flow
 * (permission check, then a fresh fix or the passed-in position) draws the current-location marker
 * and then requests customers. The scope of that request depends on the mode. Each customer gets a
 * numbered marker, and tapping one swaps the orange highlight and refreshes the panel. The fields
 * for selected customer, selected marker, position and customer list are shared state that the
 * click handlers reset or replace.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近客户地图
 */

public class NearbyCustomerMapActivity extends RootActivity {
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;
    @BindView(R.id.rl_customer_info)
    RelativeLayout layoutCustomerInfo;
    @BindView(R.id.iv_location)
    ImageView ivLocation;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_owner_name)
    TextView tvOwnerName;
    @BindView(R.id.tv_customer_location)
    TextView tvCustomerLocation;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.layout_detail)
    LinearLayout layoutDetail;
    @BindView(R.id.layout_navigation)
    LinearLayout layoutNavigation;

    private BaiduMap baiduMap;
    private MapView mapView;

    /**
     * Launch mode: 1, 2 and 3 pick the ALL, OWNED and JOINT scopes in getCustomerList, and any
     * other value uses the sub-customer search.
     */
    private int mode;
    private BaiDuLocationUtils locationUtils;
    /**
     * Holds the list order that gives markers and the info panel their 1-based numbers through
     * position and indexOf.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * May start as the customer passed in the Intent and is then swapped for the matching list
     * element when markers are drawn.
     */
    private CustomerModel selectedCustomer;
    /**
     * Search centre and current-location marker position. When it is null, startLocating asks for
     * a new location fix instead of reusing it.
     */
    private PoiData poiData;
    private Marker selectedMarker;
    private int customerCount;
    /**
     * Radius in kilometres shown in the title and sent to the search, and it also picks the map
     * zoom level.
     */
    private double searchRadius = 5;

    /**
     * Either fine or coarse permission is enough to start locating, but only fine location is
     * requested. The code 45 is matched in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (Utils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocating();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限,执行我们的操作
                startLocating();
            } else {
                //用户拒绝权限
                Toast.makeText(this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_customer_map);
        ButterKnife.bind(this);
        initToolbar();
        // Keys and defaults must match buildIntent. A missing mode means 1 and a missing radius
        // means 5.
        customerCount = getIntent().getIntExtra("customer_count", 0);
        mode = getIntent().getIntExtra("mode", 1);
        searchRadius = getIntent().getDoubleExtra("double", 5);
        selectedCustomer = (CustomerModel) getIntent().getSerializableExtra("selected_customer");
        poiData = (PoiData) getIntent().getSerializableExtra("poi_data");
        // The radius is truncated for the title, so 5.0 shows as 5.
        setTitle("附近" + (int) searchRadius + "公里的客户");
        // Shows the info panel at once when a customer was preselected, before any customers have
        // loaded.
        if (selectedCustomer != null) {
            findViewById(R.id.rl_customer_info).setVisibility(View.VISIBLE);
        }
        // 初始化地图
        initMap(savedInstanceState);
        initListeners();
        checkLocationPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationUtils != null) {
            locationUtils.stop();
        }
        // MapView lifecycle calls are forwarded here and in onResume and onPause so the map view
        // follows the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 清除地图覆盖物并重新添加当前位置Marker
     */
    private void addCurrentLocationMarker() {
        // 清除地图覆盖物
        baiduMap.clear();

        MarkerOptions ooA = new MarkerOptions();
        ooA.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_customer_location_blue));
        // Centre anchoring puts the dot itself on the position, while customer pins use a bottom
        // anchor.
        ooA.anchor(0.5f, 0.5f);
        ooA.position(new LatLng(poiData.latitude, poiData.longitude));
        ooA.draggable(false);
        Marker marker = (Marker) baiduMap.addOverlay(ooA);
        marker.hideInfoWindow();
    }

    /**
     * Draws one marker per customer, labelled with its 1-based list position. Each marker stores
     * its CustomerModel under "marker" so the click listener can read it back. A customer whose id
     * matches the preselected one gets the orange icon, the map centres on it and its details are
     * shown.
     */
    private void drawCustomerMarkers() {
        MarkerOptions optionsA = new MarkerOptions();
        for (int i = 0, size = customers.size(); i < size; i++) {
            final CustomerModel model = customers.get(i);
            View markerView = View.inflate(this, R.layout.marker_customer_map, null);
            ((TextView) markerView.findViewById(R.id.tv_customer_order))
                    .setText(String.valueOf(i + 1));
            if (selectedCustomer != null && selectedCustomer.getId() == model.getId()) {
                // 进入地图时即设置好选中客户并展示客户信息
                selectedCustomer = model;
                moveMapToPoi(model.getPoiData());
                ((ImageView) markerView.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                showCustomerInfo(model);
            }
            // The inflated layout is rendered to a bitmap because the marker icon takes an image,
            // not a live view.
            Bitmap cursor = CrmUtils.captureView(markerView);
            optionsA.icon(BitmapDescriptorFactory.fromBitmap(cursor));
            // A bottom-centre anchor places the pin tip on the customer's coordinates.
            optionsA.anchor(0.5f, 1.0f);
            optionsA.position(new LatLng(model.getPoiData().latitude, model.getPoiData().longitude));
            optionsA.draggable(false);
            Marker marker = (Marker) baiduMap.addOverlay(optionsA);
            // Remembers the highlighted marker so the click listener can hide it and draw a plain
            // one when another is chosen.
            if (selectedCustomer != null && selectedCustomer.getId() == model.getId()) {
                selectedMarker = marker;
            }
            marker.hideInfoWindow();
            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("marker", model);
            marker.setExtraInfo(extraInfo);
        }
    }

    private void clearCustomerInfo() {
        tvCustomerName.setText("");
        tvStatus.setText("");
        tvOwnerName.setText("");
        tvCustomerLocation.setText("");
        tvDistance.setText("");
    }

    /**
     * Null or empty results clear the list and draw nothing. Otherwise the results are appended
     * and markers are drawn.
     */
    private void setCustomers(List<CustomerModel> customers) {
        if (customers == null || customers.isEmpty()) {
            this.customers.clear();
            return;
        }
        this.customers.addAll(customers);
        drawCustomerMarkers();
    }


    /**
     * Builds the launch Intent. Its extra keys are the ones read in onCreate, and radius is stored
     * under "double".
     */
    public static Intent
    buildIntent(Context context, int mode, int customerCount, double radius, PoiData poiData, @Nullable CustomerModel customerModel) {
        Intent intent = new Intent(context, NearbyCustomerMapActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("customer_count", customerCount);
        intent.putExtra("selected_customer", customerModel);
        intent.putExtra("double", radius);
        intent.putExtra("poi_data", poiData);
        return intent;
    }


    /**
     * 按指定范围（ALL / OWNED / JOINT）在地图上展示客户
     *
     * @param scope 范围
     */
    private void loadCustomersByFilter(String scope) {
        // Searches around poiData with the given scope. The last two numeric arguments are 0 and
        // customerCount.
        CustomerApiController.searchNearbyCustomers(this, poiData, searchRadius, "", scope, 0, customerCount, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String info) {
                Toast.makeText(NearbyCustomerMapActivity.this, info, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            public void onResult(Object... data) {
                // The customer list is read from the second callback value.
                List<CustomerModel> customerModels = (List<CustomerModel>) data[1];
                setCustomers(customerModels);
            }
        });
    }

    /**
     * 其他模式下展示附近客户
     */
    private void loadNearbyCustomers() {
        CustomerApiController.searchNearbySubCustomers(this, poiData, searchRadius, "", 0, customerCount, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String info) {
                Toast.makeText(NearbyCustomerMapActivity.this, info, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... data) {
                List<CustomerModel> customerModels = (List<CustomerModel>) data[1];
                setCustomers(customerModels);
            }
        });
    }

    /**
     * OnSingleClickListener is used as the click handler for all three views: the relocate icon,
     * the detail area and the navigation area.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_location) {
                // Resets all selection and position state. Nulling poiData and locationUtils makes
                // startLocating build a new locator and take a fresh fix.
                customers.clear();
                selectedCustomer = null;
                selectedMarker = null;
                poiData = null;
                locationUtils = null;
                clearCustomerInfo();
                startLocating();
            } else if (v.getId() == R.id.layout_detail) {
                // Detail and navigation do nothing until a customer is selected.
                if (selectedCustomer != null) {
                    CustomerDetailActivity.navToCustomerDetail(NearbyCustomerMapActivity.this, selectedCustomer.getId());
                }
            } else if (v.getId() == R.id.layout_navigation) {
                if (selectedCustomer != null) {
                    CrmMapUtils.locateAndNavigate(NearbyCustomerMapActivity.this, selectedCustomer.getPoiData());
                }
            }
        }
    };

    private void initListeners() {
        layoutDetail.setOnClickListener(clickListener);
        layoutNavigation.setOnClickListener(clickListener);
        ivLocation.setOnClickListener(clickListener);

        // Tapping a different customer hides the previous orange marker and draws a plain numbered
        // one in its place. It then hides the tapped marker, draws an orange one and makes that
        // the new selection. Markers without extra info, such as the current-location dot, are
        // ignored. Every path returns false.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo == null) {
                    return false;
                }
                CustomerModel marker1 = (CustomerModel) extraInfo.getSerializable("marker");
                if (marker1 != null) {
                    // Tapping the customer that is already selected changes nothing.
                    if (selectedCustomer != null && marker1.getId() == selectedCustomer.getId()) {
                        // 点击了当前选中了的客户不作处理
                        return false;
                    }
                    showCustomerInfo(marker1);
                    MarkerOptions optionsA = new MarkerOptions();
                    if (selectedMarker != null) {
                        // 把之前选中的客户的Marker重置为普通状态
                        selectedMarker.setVisible(false);
                        View markerView = View.inflate(NearbyCustomerMapActivity.this, R.layout.marker_customer_map, null);
                        ((TextView) markerView.findViewById(R.id.tv_customer_order))
                                .setText(String.valueOf(customers.indexOf(selectedCustomer) + 1));
                        Bitmap cursor = CrmUtils.captureView(markerView);
                        optionsA.icon(BitmapDescriptorFactory.fromBitmap(cursor));
                        optionsA.anchor(0.5f, 1.0f);
                        optionsA.position(new LatLng(selectedCustomer.getPoiData().latitude, selectedCustomer.getPoiData().longitude));
                        optionsA.draggable(false);

                        Marker overlayOptions = (Marker) baiduMap.addOverlay(optionsA);
                        overlayOptions.hideInfoWindow();
                        Bundle extraInfo1 = new Bundle();
                        extraInfo1.putSerializable("marker", selectedCustomer);
                        // The replacement carries the customer again so it can still be tapped
                        // later.
                        overlayOptions.setExtraInfo(extraInfo1);

                    }
                    marker.setVisible(false);
                    // 生成一个Marker
                    View markerView = View.inflate(NearbyCustomerMapActivity.this, R.layout.marker_customer_map, null);
                    ((TextView) markerView.findViewById(R.id.tv_customer_order))
                            .setText(String.valueOf(customers.indexOf(marker1) + 1));
                    ((ImageView) markerView.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                    Bitmap cursor = CrmUtils.captureView(markerView);
                    optionsA.icon(BitmapDescriptorFactory.fromBitmap(cursor));
                    optionsA.anchor(0.5f, 1.0f);

                    optionsA.position(new LatLng(marker1.getPoiData().latitude, marker1.getPoiData().longitude));
                    optionsA.draggable(false);

                    Marker overlayOptions = (Marker) baiduMap.addOverlay(optionsA);
                    overlayOptions.hideInfoWindow();
                    Bundle extraInfo1 = new Bundle();
                    extraInfo1.putSerializable("marker", marker1);
                    overlayOptions.setExtraInfo(extraInfo1);

                    // The new orange marker becomes the one to downgrade on the next tap.
                    selectedCustomer = marker1;
                    selectedMarker = overlayOptions;
                }
                return false;
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.baidu_mapview);
        mapView.onCreate(this, savedInstanceState);

        baiduMap = mapView.getMap();
        // The SDK's own location layer is off, and the current position is drawn as a custom
        // marker.
        baiduMap.setMyLocationEnabled(false);

        baiduMap.getUiSettings().setCompassEnabled(false);
    }

    /**
     * With no position, creates a locator on first use and starts it. The callback stops it after
     * the first fix. With a position already given, it shows that address and goes straight to
     * drawing and loading.
     */
    private void startLocating() {
        if (poiData == null) {
            if (locationUtils == null) {
                locationUtils = new BaiDuLocationUtils();
                locationUtils.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocationReceived(BDLocation bdLocation) {
                        locationUtils.stop();
                        mProgressBar.setVisibility(View.GONE);
                        PelvaraLog.log("zhangsan", bdLocation.getLatitude() + "," + bdLocation.getLongitude());
                        // saveLocation must run before addCurrentLocationMarker, which reads
                        // poiData and would find it null after a relocate reset.
                        saveLocation(bdLocation);
                        addCurrentLocationMarker();
                        getCustomerList();
                    }
                });
            }
            locationUtils.start();
        } else {
            mProgressBar.setVisibility(View.GONE);
            tvLocation.setText(poiData.addressDetail);
            addCurrentLocationMarker();
            getCustomerList();
        }
    }

    private void getCustomerList() {
        if (mode == 1) {
            loadCustomersByFilter("ALL");
        } else if (mode == 3) {
            loadCustomersByFilter("JOINT");
        } else if (mode == 2) {
            loadCustomersByFilter("OWNED");
        } else {
            loadNearbyCustomers();
        }
    }

    /**
     * Centres the map on the point. It zooms to 13 for a 5 km radius and to 12 for any other
     * radius, so wider searches show more area.
     */
    private void moveMapToPoi(PoiData poiData) {
        if (poiData == null) return;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                new LatLng(poiData.latitude, poiData.longitude),
                searchRadius == 5 ? 13 : 12);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * 保存并展示定位信息
     *
     * @param bdLocation 定位信息
     */
    private void saveLocation(BDLocation bdLocation) {
        // Reuses a PoiData passed in the Intent when one exists, and otherwise creates a new one.
        if (poiData == null) {
            poiData = new PoiData();
        }
        poiData.mapVendor = 1;
        poiData.longitude = bdLocation.getLongitude();
        poiData.latitude = bdLocation.getLatitude();
        poiData.province = bdLocation.getProvince();
        poiData.cityCode = bdLocation.getCityCode();
        poiData.city = bdLocation.getCity();
        poiData.district = bdLocation.getDistrict();
        // The address title is built from a string resource template filled with the located
        // address.
        poiData.addressTitle = String.format(getString(R.string.location_poi_info_title), bdLocation.getAddress().address);
        poiData.accuracy = bdLocation.getGpsAccuracyStatus();
        poiData.addressDetail = bdLocation.getAddress().address;

        tvLocation.setText(poiData.addressDetail);

        // Moving the map here centres it on the new fix before markers are drawn.
        moveMapToPoi(poiData);
    }

    private void showCustomerInfo(CustomerModel customer) {
        layoutCustomerInfo.setVisibility(View.VISIBLE);
        // The prefix number comes from list position plus one, so a customer missing from the list
        // would show as 0.
        tvCustomerName.setText((customers.indexOf(customer) + 1) + "." + customer.getName());
        tvStatus.setText(CustomerDictsManager.getInstance().getStatusOrUnknown(customer.getStatus()).getName());
        String ownerName = customer.getOwnerInfo() == null ? "" : customer.getOwnerInfo().fullname;
        tvOwnerName.setText(ownerName);
        tvCustomerLocation.setText(customer.getPoiData().addressDetail);
        // The distance value is treated as kilometres, as the unit suffixes show. For example,
        // 0.05 shows the under-100 m text, 0.35 becomes "350m" after truncation, and 2.5 becomes
        // "2.50km".
        double distance = StringUtils.toDouble(customer.getDistance());

        String distanceText;

        if (distance < 0.1) {
            distanceText = "100m以内";
        } else if (distance >= 0.1 && distance < 1) {
            distanceText = ((int) (distance * 1000)) + "m";
        } else {
            DecimalFormat format = new DecimalFormat("#.00");
            distanceText = format.format(distance) + "km";
        }
        tvDistance.setText("距你" + distanceText);
    }
}
