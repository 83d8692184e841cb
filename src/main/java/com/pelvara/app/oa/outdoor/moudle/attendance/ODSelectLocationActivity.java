/*
 * Lets the user pick a place. A map view locates the device, and a tabbed pager lists candidate
 * places. Location fixes from whichever vendor reported arrive in onLocationChanged, are turned
 * into a PoiData marked as the current location, and are handed to the adapter. Selections arrive
 * as EventBus events on the main thread, move the map camera and are remembered. The confirm menu
 * item returns the last selection under the same extra key the screen was started with. The
 * activity's lifecycle calls are forwarded to the map view.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.PoiAdapter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.other.event.ODSelectLatLngEvent;
import com.pelvara.app.oa.outdoor.util.PoiUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择外勤或考勤地点: 地图显示当前位置, 下方分页列出附近的地点; 确定后把选中的位置(_current_location)交回。
 * location_from 为 103(考勤地点) 时以考勤地点的结果码返回
 */
public class ODSelectLocationActivity extends BaseOrientationActivity implements OnMapLocationListener {

    /**
     * Value of the location_from extra that makes the result use the attendance-site result code.
     */
    private static final int FROM_ATTENDANCE_SITE = 103;

    @BindView(R.id.mapview)
    ODMapView mMapView;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private PoiAdapter adapter;
    private PoiData selectedPoi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_select_location_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("选择位置");
        // Pairs with the unregister in onDestroy. Without it selection events never reach this
        // screen, and without the unregister the bus keeps holding this activity.
        EventBus.getDefault().register(this);

        mMapView.onCreate(savedInstanceState);
        // The listener is set before startLocation, at the end of onCreate, so fixes are delivered
        // to this activity.
        mMapView.setLocationListener(this);

        List<ODPoiInfo> poiInfos = new ArrayList<>();
        // Page 0 searches the default building and company keywords around the fix.
        ODPoiInfo nearby = new ODPoiInfo();
        nearby.id = 0;
        nearby.tab = "附近";
        poiInfos.add(nearby);
        // The location the caller passed in, which may be null, goes only to the adapter. It is
        // not copied into selectedPoi, so confirming still needs a selection event.
        PoiData signInPoi = (PoiData) getIntent().getSerializableExtra("_current_location");
        adapter = new PoiAdapter(getSupportFragmentManager(), poiInfos, null, signInPoi);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mMapView.startLocation();
    }

    @Override
    public void onLocationStart() {
    }

    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        // Vendor precedence is Baidu, then AMap, then Tencent. The Tencent converter is called
        // even when all three are null, so whether that yields null is up to PoiUtils.
        PoiData poi = bdLocation != null ? PoiUtils.fromBDLocation(bdLocation)
                : aMapLocation != null ? PoiUtils.fromAMapLocation(aMapLocation) : PoiUtils.fromTencentLocation(tencentLocation);
        if (poi != null) {
            // Only a non-null conversion reaches the adapter, flagged as the device's own fix.
            poi.isLocation = true;
            adapter.setFirstPoiData(poi);
        }
    }

    @Override
    public void onErrorLocation(int vendor, int errorCode, String message) {
        // The vendor, code and message are ignored; every failure shows the same permission hint.
        App.showToast("定位失败, 请检查定位权限");
    }

    /**
     * EventBus calls methods with this name on the main thread, and only while the activity is
     * registered. Null events, or events with no place, leave the previous selection in place.
     */
    public void onEventMainThread(ODSelectLatLngEvent event) {
        if (event != null && event.getPoiData() != null) {
            selectedPoi = event.getPoiData();
            mMapView.moveCamera(PoiUtils.toLatLng(selectedPoi));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setTitle("确定");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // With no selection the item is consumed and the screen stays open.
            if (selectedPoi == null) {
                App.showToast(getString(R.string.not_located));
                return true;
            }
            Intent data = new Intent();
            data.putExtra("_current_location", selectedPoi);
            // Example: started with location_from 103, the result code is the attendance-site
            // code. Any other value, or no extra at all, gives RESULT_OK. The data intent is the
            // same in both cases.
            boolean forSite = getIntent().getIntExtra("location_from", 0) == FROM_ATTENDANCE_SITE;
            setResult(forSite ? AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_SELECTED_CODE : RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the superclass, the reverse of the order in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceSate(outState);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops selection events from arriving while the map is torn down.
        // Location updates are then stopped before the map view is destroyed.
        EventBus.getDefault().unregister(this);
        mMapView.stopLocation();
        mMapView.onDestory();
        super.onDestroy();
    }
}
