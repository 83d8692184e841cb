/*
 * Shows attendance WiFi entries for either an admin or a worker, chosen by an intent extra that
 * onCreate reads. Every onResume reloads the matching list over the network, using the company id
 * and token from the cached login; when no login is cached, fetchLogin requests it and loads the
 * list once it arrives. Admin mode lists all entries, offers the add menu item, and reloads when
 * the adapter calls onChange. Worker mode fetches the entries and shows whether the device's
 * current BSSID is among them. The shared empty view switches between a network-error message and
 * a no-WiFi message.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.attendance.adapter.WifiListAdapter;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.KaoQinWIFIModel;
import com.pelvara.app.oa.attendance.model.WifiListResonpse;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KaoQinWifiManagerActivity extends BaseActivity implements WifiListAdapter.OnChangeListener {

    /**
     * Supplies company_id and access_token to both list requests; it stays null until the cache or
     * fetchLogin fills it.
     */
    private AttendanceLogin login;
    /**
     * Replaced on each successful admin load; a missing server list becomes an empty list, so it
     * is non-null once shown.
     */
    private List<KaoQinWIFIModel> adminWifiList;
    private List<KaoQinWIFIModel> workerWifiList;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;
    @BindView(R.id.tv_connect_wifi)
    View mViewWifiConnect;
    @BindView(R.id.tv_break_wifi)
    View mViewWifiBreake;
    //1管理员, 2工作者
    private int wifiType;
    /**
     * Extra key for the mode. When the extra is absent, wifiType is 0: onResume then loads no
     * list, and the menu still shows the add item because 0 is not the worker type.
     */
    public static final String SHOW_WIFI_TYPE = "show_wifi_type";
    public static final int ADMIN_WIFI_TYPE = 1;
    public static final int WORKER_WIFI_TYPE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_wifi_layout);
        initToolbar();
        // Must run before mRecyclerView is used below, or the bound fields are still null.
        ButterKnife.bind(this);
        setTitle("考勤WiFi");
        // If nothing is cached, fetchLogin fills login asynchronously, so a load started by the
        // first onResume can still see null and stop at the "token为空" toast; the list then loads
        // when the login arrives.
        login = CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            fetchLogin();
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        wifiType = getIntent().getIntExtra(SHOW_WIFI_TYPE, 0);
    }

    private void fetchLogin() {
        // Sends the account's access token and stores the result under the same cachekey_login
        // entry that onCreate and KaoqinDayStatistcActivity read.
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/portal/wbg_app").param("access_token", Account.getInstance().getAccessToken()).cacheKey("cachekey_login").cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceLogin> response) {
                super.onSuccess(response);
                login = response.data;
                // The first onResume may have run before the login arrived; load the list now.
                if (wifiType == ADMIN_WIFI_TYPE) {
                    loadAdminWifiList();
                } else if (wifiType == WORKER_WIFI_TYPE) {
                    loadWorkerWifiList();
                }
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                // Only a toast is shown; the list stays unloaded until a later onResume, which
                // stops at the token toast while login is still null.
                App.showToast(msg);
            }
        });
    }


    /**
     * Checks the network, then the login, and only then shows the progress dialog. The dialog is
     * dismissed by showWorkerWifiList on success or by onError on failure. When offline, it hides
     * the list and both connection views and shows the network-error view.
     */
    private void loadWorkerWifiList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
            mViewWifiConnect.setVisibility(View.GONE);
            showNetworkError();
            return;
        }

        // Returns before showDialog, so no dialog is left open while waiting for fetchLogin.
        if (login == null) {
            showToast("token为空");
            return;
        }
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", login.getCompany_id());
        params.put("access_token", login.getAccess_token());
        PelvaraRestClient.get(this, AttendanceNetUtils.buildKaoqinUrl("api/wifi/get_wifi"), params, new WbgResponseCallback<WbgResponse<WifiListResonpse>>() {
            @Override
            public void onSuccess(WbgResponse<WifiListResonpse> response) {
                WifiListResonpse data = response.data;
                workerWifiList = data.wifi_list;
                // Turning a missing list into an empty one lets showWorkerWifiList call size() and
                // take its empty branch.
                if (workerWifiList == null) {
                    workerWifiList = new ArrayList<>();
                }
                showWorkerWifiList();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                dismissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Uses the same checks as the worker load but requests the whole admin list as a single page
     * (limit 1000, page 0). When offline, only the recycler view is hidden; the connection views
     * keep their current state.
     */
    private void loadAdminWifiList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            showNetworkError();
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", login.getCompany_id());
        params.put("access_token", login.getAccess_token());
        // Entries beyond the first 1000 are not requested.
        params.put("limit", "1000");
        params.put("page", "0");
        PelvaraRestClient.get(this, AttendanceNetUtils.buildKaoqinUrl("api/wifi/list"), params, new WbgResponseCallback<WbgResponse<WifiListResonpse>>() {
            @Override
            public void onSuccess(WbgResponse<WifiListResonpse> response) {
                WifiListResonpse data = response.data;
                adminWifiList = data.wifi_list;
                if (adminWifiList == null) {
                    adminWifiList = new ArrayList<>();
                }
                showAdminWifiList();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                dismissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Builds a fresh adapter on each load. An empty list shows the no-WiFi view at 90dp top
     * padding; a non-empty list hides the empty view and both connection views.
     */
    private void showAdminWifiList() {
        dismissDialog();
        hideView(mEmptyView);
        mRecyclerView.setAdapter(new WifiListAdapter(this, adminWifiList, this, wifiType));
        if (adminWifiList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            showEmptyWifi();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            hideView(mEmptyView);
            mViewWifiConnect.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
        }
    }

    /**
     * An empty worker list shows the network-error view, not the no-WiFi view. Otherwise exactly
     * one of the connected or disconnected views becomes visible.
     */
    private void showWorkerWifiList() {
        dismissDialog();
        hideView(mEmptyView);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setAdapter(new WifiListAdapter(this, workerWifiList, this, wifiType));
        if (workerWifiList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            showNetworkError();
        } else {
            // Connected is shown only when NetworkUtils.getNetworkType returns 1 and containsMac
            // finds the current BSSID in the list; any other type, or an unmatched BSSID, shows
            // the disconnected view.
            if (NetworkUtils.getNetworkType(this) == 1 && WifiListAdapter.containsMac(workerWifiList, getCurrentBssid())) {
                mViewWifiConnect.setVisibility(View.VISIBLE);
                mViewWifiBreake.setVisibility(View.GONE);
            } else {
                mViewWifiBreake.setVisibility(View.VISIBLE);
                mViewWifiConnect.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        //工作者不显示添加
        if (wifiType != WORKER_WIFI_TYPE) {
            // Non-worker types make the add item visible; the worker type leaves it as the menu
            // resource defines it.
            MenuItem item = menu.findItem(R.id.add);
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.add:
                // Returning from the add screen triggers onResume, which reloads the admin list.
                AddKaoQinWifiActivity.startActivityAction(this);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public static void startAction(Context context, int wifiType) {
        Intent intent = new Intent(context, KaoQinWifiManagerActivity.class);
        intent.putExtra(SHOW_WIFI_TYPE, wifiType);
        context.startActivity(intent);
    }


    @Override
    public void onChange() {
        // Always reloads the admin list, whatever wifiType is.
        loadAdminWifiList();
    }

    /**
     * Runs after onCreate and on every return to this screen, so it is also the retry after a
     * failed or offline load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wifiType == ADMIN_WIFI_TYPE) {
            loadAdminWifiList();
        } else if (wifiType == WORKER_WIFI_TYPE) {
            loadWorkerWifiList();
        }
    }

    private String getCurrentBssid() {
        // Uses the application context from App rather than this activity to get the WiFi service.
        WifiManager wifiManager = (WifiManager) App.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getBSSID();
    }

    /**
     * Serves both the offline case and an empty worker list; it sets 40dp top padding where
     * showEmptyWifi sets 90dp.
     */
    private void showNetworkError() {
        if (null != mEmptyView) {
            mEmptyView.setPadding(mEmptyView.getPaddingLeft(), Utils.dp2px(40), mEmptyView.getPaddingRight(), mEmptyView.getPaddingBottom());
            mEmptyView.setImage(R.drawable.empty_network_error);
            mEmptyView.setMessage(R.string.add_kaoqin_wifi_meg5);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyWifi() {
        if (null != mEmptyView) {
            mEmptyView.setPadding(mEmptyView.getPaddingLeft(), Utils.dp2px(90), mEmptyView.getPaddingRight(), mEmptyView.getPaddingBottom());
            mEmptyView.setImage(R.drawable.empty_kaoqin_wifi);
            mEmptyView.setMessage(R.string.add_kaoqin_wifi_meg3);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
