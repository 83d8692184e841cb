/*
 * Screen for adding a new attendance site or editing an existing one: a map point plus an allowed
 * distance, sent to the attendance admin API. Callers start it through startAction with a type
 * extra, and for editing also a serialized site; onCreate reads these in initData, wires the
 * location view in initView, then fills the title and fields in bindSiteData. The chosen point
 * lives in currentPoi, which is set from the passed site, from the location view's callback in
 * create mode, or from the map picker's result. The distance is kept only as the text of the
 * distance view. The submit button POSTs in create mode and otherwise PUTs with the site id, and
 * both need currentPoi and a login loaded from cache or fetched by requestLogin.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AttendanceSiteCreateOrEditActivity extends BaseActivity {
    /**
     * Intent extra key that carries the list index from getDistanceIndex to the distance picker.
     */
    public static final String KAOQIN_SITE_SELECTED_POSTION = "position";

    /**
     * Values of the KAOQIN_SITE_TYPE extra; initData falls back to 0, so an intent without the
     * extra opens in create mode.
     */
    public static int KAOQIN_SITE_TYPE_CREATE = 0;
    public static int KAOQIN_SITE_TYPE_EDITE = 1;

    /**
     * Request codes 3 and 5 start the distance and map pickers. Codes 4 and 6 are the result codes
     * that onActivityResult matches on.
     */
    public static int KAOQIN_DISTANCE_SELECT_CODE_ = 3;
    public static int KAOQIN_DISTANCE_SELECTED_CODE = 4;
    public static int KAOQIN_SITE_SELECT_CODE = 5;
    public static int KAOQIN_SITE_SELECTED_CODE = 6;

    private PoiData currentPoi;
    private AttendanceLogin login;
    private int siteType;
    public static String KAOQIN_SITE_TYPE = "kaoqin_site_type";
    private AttendanceSiteModel.SiteModel site;

    @BindView(R.id.rl_distance)
    RelativeLayout mDistanceView;

    @BindView(R.id.tv_location)
    RelativeLayout mLocationView;
    @BindView(R.id.tv_add_site)
    TextView mTextView;
    @BindView(R.id.tv_distance)
    TextView mTextViewDistence;
    @BindView(R.id.tv_site)
    LocationTextView mLocationText;

    public static void startAction(Context context, int type) {
        Intent intent = new Intent(context, AttendanceSiteCreateOrEditActivity.class);
        intent.putExtra(KAOQIN_SITE_TYPE, type);
        context.startActivity(intent);
    }

    public static void startAction(Context context, int type, AttendanceSiteModel.SiteModel site) {
        Intent intent = new Intent(context, AttendanceSiteCreateOrEditActivity.class);
        intent.putExtra(KAOQIN_SITE_TYPE, type);
        intent.putExtra("site_data", site);
        context.startActivity(intent);
    }

    /**
     * Turns the distance text into a picker index by stripping "00米" and subtracting one. For
     * example "300米" becomes "3" and then index 2. If the parsed value is 0, it counts as 3, so
     * the result is again index 2.
     */
    private int getDistanceIndex() {
        String distanceContent = mTextViewDistence.getText().toString();
        distanceContent = distanceContent.replace("00米", "");
        int distance = StringUtils.toInt(distanceContent);
        if (distance == 0) {
            distance = 3;
        }
        distance = distance - 1;
        return distance;
    }

    /**
     * Runs after initData, because it reads siteType and site. In edit mode it shows the stored
     * site name and allow_distance with "米" appended, for example "500米", the same format that
     * getDistanceIndex and the submit methods strip.
     */
    private void bindSiteData() {
        if (siteType == KAOQIN_SITE_TYPE_CREATE) {
            setTitle("添加考勤地点");
            mTextView.setText("立即添加");
        } else {
            setTitle("编辑考勤地点");
            mTextView.setText("立即保存");
        }

        if (site != null) {
            mLocationText.setText(site.site);
            mTextViewDistence.setText(site.allow_distance + "米");
        }
    }

    /**
     * Returns {latitude, longitude}. Points with mapVendor 1 pass through unchanged, and all
     * others are converted. Points from toPoiData set mapVendor 1, as they are already stored.
     */
    private double[] toMapLatLng(PoiData data) {
        return data.mapVendor != 1 ? MapUtils.gcj02ToBd09(data.latitude, data.longitude) : new double[]{data.latitude, data.longitude};
    }

    /**
     * Uses the cache key "cachekey_login", the same key initData reads from CacheManager. login
     * stays null until onSuccess runs, and until then both submit paths stop at the token check.
     */
    private void requestLogin() {
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/portal/wbg_app")
                .param("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        login = response.data;
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                        App.showToast(message);
                    }
                });
    }

    /**
     * Copies only the coordinates and title, and marks the point with mapVendor 1 so it is not
     * converted again. The other PoiData fields keep their defaults.
     */
    private PoiData toPoiData(AttendanceSiteModel.SiteModel site) {
        PoiData data = new PoiData();
        data.longitude = site.longitude;
        data.latitude = site.latitude;
        data.addressTitle = site.site;
        data.mapVendor = 1;
        return data;
    }

    private void setCurrentPoi(PoiData currentPoi) {
        this.currentPoi = currentPoi;
        if (this.currentPoi != null) {
            if (!TextUtils.isEmpty(this.currentPoi.addressTitle))
                mLocationText.setText(this.currentPoi.addressTitle);
        } else {
            mLocationText.setText(R.string.outside_root_text);
        }
    }

    /**
     * Edit path: it sends a PUT that includes site.id, so it relies on site having been passed
     * through startAction. The checks run in order: first the point, then the token.
     */
    private void updateSite() {
        if (currentPoi == null) {
            showToast("定位中，请稍后");
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }

        // Disables the button and shows the dialog before the request, so repeated taps cannot
        // send it twice. Both callbacks undo this.
        mTextView.setEnabled(false);
        mTextView.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        showDialog();
        Map<String, String> param = new HashMap<>();
        param.put("access_token", login.getAccess_token());
        param.put("company_id", login.getCompany_id());
        param.put("id", site.id);
        // toMapLatLng returns {latitude, longitude}, so index 1 is longitude and index 0 is
        // latitude. A point loaded from the site has mapVendor 1 and is sent unchanged.
        param.put("longitude", String.valueOf((toMapLatLng(currentPoi)[1])));
        param.put("latitude", String.valueOf((toMapLatLng(currentPoi)[0])));
        // Sends only the number, for example "300米" becomes "300".
        param.put("allow_distance", mTextViewDistence.getText().toString().replace("米", ""));
        param.put("site", mLocationText.getText().toString());
        PelvaraRestClient.put(AttendanceNetUtils.buildKaoqinUrl("api/admin/site"))
                .tag(this)
                .params(param)
                .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作成功");
                        // The screen closes only on success. On error it stays open with the
                        // button enabled again, so the user can retry.
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作失败");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqinsite_layout);
        ButterKnife.bind(this);
        initToolbar();
        // initData must come before initView and bindSiteData, since both branch on siteType that
        // it sets.
        initData();
        initView();
        bindSiteData();
    }

    private void initData() {
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        siteType = getIntent().getIntExtra(KAOQIN_SITE_TYPE, 0);
        // currentPoi is set from the site here, before any location fix arrives, so in edit mode
        // the stored point is submitted unless the user picks a new one.
        if (getIntent().hasExtra("site_data")) {
            site = (AttendanceSiteModel.SiteModel) getIntent().getSerializableExtra("site_data");
            if (site != null)
                currentPoi = toPoiData(site);
        }
        if (login == null) {
            requestLogin();
        }
    }

    private void initView() {
        // In edit mode the location view is told not to update the site; onClickLocation clears
        // this flag again when the user opens the map picker.
        if (siteType == KAOQIN_SITE_TYPE_EDITE)
            mLocationText.setIfNotUpdateSite(true); //编辑 及 必须手动定位


        mLocationText.setClickable(true);
        mLocationText.startLocation();
        mLocationText.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onPoiSelected(PoiData poi) {
                // Location fixes replace currentPoi only in create mode. In edit mode the stored
                // point is kept, and only a map pick can change it.
                if (siteType == KAOQIN_SITE_TYPE_CREATE) {
                    setCurrentPoi(poi);
                }
            }
        });
    }

    @OnClick(R.id.tv_add_site)
    public void addLocation() {
        // Any siteType other than 0 takes the update path, not just 1.
        if (siteType == KAOQIN_SITE_TYPE_CREATE)
            addLocationAction();
        else
            updateSite();
    }

    /**
     * Create path. It checks network first, then the point, then the token, and POSTs the same
     * fields as updateSite but without an id.
     */
    public void addLocationAction() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.network_error_hint));
            return;
        }

        if (currentPoi == null) {
            showToast("定位中，请稍后");
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }

        mTextView.setEnabled(false);
        mTextView.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        showDialog();
        Map<String, String> param = new HashMap<>();
        param.put("access_token", login.getAccess_token());
        param.put("company_id", login.getCompany_id());
        param.put("longitude", String.valueOf((toMapLatLng(currentPoi)[1])));
        param.put("latitude", String.valueOf((toMapLatLng(currentPoi)[0])));
        param.put("allow_distance", mTextViewDistence.getText().toString().replace("米", ""));
        param.put("site", mLocationText.getText().toString());
        PelvaraRestClient.post(AttendanceNetUtils.buildKaoqinUrl("api/admin/site"))
                .tag(this)
                .params(param)
                .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作成功");
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so each picker must finish with code 4 or 6.
        // The distance text is expected in the "N米" form that the submit methods strip.
        if (resultCode == KAOQIN_DISTANCE_SELECTED_CODE) {
            String distance = data.getStringExtra("data");
            mTextViewDistence.setText(distance);
        } else if (resultCode == KAOQIN_SITE_SELECTED_CODE) {
            // Assigns currentPoi directly rather than through setCurrentPoi. The picked point
            // keeps its own mapVendor, so toMapLatLng converts it unless that value is 1.
            PoiData poiData = (PoiData) data.getSerializableExtra("_current_location");
            currentPoi = poiData;
            mLocationText.setText(poiData.addressTitle);
        }
    }

    @OnClick(R.id.rl_distance)
    public void onClickDistance() {
        Intent intent = new Intent(AttendanceSiteCreateOrEditActivity.this, AttendanceDistanceSelectActivity.class);
        // The current distance text is mapped to an index so the picker can preselect it. Its
        // answer comes back in onActivityResult under result code 4.
        intent.putExtra(KAOQIN_SITE_SELECTED_POSTION, getDistanceIndex());
        startActivityForResult(intent, KAOQIN_DISTANCE_SELECT_CODE_);
    }

    @OnClick({R.id.iv_right, R.id.search_text, R.id.tv_site})
    public void onClickLocation() {
        // Clears the edit-mode flag set in initView before handing off to the picker, whose result
        // arrives with result code 6.
        mLocationText.setIfNotUpdateSite(false);
        Bundle bundle = new Bundle();
        bundle.putInt("location_from", 103);
        MapActivity.runSelectLocationActivityForResult(this, bundle, KAOQIN_SITE_SELECT_CODE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the views were never bound. The location view is
        // torn down after super.onDestroy.
        if (mLocationText != null) {
            mLocationText.onDestory();
        }
    }
}
