/*
 * Shows one of three attendance lists, chosen by the show_type extra. These are the company WiFi
 * networks for admins, the WiFi networks a worker may check in with plus whether the device is on
 * one of them, or the attendance sites. onCreate takes the AttendanceLogin from cache or fetches
 * it, and initData then dispatches to the matching load method. Each load checks the network and
 * login, shows a progress dialog, and builds a fresh AttendanceManagerAdapter from the response.
 * The adapter reports edits back through onChange, which reloads the affected list.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.AttendanceManagerAdapter;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.model.AttendanceWIFIModel;
import com.pelvara.app.oa.attendance.model.WifiListModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceManagerActivity extends BaseActivity implements AttendanceManagerAdapter.onDataChange {
    /**
     * The three showType values. Any other value, including the 0 default read in onCreate, makes
     * initData load no list.
     */
    public static final int ADMIN_WIFI_TYPE = 1;

    public static final int WORKER_WIFI_TYPE = 2;

    public static final int SHOW_LOCATION = 3;

    @BindView(R.id.tv_break_wifi)
    View mViewWifiBreake;

    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_connect_wifi)
    View mWifiConnectView;

    private AttendanceManagerAdapter adapter;

    private List<AttendanceWIFIModel> wifiList;

    /**
     * Filled only in WORKER_WIFI_TYPE mode from api/wifi/get_wifi, and kept apart from wifiList,
     * which holds the admin list.
     */
    private List<AttendanceWIFIModel> connectedWifiList;

    /**
     * Holds the last site response; showSiteList reads its site_list.
     */
    private AttendanceSiteModel siteModel;

    private AttendanceLogin login;

    public static final String SHOW_WIFI_TYPE = "show_type";

    private int showType;

    public static void startAction(Context context, int showType) {
        Intent intent = new Intent(context, AttendanceManagerActivity.class);
        intent.putExtra(SHOW_WIFI_TYPE, showType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_wifi_layout);
        initToolbar();
        ButterKnife.bind(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The default 0 matches none of the three modes, so initData then loads nothing while the
        // title is still the WiFi one.
        showType = getIntent().getIntExtra(SHOW_WIFI_TYPE, 0);
        if (showType == SHOW_LOCATION) {
            setTitle("考勤地点");
        } else {
            setTitle("考勤WiFi");
        }
        // With a cached login the list loads at once. Otherwise initData waits for the success
        // callback in fetchLogin.
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            fetchLogin();
        } else {
            initData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // The add item becomes visible in admin WiFi mode, location mode and an unset showType.
        // Worker mode keeps the menu's default for it.
        if (showType != WORKER_WIFI_TYPE) {
            MenuItem moreItem = menu.findItem(R.id.add);
            moreItem.setVisible(true);
        }
        return true;
    }

    /**
     * A failure here leaves login null and loads nothing, so the screen shows only the toast.
     */
    private void fetchLogin() {
        showDialog();
        BaseRequest request = PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/portal/wbg_app");
        request.param("access_token", Account.getInstance().getAccessToken());
        request.cacheKey("cachekey_login");
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                dismissDialog();
                App.showToast(errmsg);
            }

            @Override
            public void onSuccess(WbgResponse<AttendanceLogin> response) {
                dismissDialog();
                super.onSuccess(response);
                login = response.data;
                // initData runs only after login is assigned, because each load method stops with
                // a toast when login is null.
                initData();
            }
        });
    }

    /**
     * Public entry point that picks the load method for showType. A value outside the three
     * constants does nothing.
     */
    public void initData() {
        if (showType == ADMIN_WIFI_TYPE) {
            loadWifiList();
        } else if (showType == WORKER_WIFI_TYPE) {
            loadConnectedWifiList();
        } else if (showType == SHOW_LOCATION) {
            loadSiteList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            // Only the WiFi branch returns true. The location branch starts the site editor with
            // KAOQIN_SITE_TYPE_CREATE and then falls through to super.
            if (showType != SHOW_LOCATION) {
                AddKaoQinWifiActivity.startActivityAction(this);
                return true;
            }
            AttendanceSiteCreateOrEditActivity.startAction(this, AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_TYPE_CREATE);
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadWifiList() {

        // The network check runs before the login check, so an offline user sees the network error
        // view even without a login.
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }

        showDialog();

        HashMap<String, String> map = new HashMap<>();
        map.put("company_id", login.getCompany_id());
        map.put("access_token", login.getAccess_token());
        // Page 0 with limit 1000 asks for the list in a single request; entries beyond that limit
        // are not fetched.
        map.put("limit", "1000");
        map.put("page", "0");
        BaseRequest request = PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/wifi/list"));
        request.tag(this);
        request.params(map);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<WifiListModel>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                dismissDialog();
                showToast(errmsg);
            }

            @Override
            public void onSuccess(WbgResponse<WifiListModel> response) {
                // The dialog is closed by showWifiList, not here. A null wifi_list is replaced
                // with an empty list so showWifiList can call size() and show the empty message.
                WifiListModel data = response.data;

                AttendanceManagerActivity.this.wifiList = data.wifi_list;
                if (AttendanceManagerActivity.this.wifiList == null) {
                    AttendanceManagerActivity.this.wifiList = new ArrayList<>();
                }
                showWifiList();
            }
        });
    }

    private void loadSiteList() {

        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }

        showDialog();

        // Same paging as loadWifiList: page 0, up to 1000 sites.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("page", "0");
        params.put("limit", "1000");

        BaseRequest request = PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/admin/site"));
        request.tag(this);
        request.params(params);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<AttendanceSiteModel>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                dismissDialog();
                showToast(errmsg);
            }

            @Override
            public void onSuccess(WbgResponse<AttendanceSiteModel> response) {
                super.onSuccess(response);
                siteModel = response.data;
                dismissDialog();
                showSiteList();
            }
        });
    }


    /**
     * Rebuilds the adapter on every load, then chooses between the empty message and the list. For
     * a non-empty list both connection status views are hidden, because they are only set visible
     * by showConnectedWifiList.
     */
    private void showWifiList() {
        dismissDialog();
        hideView(mEmptyView);
        adapter = new AttendanceManagerAdapter(this, this, showType);
        adapter.setWifiModels(wifiList);
        mRecyclerView.setAdapter(adapter);
        if (wifiList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showEmptyMessage(mEmptyView, R.drawable.empty_kaoqin_wifi, getString(R.string.add_kaoqin_wifi_meg3));
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            hideView(mEmptyView);
            mWifiConnectView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showWifiList, this replaces the adapter only when sites exist. With none, the
     * recycler view is hidden and the empty-site message shown, so any earlier adapter stays
     * attached but out of sight.
     */
    private void showSiteList() {
        hideView(mEmptyView);
        if (siteModel.site_list.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showEmptyMessage(mEmptyView, R.drawable.empty_outdoor, getString(R.string.not_add_kaoqin_location));
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            adapter = new AttendanceManagerAdapter(this, this, showType);
            adapter.setSiteModels(siteModel.site_list);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onChange(int type) {
        if (type == 1) {
            loadWifiList();
        } else {
            if (showType == SHOW_LOCATION) {
                loadSiteList();
            }
        }
    }

    /**
     * Worker variant of the load. When offline it also hides both connection status views, so an
     * earlier status is not left on screen next to the error.
     */
    private void loadConnectedWifiList() {

        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
            mWifiConnectView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }

        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("company_id", login.getCompany_id());
        map.put("access_token", login.getAccess_token());

        // Sends only company and token, with no paging, unlike api/wifi/list.
        BaseRequest request = PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/wifi/get_wifi"));
        request.tag(this);
        request.params(map);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<WifiListModel>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                dismissDialog();
                showToast(errmsg);
            }

            @Override
            public void onSuccess(WbgResponse<WifiListModel> response) {
                WifiListModel data = response.data;

                AttendanceManagerActivity.this.connectedWifiList = data.wifi_list;
                if (AttendanceManagerActivity.this.connectedWifiList == null) {
                    AttendanceManagerActivity.this.connectedWifiList = new ArrayList<>();
                }
                showConnectedWifiList();
            }
        });
    }


    /**
     * Chooses among three states after rebuilding the adapter. An empty list hides the recycler
     * view and shows the network error view. Otherwise the connected view appears when
     * getNetworkType returns 1 and containsMac finds the current BSSID in the list; every other
     * case shows the disconnected view. Example: two entries, network type 1, BSSID matching the
     * second entry gives the connected view.
     */
    private void showConnectedWifiList() {
        dismissDialog();
        hideView(mEmptyView);
        mRecyclerView.setVisibility(View.VISIBLE);
        adapter = new AttendanceManagerAdapter(this, this, showType);
        adapter.setWifiModels(connectedWifiList);
        mRecyclerView.setAdapter(adapter);
        if (connectedWifiList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
        } else if (NetworkUtils.getNetworkType(this) == 1
                && AttendanceManagerAdapter.containsMac(connectedWifiList, AttendanceSignInUtils.getWifiBssid())) {
            mWifiConnectView.setVisibility(View.VISIBLE);
            mViewWifiBreake.setVisibility(View.GONE);
        } else {
            mViewWifiBreake.setVisibility(View.VISIBLE);
            mWifiConnectView.setVisibility(View.GONE);
        }
    }
}
