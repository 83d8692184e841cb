/*
 * Screen for registering the currently connected Wi-Fi network as an attendance location. onCreate
 * restores the attendance login from the cache and calls initData, which is also bound to the
 * get-Wi-Fi button. initData reads the SSID and BSSID when the device is on Wi-Fi, fills the
 * labels and switches between the network details and the empty view. When no login is held,
 * loadLogin fetches one. addKaoQinWifi, bound to the complete button, sends the company id,
 * network name, normalised MAC and login token to the create endpoint and closes the screen on
 * success.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;

/**
 * 添加考勤WiFi界面
 */
public class AddKaoQinWifiActivity extends BaseActivity {

    @BindView(R.id.tv_wifi_name)
    TextView mTvWifiName;
    @BindView(R.id.tv_mac_adress)
    TextView mTvMacAddress;
    @BindView(R.id.show_wifi_view)
    View mShowWifiView;
    @BindView(R.id.ll_empty_view)
    View mEmptyView;
    @BindView(R.id.tv_wifi_name2)
    TextView mTvWifiName2;

    /**
     * BSSID as read; it is normalised only for display and for the request.
     */
    private String macAddress;
    private String wifiName;

    /**
     * Needed by addKaoQinWifi for the company id and token; stays null until the cache or
     * loadLogin supplies it.
     */
    private AttendanceLogin login;

    private void loadLogin() {
        showDialog();
        // Uses the same cache key that onCreate reads, so a login fetched here can be restored
        // directly on a later visit.
        PelvaraRestClient
                .get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/portal/wbg_app")
                .param("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        dismissDialog();
                        // Stores the login for addKaoQinWifi; a complete click made before this
                        // returns hits the null check there.
                        login = response.data;
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        dismissDialog();
                        App.showToast(errorMsg);
                    }
                });
    }

    public static void startActivityAction(@NonNull Context context) {
        Intent intent = new Intent(context, AddKaoQinWifiActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_complete)
    public void addKaoQinWifi() {

        // Without a login there is no company id or token to send, so no request is made and a
        // toast is shown instead.
        if (login == null) {
            showToast("token为空");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", login.getCompany_id());
        params.put("wifi_name", wifiName);
        params.put("mac_address", AttendanceSignInUtils.normalizeMac(macAddress));
        // The token comes from the attendance login, not from the account token that loadLogin
        // sends.
        params.put("access_token", login.getAccess_token());


        PelvaraRestClient
                .get(AttendanceNetUtils.buildKaoqinUrl("api/wifi/create"))
                .tag(this)
                .params(params)
                .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        showToast("操作成功");
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    @OnClick(R.id.btn_get_wifi)
    public void initData() {
        // The SSID and BSSID are read only on Wi-Fi; otherwise the fields keep their previous
        // values, null on the first call, which leads to the empty view below.
        if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            macAddress = AttendanceSignInUtils.getWifiBssid();
            wifiName = AttendanceSignInUtils.getWifiSsid();
            mTvMacAddress.setText(AttendanceSignInUtils.normalizeMac(macAddress));
            mTvWifiName.setText(wifiName);
            StringBuilder startText = new StringBuilder();

            startText.append("已连接WiFi ");
            // Names of eight or more characters are cut to their first seven plus an ellipsis, so
            // a ten-character name shows as seven characters and "..."; a seven-character name is
            // kept whole.
            if (wifiName.length() >= 8) {
                startText.append(wifiName.substring(0, 7)).append("...");
            } else {
                startText.append(wifiName);
            }
            int index = startText.length();
            startText.append(getString(R.string.add_kaoqin_wifi_meg6));
            SpannableString msp = new SpannableString(startText);
            // Offset 7 is the number of prefix characters before its trailing space, and index
            // marks the end of the name part, so the green colour covers that space and the shown
            // name but not the appended message.
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kaoqin_green)), 7, index, Spanned.SPAN_COMPOSING);
            mTvWifiName2.setText(msp);
        }
        // An empty or null BSSID means there is no network to add, so the details are hidden.
        if (TextUtils.isEmpty(macAddress)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mShowWifiView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            mShowWifiView.setVisibility(View.VISIBLE);
        }
        // Runs on every initData call while no login is held, so each press of the get-Wi-Fi
        // button tries the fetch again.
        if (login == null) {
            loadLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_addwifi);
        ButterKnife.bind(this);
        initToolbar();

        setTitle("添加考勤WiFi");
        // Restores a login saved under the key loadLogin uses, so initData fetches only when none
        // is cached.
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        initData();
    }
}
