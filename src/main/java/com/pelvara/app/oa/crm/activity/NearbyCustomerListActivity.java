package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 附近的客户: the customers of one CustomerListActivity mode around the current location, nearest
 * first, 20 per page. The map item shows the same search on NearbyCustomerMapActivity.
 */
public class NearbyCustomerListActivity extends RootActivity
        implements RefreshRecyclerView.RecyclerViewRefreshListener, RecyclerViewOnItemClickListener {

    private TextView mTvLocation;
    private TextView mTvScope;
    private RefreshRecyclerView mRecyclerView;
    private OneLinkagePopupWindow mScopePopup;
    private CrmCustomerAdapter mAdapter;
    private BaiDuLocationUtils mLocationUtils;
    private List<CustomerModel> mCustomers = new ArrayList<>();
    private PoiData mPoiData;
    private int mode;
    private int total;
    /**
     * 搜索半径(公里)
     */
    private double mDistance = 5;

    public static Intent buildIntent(Context context, int mode) {
        Intent intent = new Intent(context, NearbyCustomerListActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_customer_list);
        initToolbar();
        setTitle("附近的客户");
        mode = getIntent().getIntExtra("mode", CustomerListActivity.MODE_MY_ALL);

        mTvLocation = findViewById(R.id.tv_current_location);
        mTvScope = findViewById(R.id.tv_scope);
        mRecyclerView = findViewById(R.id.rv_list);
        mAdapter = new CrmCustomerAdapter(mCustomers, this, "updatedAt");
        mAdapter.setShowDistance(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setCanRefresh();
        mRecyclerView.setCanLoad();
        mRecyclerView.setRefreshListener(this);
        mRecyclerView.setOnItemClickListener(this);

        final List<String> scopes = Arrays.asList("5公里", "10公里", "20公里");
        mTvScope.setText(scopes.get(0));
        mScopePopup = new OneLinkagePopupWindow(this, scopes, scopes.get(0),
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        mScopePopup.dismiss();
                        mTvScope.setText(text);
                        mDistance = position == 0 ? 5 : position == 1 ? 10 : 20;
                        mRecyclerView.refresh();
                    }
                });
        findViewById(R.id.layout_scope).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mScopePopup.showAsDropDown(v);
            }
        });

        // Either fine or coarse location is enough. Request code 45 must match
        // onRequestPermissionsResult.
        if (Utils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocating();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationUtils != null) {
            mLocationUtils.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                Toast.makeText(this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One fix is taken, then the first page is loaded around it.
     */
    private void startLocating() {
        mLocationUtils = new BaiDuLocationUtils();
        mLocationUtils.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
            @Override
            public void onLocationReceived(BDLocation location) {
                mLocationUtils.stop();
                mPoiData = new PoiData();
                mPoiData.mapVendor = 1;
                mPoiData.latitude = location.getLatitude();
                mPoiData.longitude = location.getLongitude();
                mPoiData.province = location.getProvince();
                mPoiData.city = location.getCity();
                mPoiData.district = location.getDistrict();
                mPoiData.addressDetail = location.getAddress().address;
                mTvLocation.setText(mPoiData.addressDetail);
                mRecyclerView.refresh();
            }
        });
        mLocationUtils.start();
    }

    private void loadCustomers() {
        CustomerApiController.CustomerApiCallback callback = new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(NearbyCustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
                mRecyclerView.stopRefresh(false);
                mRecyclerView.stopLoadMore(false);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object... objects) {
                mRecyclerView.stopRefresh(true);
                // objects[0] is the total, objects[1] the page.
                total = (int) objects[0];
                List<CustomerModel> list = (List<CustomerModel>) objects[1];
                mCustomers.addAll(list);
                mRecyclerView.stopLoadMore(ArrayUtils.isNotEmpty(list));
                mAdapter.notifyDataSetChanged();
            }
        };
        // Modes 1, 2 and 3 search the user's own customers, as NearbyCustomerMapActivity does;
        // any other mode searches the subordinates' customers.
        if (mode == CustomerListActivity.MODE_MY_ALL) {
            CustomerApiController.searchNearbyCustomers(this, mPoiData, mDistance, "", "ALL", mCustomers.size(), 20, callback);
        } else if (mode == CustomerListActivity.MODE_MY) {
            CustomerApiController.searchNearbyCustomers(this, mPoiData, mDistance, "", "OWNED", mCustomers.size(), 20, callback);
        } else if (mode == CustomerListActivity.MODE_MY_JOINT) {
            CustomerApiController.searchNearbyCustomers(this, mPoiData, mDistance, "", "JOINT", mCustomers.size(), 20, callback);
        } else {
            CustomerApiController.searchNearbySubCustomers(this, mPoiData, mDistance, "", mCustomers.size(), 20, callback);
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is loaded before the first location fix.
        if (mPoiData == null) {
            mRecyclerView.stopRefresh(false);
            return;
        }
        mCustomers.clear();
        mAdapter.notifyDataSetChanged();
        loadCustomers();
    }

    @Override
    public void onLoadMore() {
        loadCustomers();
    }

    @Override
    public void onItemClick(View view, int position) {
        CustomerDetailActivity.navToCustomerDetail(this, mCustomers.get(position).getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_map, Menu.NONE, "地图").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map && mPoiData != null) {
            startActivity(NearbyCustomerMapActivity.buildIntent(this, mode, total, mDistance, mPoiData, null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
