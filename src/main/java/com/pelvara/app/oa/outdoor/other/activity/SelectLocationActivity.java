/*
 * Lets the user pick a location for an outdoor check-in or a schedule entry. It locates the device
 * with the Baidu, AMap or Tencent locator chosen by mapVendor, shows the fix on an AMap MapView
 * and lists nearby points of interest found by an AMap PoiSearch around it. switchMap and loadPois
 * empty poiList and start the matching locateWith* method. Its locator callback fills a PoiData
 * through apply*Location, which sets both selectedPoi and currentPoi. searchPois then pages in
 * results, which handlePoiResult appends after the fix and copies into a per-vendor cache so a
 * later switch back can skip locating. Depending on the DATA_FROM extra, the chosen entry leaves
 * as a LocationConfirmedEvent, as an activity result, or as an intent to ODAttendanceActivity.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.app.oa.core.dialog.ChangeMapDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedTipsDialog;
import com.pelvara.app.oa.outdoor.location.BaiduLocator;
import com.pelvara.app.oa.outdoor.location.GaodeLocator;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.location.PoiDistanceUtils;
import com.pelvara.app.oa.outdoor.location.TencentLocator;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.LocationConfirmedEvent;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.EmulatorDetector;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SelectLocationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, ChangeMapDialog.OnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra keys. readIntent reads DATA_FROM, and returnSelectedLocation and goToNextStep
     * put the location, vendor and config keys into the intent they hand on.
     */
    public static final String DATA_CURRENT_POI = "_current_poi";
    public static final String DATA_CURRENT_LOCATION = "_current_location";
    public static final String DATA_OUTDOOR_CONFIG = "_outdoor_config";
    public static final String DATA_MAP_VENDOR = "_map_vendor";
    public static final String DATA_FROM = "_from";

    /**
     * Values of the DATA_FROM extra. They decide the title, which menu items are made visible, and
     * where the chosen location goes.
     */
    public static final String WORK_TYPE_OUTDOOR = "_from_outdoor";
    public static final String WORK_TYPE_SCHEDULE = "_from_schedule";

    /*布局文件设定的参数*/
    @BindView(R.id.change_btn)
    ImageView mChangeMapBtn;
    @BindView(R.id.help_btn)
    ImageView mHelpBtn;
    @BindView(R.id.locate_btn)
    ImageView mLocateBtn;
    @BindView(R.id.poi_list)
    RecyclerView mPoiListView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.gaode_mapview)
    MapView mGaoDeMapView;
    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;
    /**
     * Created on the first showDialog call and reused after that, with its highlighted vendor
     * refreshed on each show.
     */
    private ChangeMapDialog mapDialog;
    /**
     * Fetched once by initMap. switchMap calls initMap first because loadPois and
     * showSelectedMarker call aMap.clear.
     */
    private AMap aMap;
    private UiSettings uiSettings;
    /* 各种各样的位置信息 */
    private PoiData gaodeLocation, baiduLocation, tencentLocation;
    /**
     * Centre for POI searches, distance sorting and paging. It is set by each fix or cache
     * restore, and onLoad and handlePoiResult dereference it, so a fix must come first.
     */
    private PoiData currentPoi;
    /**
     * The entry that the marker, the ok item and the next item act on. It is set by a fix, a list
     * tap or a PoiSelectedEvent, and handlePoiResult puts it at row 0 of poiList.
     */
    private PoiData selectedPoi;
    /**
     * Same list object the PoiListAdapter was built with in initViews. It is therefore cleared and
     * refilled in place, and no code shown sets it to null.
     */
    private ArrayList<PoiData> poiList;
    /**
     * Per-vendor copies of poiList, taken at the end of handlePoiResult. A nonempty copy lets
     * locateWith* restore the list without a new fix.
     */
    private ArrayList<PoiData> tencentPoiList;
    private ArrayList<PoiData> gaodePoiList;
    private ArrayList<PoiData> baiduPoiList;
    /*不同的地图定位者*/
    private TencentLocator tencentLocator;
    private GaodeLocator gaodeLocator;
    private BaiduLocator baiduLocator;

    /**
     * Replaced by each searchPois call. The vendor listener has to be attached to the new instance
     * before its asynchronous search starts.
     */
    private PoiSearch poiSearch;
    /**
     * Each is created lazily, once per vendor, and drops results while mapVendor points at another
     * vendor.
     */
    private TencentSearchListener tencentSearchListener;
    private GaodeSearchListener gaodeSearchListener;
    private BaiduSearchListener baiduSearchListener;


    /*弹出框*/
    private LocationFailedTipsDialog helpDialog;
    private boolean isNavigatingAway;
    /**
     * Built once on first need and shown again from then on.
     */
    private AlertDialog gpsDialog;

    /*数据*/
    private OutdoorConfig outdoorConfig;
    /**
     * Vendor code used by every switch here: 1 runs the Baidu locator, 2 Gaode and 4 Tencent.
     * initViews overwrites it from ODPreferences before it is first used.
     */
    private int mapVendor = 1;
    /**
     * Read from the from_outdoor_out_of_time extra. When true, the next item returns the location
     * through returnSelectedLocation instead of goToNextStep.
     */
    private boolean outOfTime = false;
    private String from = WORK_TYPE_OUTDOOR;

    /**
     * The only message code the handler acts on. timeoutRunnable sends it.
     */
    public static final int MSG_CHECK_RESPONSE_DATA = 0;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread's looper and the dialog is shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_RESPONSE_DATA:
                    // If no location has been fixed or picked by the time the check fires, the
                    // location-failure help dialog opens.
                    if (!isPoiReady()) {
                        showHelpDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onResume posts this 15 * 1000 ms, so 15 s, after each resume when not on an emulator, and
     * onDestroy removes it. It only forwards to the handler, which does the check.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CHECK_RESPONSE_DATA);
            }
        }
    };


    /**
     * poiList is created in initViews and only ever replaced by new lists, so in practice this
     * reports whether selectedPoi has been set.
     */
    private boolean isPoiReady() {
        return selectedPoi != null && poiList != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Binding must precede initViews, which uses the bound views.
        // readIntent must precede initViews, whose title depends on from. initViews creates
        // outdoorConfig before getOutDoorConfig's callback writes into it. Registering with
        // EventBus enables onEvent(PoiSelectedEvent).
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.select_location_layout);
        ButterKnife.bind(this);
        readIntent(getIntent());
        initViews(savedInstanceState);
        initListeners();
        requestLocationPermission();
        getOutDoorConfig();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Outdoor mode shows the next and search items, and schedule mode shows ok. Any other from
        // value changes no visibility, so the menu resource's defaults stay.
        getMenuInflater().inflate(R.menu.menu_outdoor, menu);
        if (TextUtils.equals(from, WORK_TYPE_OUTDOOR)) {
            menu.findItem(R.id.next).setVisible(true);
            menu.findItem(R.id.search).setVisible(true);
        } else if (TextUtils.equals(from, WORK_TYPE_SCHEDULE)) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (TextUtils.equals(from, WORK_TYPE_OUTDOOR)){
                    PelvaraAgent.onEvent("");
                }
                finish();
                break;
            // Before posting, removes the 当前位置: prefix from the selected title in place, so the
            // event carries the bare address. The screen finishes even when nothing is selected.
            case R.id.ok:
                if (selectedPoi != null) {
                    if (selectedPoi.addressTitle.startsWith("当前位置:")) {
                        selectedPoi.addressTitle = selectedPoi.addressTitle.replace("当前位置:", "");
                    }
                    EventBus.getDefault().post(new LocationConfirmedEvent(selectedPoi));
                }
                finish();
                break;
            // The search screen starts around currentPoi, so a fix is needed first. Without one,
            // only a toast appears. In schedule mode the item closes this screen.
            case R.id.search: {
                if (currentPoi != null){
                    isNavigatingAway = true;
                    if (TextUtils.equals(from, WORK_TYPE_OUTDOOR)){
                        SelectChatPoiSearchActivity.actionStartFromOutdoor(this,currentPoi);
                    }else if (TextUtils.equals(from,WORK_TYPE_SCHEDULE)){
                        finish();
                    }
                }else {
                    showToast(getString(R.string.not_located));
                }
                break;
            }
            case R.id.next:
                // Out-of-time outdoor entry returns the result directly. Otherwise goToNextStep
                // applies the outdoor or attendance flow.
                if (outOfTime) {
                    returnSelectedLocation();
                } else {

                    goToNextStep();
                }
                PelvaraAgent.onEvent("");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 读取页面传值
     *
     * @param intent
     */
    private void readIntent(Intent intent) {
        // Without the extras, outOfTime stays false and from keeps its WORK_TYPE_OUTDOOR default.
        outOfTime = intent.getBooleanExtra("from_outdoor_out_of_time", false);
        //来自哪里
        if (intent.hasExtra(DATA_FROM)) {
            from = intent.getStringExtra(DATA_FROM);
        }
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    private void initViews(Bundle savedInstanceState) {
        // Outdoor and schedule modes get different titles. Any other from value leaves the title
        // unchanged.
        if (TextUtils.equals(from, WORK_TYPE_OUTDOOR)) {
            setTitle(getString(R.string.location_title));
        } else if (TextUtils.equals(from, WORK_TYPE_SCHEDULE)) {
            setTitle(R.string.schedule_location_choose);
        }
        initToolbar();
        mPoiListView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty and is wrapped so the swipe view can add its loading footer. A
        // tapped row's position indexes poiList directly, and the tap moves the marker to that
        // entry.
        poiList = new ArrayList<>();
        PoiListAdapter adapter = new PoiListAdapter(this, poiList, 0);
        HeaderAndFooterRecyclerViewAdapter wrapper = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mPoiListView.setAdapter(wrapper);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPoi = poiList.get(position);
                showSelectedMarker();
            }
        });
        //地图
        mGaoDeMapView.onCreate(savedInstanceState);
        outdoorConfig = new OutdoorConfig();
        // The stored vendor replaces the field default of 1 before the first switchMap starts
        // locating.
        mapVendor = ODPreferences.getMapServiceVendor();
        switchMap(mapVendor);
    }


    /**
     * 初始化监听器
     */
    private void initListeners() {
        // onClick dispatches by view id. The swipe view reports pull-to-refresh to onRefresh and
        // end-of-list paging to onLoad.
        mChangeMapBtn.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        mLocateBtn.setOnClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * getProviders(true) returns only enabled providers. hasRemindGps is set before the dialog
     * opens, so later calls stay silent while that shared flag stays true.
     */
    private void checkGpsProvider() {
        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers != null) {
            boolean gpsEnable = providers.contains(LocationManager.GPS_PROVIDER);
            if (!gpsEnable && !WbgApplicationLike.hasRemindGps) {
                WbgApplicationLike.hasRemindGps = true;
                showGpsDialog();
            }
        }
    }

    /**
     * Skipped while finishing, so no dialog is attached to a closing window. Both buttons dismiss
     * the same cached dialog.
     */
    private void showGpsDialog() {
        if (!isFinishing()) {
            if (null == gpsDialog) {
                View view = getLayoutInflater().inflate(R.layout.layout_dialog_guide_open_gps, null);
                view.findViewById(R.id.img_cancle).setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (null != gpsDialog) {
                            gpsDialog.dismiss();
                        }
                    }
                });
                view.findViewById(R.id.setting_btn).setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Opening location settings can throw when nothing handles the intent. In
                        // that case the toast asks the user to turn GPS on under Settings,
                        // Location, and the dialog closes either way.
                        try {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showToast("跳转失败,请到 设置-位置 中手动打开GPS");
                        }
                        if (null != gpsDialog) {
                            gpsDialog.dismiss();
                        }
                    }
                });
                gpsDialog = new AlertDialog.Builder(this).setView(view).create();
            }
            if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
        }
    }

    /**
     * Null-tolerant helper, so callbacks can hide the progress bar without checking it first.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /*生命周期*/

    @Override
    protected void onResume() {
        // On an emulator, a non-cancelable dialog closes the screen, and the map and timeout check
        // are not started. Otherwise the map is set up, MapView resumes and the 15 s readiness
        // check is posted again on each resume.
        super.onResume();
        if (EmulatorDetector.with(this).isEmulator()) {
            new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("检测到您正在使用模拟器，不能使用外勤功能").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).create().show();
        } else {
            initMap();
            mGaoDeMapView.onResume();
            if (handler != null) {
                handler.postDelayed(timeoutRunnable, 15 * 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView has to follow the activity lifecycle, so pause is forwarded to it.
        mGaoDeMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first and cancels the pending timeout check, so the help dialog cannot be
        // raised after destroy. Then every locator is stopped, MapView is destroyed and open
        // dialogs are dismissed.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (baiduLocator != null) {
            baiduLocator.stopLocation();
        }
        if (gaodeLocator != null) {
            gaodeLocator.stopLocation();
        }
        if (tencentLocator != null) {
            tencentLocator.stopLocation();
        }
        if (mGaoDeMapView != null) {
            mGaoDeMapView.onDestroy();
        }
        if (mapDialog != null) {
            mapDialog.dismiss();
        }

        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        super.onDestroy();
    }

    /*地图相关*/

    /**
     * 初始化地图
     */
    private void initMap() {
        // Runs its body only once. Later calls from onResume and switchMap find aMap already set
        // and do nothing.
        if (aMap == null) {
            aMap = mGaoDeMapView.getMap();
            uiSettings = aMap.getUiSettings();
            setupMap();
        }
    }

    private void setupMap() {
        // Enables the my-location layer but hides AMap's own locate, scale and zoom controls,
        // since this screen supplies its own locate button. It then registers this activity for
        // map-loaded, marker-click and info-window callbacks.
        aMap.setMyLocationEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * 以中心点坐标为中心进行poi搜索
     *
     * @param latitude
     * @param longitude
     * @param curPage
     */
    private void searchPois(double latitude, double longitude, int curPage) {

        // An empty keyword with a |-separated category list searches by category alone. Results
        // come in pages of 30 inside a 500 m circle around the given point. The locator callbacks
        // ask for page 0, and onLoad computes later pages.
        String keyWord = "";
        PelvaraLog.debug("jdoe-outdoor", "initPoiSearchParams " + curPage);
        String categroyId = "购物服务|住宿服务|商务住宅|政府机构及社会团体|科教文化服务|公司企业|地名地址信息|这类相对会是地标性建筑";
        PoiSearch.Query query = new PoiSearch.Query(keyWord, categroyId, "");
        query.setPageSize(30);
        query.setPageNum(curPage);
        PelvaraLog.debug("jdoe-outdoor", "curPage: " + curPage);
        // A new PoiSearch per call. setSearchListener must attach before searchPOIAsyn, and the
        // result arrives later on the vendor's listener.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 500));
        setSearchListener();
        poiSearch.searchPOIAsyn();
    }

    /**
     * All three vendors search through the same AMap PoiSearch, and only the listener differs. An
     * unknown vendor leaves the new search without a listener.
     */
    private void setSearchListener() {
        PelvaraAgent.onEvent("");
        switch (mapVendor) {
            case 2:
                if (poiSearch != null) {
                    if (gaodeSearchListener == null) {
                        gaodeSearchListener = new GaodeSearchListener();
                    }
                    poiSearch.setOnPoiSearchListener(gaodeSearchListener);
                }
                break;
            case 1:
                if (poiSearch != null) {
                    if (baiduSearchListener == null) {
                        baiduSearchListener = new BaiduSearchListener();
                    }
                    poiSearch.setOnPoiSearchListener(baiduSearchListener);
                }
                break;
            case 4:
                if (poiSearch != null) {
                    if (tencentSearchListener == null) {
                        tencentSearchListener = new TencentSearchListener();
                    }
                    poiSearch.setOnPoiSearchListener(tencentSearchListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据地图切换icon
     *
     * @param mapVendor
     */
    private void updateMapIcon(int mapVendor) {
        // An unknown vendor leaves the current icon.
        if (mChangeMapBtn != null) {
            switch (mapVendor) {
                case 1:
                    mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                    break;
                case 2:
                    mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                    break;
                case 4:
                    mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换地图
     *
     * @param mapVendor
     */
    private void switchMap(int mapVendor) {
        // Resets the footer to Normal, so paging can work again after an earlier search ended in
        // TheEnd.
        if (aMap == null) {
            initMap();
        }
        if (mSwipeRefreshView != null) {
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        }
        updateMapIcon(mapVendor);
        loadPois(mapVendor);
    }


    /**
     * 显示特定地图上的数据
     *
     * @param mapVendor
     */
    private void loadPois(int mapVendor) {
        // Clears in place because the adapter shares this list. For a known vendor the map is
        // cleared and the progress bar shown until a fix or a cache restore hides it. An unknown
        // vendor only empties the list.
        if (poiList == null) {
            poiList = new ArrayList<>();
        } else {
            poiList.clear();
        }
        //根据地图展示定位到数据，如果是第一次则先定位
        switch (mapVendor) {
            case 1:
                aMap.clear();
                setViewVisibility(mProgressBar, View.VISIBLE);
                locateWithBaidu();
                break;
            case 2:
                aMap.clear();
                setViewVisibility(mProgressBar, View.VISIBLE);
                locateWithGaode();
                break;
            case 4:
                aMap.clear();
                setViewVisibility(mProgressBar, View.VISIBLE);
                locateWithTencent();
                break;
            default:
                break;
        }
    }

    /*View相关*/
    @Override
    public void onClick(View v) {
        // The locate button calls clearSelection first, which empties every cache and nulls the
        // locators, so loadPois must take a fresh fix with a new locator instead of restoring a
        // cached list.
        switch (v.getId()) {
            case R.id.help_btn:
                showHelpDialog();
                break;
            case R.id.change_btn:
                showDialog();
                PelvaraAgent.onEvent("M10129");
                break;
            case R.id.locate_btn:
                clearSelection();
                loadPois(mapVendor);
                break;
            default:
                break;
        }
    }

    /**
     * A selection within 1e-10 degrees of 0 on both axes counts as a failed fix and opens the help
     * dialog. A missing selection, title or detail gives a toast. Otherwise the location, the
     * vendor as a string (for example 2 becomes "2") and the config go back with result code 1024.
     */
    private void returnSelectedLocation() {
        Intent intent = new Intent();
        if (selectedPoi != null && Math.abs(selectedPoi.latitude) < 0.0000000001 && Math.abs(selectedPoi.longitude) < 0.0000000001) {
            showHelpDialog();
        } else if (selectedPoi == null || TextUtils.isEmpty(selectedPoi.addressTitle) || TextUtils.isEmpty(selectedPoi.addressDetail)) {
            Toast.makeText(this, "您还没有定位到地址", Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra(DATA_CURRENT_LOCATION, selectedPoi);
            intent.putExtra(DATA_MAP_VENDOR, "" + mapVendor);
            intent.putExtra(DATA_OUTDOOR_CONFIG, outdoorConfig);
            setResult(1024, intent);
            finish();
        }
    }

    /**
     * 点击下一步按钮触动事件
     */
    private void goToNextStep() {
        // Runs the same three checks as returnSelectedLocation. In outdoor mode the caller gets
        // RESULT_OK. Otherwise ODAttendanceActivity starts with REQUEST_CODE_START, and the
        // caller's intent_related extra is passed on in both cases.
        Intent intent;
        if (TextUtils.equals(from, WORK_TYPE_OUTDOOR)) {
            intent = new Intent();
        }else {
            intent = new Intent(this,ODAttendanceActivity.class);
        }
        if (selectedPoi != null && Math.abs(selectedPoi.latitude) < 0.0000000001 && Math.abs(selectedPoi.longitude) < 0.0000000001) {
            showHelpDialog();
        } else if (selectedPoi == null || TextUtils.isEmpty(selectedPoi.addressTitle) || TextUtils.isEmpty(selectedPoi.addressDetail)) {
            Toast.makeText(this, getString(R.string.not_located), Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra(DATA_CURRENT_LOCATION, selectedPoi);
            intent.putExtra(DATA_MAP_VENDOR, "" + mapVendor);
            intent.putExtra(DATA_OUTDOOR_CONFIG, outdoorConfig);
            Intent callerIntent = getIntent();
            if (callerIntent.hasExtra("intent_related")) {
                intent.putExtra("intent_related", callerIntent.getSerializableExtra("intent_related"));
            }

            if (TextUtils.equals(from,WORK_TYPE_OUTDOOR)) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                startActivityForResult(intent,REQUEST_CODE_START);
            }
        }
    }

    /**
     * Resets everything a fresh fix depends on. Locators are stopped and nulled, so locateWith*
     * builds new ones with fresh listeners. The per-vendor fixes and caches are emptied, and the
     * adapter's selection goes back to row 0 before the list redraws.
     */
    private void clearSelection() {
        selectedPoi = null;
        baiduLocation = null;
        gaodeLocation = null;
        tencentLocation = null;
        if (tencentLocator != null) {
            tencentLocator.stopLocation();
        }
        if (baiduLocator != null) {
            baiduLocator.stopLocation();
        }
        if (gaodeLocator != null) {
            gaodeLocator.stopLocation();
        }
        tencentLocator = null;
        baiduLocator = null;
        gaodeLocator = null;
        if (null != poiList) {
            poiList.clear();
        }
        if (null != baiduPoiList) {
            baiduPoiList.clear();
        }
        if (null != gaodePoiList) {
            gaodePoiList.clear();
        }
        if (null != tencentPoiList) {
            tencentPoiList.clear();
        }
        ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter())
                .getInnerAdapter()).setSelectedPosition(0);
        mPoiListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * setMapType runs on every show, so a reused dialog highlights the vendor now in use.
     */
    @Override
    public void showDialog() {
        if (mapDialog == null) {
            mapDialog = new ChangeMapDialog(this, this, mapVendor);
        }
        mapDialog.setMapType(mapVendor);
        if (!isFinishing()) {
            mapDialog.show();
        }
    }

    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new LocationFailedTipsDialog(this);
        }
        if (!isFinishing()) {
            helpDialog.show();
        }
    }

    /**
     * position is used directly as the vendor code; for example, 4 selects the Tencent locator.
     * Choosing the current vendor only closes the dialog. Any other choice is saved to
     * ODPreferences before switchMap, so the next visit starts with it.
     */
    @Override
    public void onItemClick(View v, int position) {
        mapDialog.dismiss();
        if (mapVendor != position) {
            mapVendor = position;
            ODPreferences.setMapServiceVendor(mapVendor);
            switchMap(position);
        }
    }

    /*信息窗口相关参数*/
    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated for each marker. Because this returns non-null, AMap uses it as
        // the whole window and getInfoContents is not used.
        View view = getLayoutInflater().inflate(R.layout.location_poi_info_dialog, null);
        render(marker, view);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the attendance screen's result is handled. Result code 1001 closes this screen as
        // well.
        if (requestCode==REQUEST_CODE_START){
            if (resultCode== 1001){
                finish();
            }
        }
    }

    /**
     * Delivered by EventBus after the onCreate registration. A picked POI replaces everything:
     * clearSelection drops fixes, caches and locators, the list then holds just the picked entry,
     * and the marker moves to it.
     */
    public void onEvent(PoiSelectedEvent event) {
        if (event != null) {
            clearSelection();
            poiList.clear();
            selectedPoi = event.poiData;
            poiList.add(selectedPoi);
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            showSelectedMarker();
        }
    }

    /**
     * Fills the info window from the marker's title and snippet, which showSelectedMarker sets
     * from the selected entry's address title and detail.
     */
    public void render(Marker marker, View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        TextView titleView = view.findViewById(R.id.poi_info_title);
        TextView detailText = view.findViewById(R.id.poi_info_detail);
        detailText.setText(marker.getTitle());
        titleView.setText(marker.getSnippet());
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Request codes for the fine and coarse location permission requests, and for starting
     * ODAttendanceActivity, whose result onActivityResult checks.
     */
    public static final int ACCESS_FINE_LOCATION = 10003;
    public static final int ACCESS_COARSE_LOCATION = 10004;
    public static final int REQUEST_CODE_START = 10001;

    /**
     * 地图加载完毕后调用
     */
    @Override
    public void onMapLoaded() {
        // Runs once the map has loaded. It clears the map, then either restores the vendor's
        // cached list or starts its locator again.
        loadPois(mapVendor);
        PelvaraLog.debug("jdoe-outdoor", "onMapLoaded: " + mapVendor);
    }

    /**
     * 标记被点击后调用
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed, so AMap still applies its default marker
        // handling after the window opens.
        marker.showInfoWindow();
        return false;
    }

    /**
     * poi加载
     */
    @Override
    public void onLoad() {
        // The next page is worked out from the entries listed, where row 0 is the fix. With 31
        // entries, 31 / 30 = 1 and (31 - 1) % 30 = 0 adds nothing, so page 1 is requested around
        // currentPoi.
        int page = poiList.size() / 30 + ((poiList.size() - 1) % 30 == 0 ? 0 : 1);
        searchPois(currentPoi.latitude, currentPoi.longitude, page);
    }

    /**
     * poi刷新状态
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh loads nothing. It only stops the spinner, and new data comes from the
        // locate button or paging.
        mSwipeRefreshView.setRefreshing(false);
    }

    /*搜索监听*/
    private class TencentSearchListener implements PoiSearch.OnPoiSearchListener {
        @Override
        public void onPoiItemSearched(PoiItem item, int errorCode) {

        }

        /**
         * Because of the vendor gate, results from a search started before a vendor switch are
         * dropped. The progress bar hides, the list fills, and then the marker is redrawn for
         * selectedPoi.
         */
        @Override
        public void onPoiSearched(PoiResult result, int errorCode) {
            if (mapVendor == 4) {
                setViewVisibility(mProgressBar, View.GONE);
                handlePoiResult(result);
                showSelectedMarker();
            }
        }
    }

    /**
     * Same flow as the other listeners, but results are accepted only while mapVendor is 2.
     */
    private class GaodeSearchListener implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult result, int errorCode) {
            if (mapVendor == 2) {
                setViewVisibility(mProgressBar, View.GONE);
                handlePoiResult(result);
                showSelectedMarker();
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem item, int errorCode) {

        }
    }

    /**
     * Same flow again, with results accepted only while mapVendor is 1. Its search was centred on
     * the Baidu fix after conversion to GCJ-02.
     */
    private class BaiduSearchListener implements PoiSearch.OnPoiSearchListener {
        @Override
        public void onPoiItemSearched(PoiItem item, int errorCode) {

        }

        @Override
        public void onPoiSearched(PoiResult result, int errorCode) {
            if (mapVendor == 1) {
                setViewVisibility(mProgressBar, View.GONE);
                handlePoiResult(result);
                showSelectedMarker();
            }
        }
    }

    /**
     * A null result changes nothing. An empty list first receives selectedPoi, so the fix heads
     * the list before the first page of results. Results lacking a title or detail are skipped,
     * and each kept one is tagged with the current vendor. The whole list is then sorted by
     * PoiDistanceUtils around currentPoi. An empty page marks the footer TheEnd. In both cases the
     * vendor's cache becomes a copy of poiList.
     */
    private void handlePoiResult(PoiResult result) {
        if (result != null) {
            if (poiList == null) {
                poiList = new ArrayList<>();
            }
            if (poiList.size() == 0) {
                poiList.add(selectedPoi);
            }
            ArrayList<PoiItem> pois = result.getPois();
            if (pois != null && pois.size() > 0) {
                // For Tencent only, the fix's province, city and district are replaced with those
                // of the first result.
                if (mapVendor == 4) {
                    selectedPoi.province = pois.get(0).getProvinceName();
                    selectedPoi.city = pois.get(0).getCityName();
                    selectedPoi.district = pois.get(0).getAdName();
                }
                for (PoiItem poi : pois) {
                    PoiData poiData = new PoiData();
                    poiData.mapVendor = mapVendor;
                    poiData.latitude = poi.getLatLonPoint().getLatitude();
                    poiData.longitude = poi.getLatLonPoint().getLongitude();
                    poiData.addressTitle = poi.getTitle();
                    poiData.addressDetail = poi.getSnippet();
                    poiData.cityCode = poi.getCityCode();
                    poiData.province = poi.getProvinceName();
                    poiData.city = poi.getCityName();
                    poiData.district = poi.getAdName();
                    if (!TextUtils.isEmpty(poiData.addressTitle) && !TextUtils.isEmpty(poiData.addressDetail)) {
                        poiList.add(poiData);
                    }
                }

                PoiDistanceUtils.sortByDistance(currentPoi.latitude, currentPoi.longitude, poiList, 500);
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            } else {
                mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
            }
            /*缓存当前的poi值*/
            switch (mapVendor) {
                case 1:
                    baiduPoiList = new ArrayList<>(poiList);
                    break;
                case 2:
                    gaodePoiList = new ArrayList<>(poiList);
                    break;
                case 4:
                    tencentPoiList = new ArrayList<>(poiList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示选中的poi数据
     */
    private void showSelectedMarker() {
        // Clearing every overlay first leaves a single marker on the map, and selectedPoi must be
        // set before this runs. The info window starts hidden and opens when the marker is tapped.
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_big));
        markerOptions.position(new LatLng(selectedPoi.latitude, selectedPoi.longitude));
        markerOptions.title(selectedPoi.addressTitle).snippet(selectedPoi.addressDetail);
        markerOptions.draggable(true);
        Marker marker = aMap.addMarker(markerOptions);
        marker.hideInfoWindow();
    }

    /*各种定位*/
    private void applyBaiduLocation(BDLocation location) {
        // The PoiData is reused across fixes. BD-09 coordinates are converted to GCJ-02, with
        // array[0] the latitude and array[1] the longitude, so they line up with the AMap view and
        // search.
        setViewVisibility(mProgressBar, View.GONE);
        if (baiduLocation == null) {
            baiduLocation = new PoiData();
        }
        baiduLocation.mapVendor = 1;

        //坐标系转换
        double[] array = MapUtils.bd09ToGcj02(location.getLatitude(), location.getLongitude());

        baiduLocation.longitude = array[1];
        baiduLocation.latitude = array[0];
        baiduLocation.province = location.getProvince();
        baiduLocation.cityCode = location.getCityCode();
        baiduLocation.city = location.getCity();
        baiduLocation.district = location.getDistrict();
        // An empty or literal "null" address shows the fallback text in the title. addressDetail
        // still keeps the raw value, and an empty value there makes returnSelectedLocation and
        // goToNextStep reject the fix.
        String addrStr = !TextUtils.isEmpty(location.getAddrStr()) && !TextUtils.equals("null", location.getAddrStr()) ?
                location.getAddrStr() : "定位失败";
        baiduLocation.addressTitle = String.format(getString(R.string.location_poi_info_title), addrStr);
        PelvaraLog.debug(TAG, "bd: " + location.getAddrStr());
        baiduLocation.accuracy = location.getRadius();
        baiduLocation.addressDetail = location.getAddrStr();
        // The fix becomes both the selected entry and the search centre.
        selectedPoi = baiduLocation;
        //当前百度定位的结果
        currentPoi = selectedPoi;
        moveCameraTo(selectedPoi);
    }

    /**
     * AMap's fix is used without conversion, and an empty address shows the fallback text in the
     * title.
     */
    private void applyGaodeLocation(AMapLocation location) {
        setViewVisibility(mProgressBar, View.GONE);
        if (gaodeLocation == null) {
            gaodeLocation = new PoiData();
        }
        gaodeLocation.mapVendor = 2;
        gaodeLocation.longitude = location.getLongitude();
        gaodeLocation.latitude = location.getLatitude();
        gaodeLocation.province = location.getProvince();
        gaodeLocation.cityCode = location.getCityCode();
        gaodeLocation.city = location.getCity();
        gaodeLocation.district = location.getDistrict();
        String name = TextUtils.isEmpty(location.getAddress()) ? "定位失败" : location.getAddress();
        gaodeLocation.addressTitle = String.format(getString(R.string.location_poi_info_title), name);
        PelvaraLog.debug(TAG, "gd: " + location.getAddress());
        gaodeLocation.accuracy = location.getAccuracy();
        gaodeLocation.addressDetail = location.getAddress();
        selectedPoi = gaodeLocation;
        currentPoi = selectedPoi;
        moveCameraTo(selectedPoi);
    }

    /**
     * The Tencent fix is used as it comes, like the AMap one. Its province, city and district may
     * later be replaced by the first POI result.
     */
    private void applyTencentLocation(TencentLocation location) {
        setViewVisibility(mProgressBar, View.GONE);
        if (null == tencentLocation) {
            tencentLocation = new PoiData();
        }
        tencentLocation.mapVendor = 4;
        tencentLocation.longitude = location.getLongitude();
        tencentLocation.latitude = location.getLatitude();
        tencentLocation.province = location.getProvince();
        tencentLocation.city = location.getCity();
        tencentLocation.district = location.getDistrict();
        tencentLocation.cityCode = location.getCityCode();
        String name = TextUtils.isEmpty(location.getAddress()) ? "定位失败" : location.getAddress();
        tencentLocation.addressTitle = String.format(getString(R.string.location_poi_info_title), name);
        PelvaraLog.debug(TAG, "ten: " + location.getAddress());
        tencentLocation.accuracy = location.getAccuracy();
        tencentLocation.addressDetail = location.getAddress();
        selectedPoi = tencentLocation;
        currentPoi = selectedPoi;
        moveCameraTo(selectedPoi);
    }

    /**
     * 移动
     *
     * @param poi
     */
    private void moveCameraTo(PoiData poi) {
        // Jumps without animation, centring the fix at zoom level 16.
        if (poi != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.latitude, poi.longitude), 16));
        }
    }

    /**
     * Takes a new fix only when Baidu has no fix or no cached list. Otherwise both are restored
     * without a new fix or search. The locator is created once with its listener and reused until
     * clearSelection nulls it.
     */
    private void locateWithBaidu() {
        PelvaraLog.debug("jdoe-outdoor", "locateWithBaidu");
        if (baiduLocation == null || baiduPoiList == null || 0 == baiduPoiList.size()) {
            if (baiduLocator == null) {
                baiduLocator = new BaiduLocator();
                baiduLocator.setOnLocationListener(new BaiduLocator.OnLocationListener() {
                    @Override
                    public void onLocated(BDLocation location) {
                        // Stopped on the first fix, so each start reports once. A fix that arrives
                        // after the user switched vendor is dropped.
                        baiduLocator.stopLocation();
                        if (mapVendor == 1) {
                            PelvaraLog.debug("jdoe-outside", "Baidu locate!---->baidu location:" + location.getLongitude() + "," + location.getLatitude());
                            applyBaiduLocation(location);
                            // The search uses the same converted GCJ-02 point that
                            // applyBaiduLocation stored.
                            double[] array = MapUtils.bd09ToGcj02(location.getLatitude(), location.getLongitude());
                            PelvaraLog.debug("jdoe-outside", "Baidu locate!---->gaode location:" + array[1] + "," + array[0]);

                            searchPois(array[0], array[1], 0);
                        }
                    }
                });
            }
            baiduLocator.startLocation();
        } else {
            PelvaraLog.debug("jdoe-outdoor", "BaiduPoiList not null");
            setViewVisibility(mProgressBar, View.GONE);
            selectedPoi = baiduLocation;
            // loadPois already emptied poiList, so this refills it from the cache, moves the
            // selection back to row 0 (the fix) and redraws.
            poiList.addAll(baiduPoiList);
            currentPoi = selectedPoi;
            moveCameraTo(selectedPoi);
            showSelectedMarker();
            ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter())
                    .getInnerAdapter()).setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();

        }
    }

    /**
     * Same flow as locateWithBaidu, with AMap coordinates passed straight to the search.
     */
    private void locateWithGaode() {
        if (gaodeLocation == null || gaodePoiList == null || 0 == gaodePoiList.size()) {
            if (gaodeLocator == null) {
                gaodeLocator = new GaodeLocator();
                gaodeLocator.setOnLocationListener(new GaodeLocator.OnLocationListener() {
                    @Override
                    public void onLocated(AMapLocation location) {
                        gaodeLocator.stopLocation();
                        if (mapVendor == 2) {
                            PelvaraLog.debug("jdoe-outside", "Gaode locate!---->gaode location:" + location.getLongitude() + "," + location.getLatitude());
                            applyGaodeLocation(location);
                            searchPois(location.getLatitude(), location.getLongitude(), 0);
                        }
                    }
                });
            }
            gaodeLocator.startLocation();
        } else {
            setViewVisibility(mProgressBar, View.GONE);
            selectedPoi = gaodeLocation;
            poiList.addAll(gaodePoiList);
            currentPoi = selectedPoi;
            moveCameraTo(selectedPoi);
            showSelectedMarker();
            ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter())
                    .getInnerAdapter()).setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        }
    }

    private void locateWithTencent() {
        if (tencentLocation == null || tencentPoiList == null || 0 == tencentPoiList.size()) {
            if (tencentLocator == null) {
                tencentLocator = new TencentLocator();
                tencentLocator.setOnLocationListener(new TencentLocator.OnLocationListener() {
                    @Override
                    public void onLocated(TencentLocation location) {
                        // Null-checked here, because clearSelection can null the field while this
                        // listener is still attached to the old locator.
                        if (tencentLocator != null) {
                            tencentLocator.stopLocation();
                        }
                        if (mapVendor == 4) {
                            PelvaraLog.debug("jdoe-outside", "Tencent locate!---->tencent location:" + location.getLongitude() + "," + location.getLatitude());
                            applyTencentLocation(location);
                            searchPois(location.getLatitude(), location.getLongitude(), 0);
                        }
                    }
                });
            }
            tencentLocator.startLocation();
        } else {
            setViewVisibility(mProgressBar, View.GONE);
            // Restores the cached Tencent fix and list in the same way as the Baidu and AMap
            // branches.
            selectedPoi = tencentLocation;
            poiList.addAll(tencentPoiList);
            currentPoi = selectedPoi;
            moveCameraTo(selectedPoi);
            showSelectedMarker();
            ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter())
                    .getInnerAdapter()).setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 获取外勤配置
     */
    public void getOutDoorConfig() {

        // Runs asynchronously and writes two fields into the outdoorConfig created in initViews. A
        // confirm made before the reply arrives sends the object with those fields still at their
        // defaults.
        PelvaraRestClient.getWithSuccess(this, "outdoorConfig/getConfig", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String result, JSONObject response) {
                outdoorConfig.accessToPicture = JSONUtils.getString(response, "accessToPicture");
                outdoorConfig.allowRoot = JSONUtils.getInt(response, "allowRoot");
            }
        });
    }

    /**
     * Asks for fine location first, then coarse. The GPS provider check runs only when both are
     * already granted.
     */
    private void requestLocationPermission() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
        } else if (!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION);
        } else {
            checkGpsProvider();
        }
    }

    @Override
    public void finish() {
        // Every finish, whether from the menu, a dialog or a result, closes with push_right_out
        // and no enter animation.
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void finishActivity(int requestCode) {
        // Closing a started child activity uses the same exit animation as finish.
        super.finishActivity(requestCode);
        overridePendingTransition(0, R.anim.push_right_out);
    }
}
