/*
 * Shows one location from the intent as a marker on a Baidu map, together with the company name
 * and address. onCreate reads the extras and starts the MapView. onResume fetches the map and
 * waits for it to load, then checks location permission. showLocation runs either at once or after
 * the permission result, centring at zoom 16 and redrawing a single marker. The toolbar item opens
 * the nearby clue list with a copy of this location, and the navigation area hands the location to
 * CrmMapUtils.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 线索位置
 */
public class ClueLocationActivity extends RootActivity {

    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;

    @BindView(R.id.tv_current_location)
    TextView tvLocation;

    @BindView(R.id.layout_navigation)
    View layoutNavigation;

    @BindView(R.id.iv_location)
    ImageView btnLocation;

    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;

    /**
     * Obtained from mapView in onResume, not in onCreate.
     */
    private BaiduMap baiduMap;
    private MapView mapView;

    /**
     * Null when the intent carried no PoiData; centring, drawing and the toolbar item then do
     * nothing.
     */
    private PoiData location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_location);
        ButterKnife.bind(this);

        initViewAndMap(savedInstanceState);
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {

            // Re-centres on the clue at the same zoom of 16 that showLocation uses.
            if (view == btnLocation && location != null) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16));
            }
            //导航
            else if (view == layoutNavigation) {

                CrmMapUtils.locateAndNavigate(ClueLocationActivity.this, location);
            }
        }
    };

    private void addMarker() {
        // Clearing first keeps a single marker when showLocation runs again, for example after
        // another resume.
        baiduMap.clear();
        MarkerOptions ooA = new MarkerOptions();

        if (location != null) {

            ooA.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_red));
            // The anchor places the point 30% across the icon's bottom edge on the coordinate.
            ooA.anchor(0.3f, 1);
            ooA.position(new LatLng(location.latitude, location.longitude));
            ooA.draggable(false);
            Marker marker = (Marker) baiduMap.addOverlay(ooA);
            marker.hideInfoWindow();
        }
    }

    private void checkLocationPermission() {

        //没有授予定位权限
        if (!Utils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !Utils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The answer arrives in onRequestPermissionsResult with the same request code, 45.
            PermissionHintDialog.getInstance()
                    .requestPermissions(this, "此功能需要读取权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
        }
        //已经授予定位权限
        else {

            showLocation();
        }
    }

    private void initViewAndMap(Bundle savedInstanceState) {

        initToolbar();
        setTitle("地址");

        // These keys must match the ones written in buildIntent.
        location = (PoiData) getIntent().getSerializableExtra("poidata");
        String companyName = getIntent().getStringExtra("company_name");
        tvCompanyName.setText(companyName);
        btnLocation.setOnClickListener(clickListener);
        layoutNavigation.setOnClickListener(clickListener);

        mapView = findViewById(R.id.baidu_mapview);
        // MapView receives savedInstanceState here; pause, resume and destroy are forwarded in the
        // lifecycle methods below.
        mapView.onCreate(this, savedInstanceState);
    }

    private void showLocation() {

        // When no location was passed, the progress bar stays visible and the map is left as it
        // is.
        if (location != null) {
            mProgressBar.setVisibility(View.GONE);
            tvLocation.setText(location.addressDetail);

            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16));

            addMarker();
        }
    }

    public static Intent buildIntent(Context context, String companyName, PoiData poiData) {

        Intent intent = new Intent(context, ClueLocationActivity.class);
        intent.putExtra("company_name", companyName);
        intent.putExtra("poidata", poiData);

        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.crm_right_text, menu);

        menu.findItem(R.id.tv_right).setTitle("附近线索");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the address and coordinates are copied into a new PoiData for the nearby list.
        if (item.getItemId() == R.id.tv_right && location != null) {

            PoiData poiData = new PoiData();
            poiData.addressDetail = location.addressDetail;
            poiData.latitude = location.latitude;
            poiData.longitude = location.longitude;
            startActivity(NearbyClueListActivity.buildIntent(this, poiData));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 45:

                // An empty grantResults array, such as from a cancelled request, falls through to
                // the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocation();
                } else {

                    Toast.makeText(ClueLocationActivity.this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetched again on every resume, and the map settings are applied each time.
        baiduMap = mapView.getMap();
        UiSettings mapUiSettings = baiduMap.getUiSettings();
        baiduMap.setMyLocationEnabled(false);
        mapUiSettings.setCompassEnabled(false);

        // The permission check waits for the map to load, so showLocation only runs on a loaded
        // map.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                checkLocationPermission();
            }
        });

        mapView.onResume();
    }
}
