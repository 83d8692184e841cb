/*
 * Shows a paged list of sales clues near a chosen location, filtered by industry and search
 * radius. onCreate binds the views, sets up the adapter and the scope popup, then asks for
 * location permission and starts three independent requests: the default industry, the industry
 * list for the popup, and the contact count. The list only loads once both mHasIndustry and
 * mHasLocation are true. The industry callback, the location fetch and the map picker result each
 * set their flag and call refresh, so whichever finishes last triggers the first load. Refresh
 * clears mClues and reloads from offset zero, while load-more asks for the next 20 after the
 * current size; EventBus events update the count and mark a clue as called.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactSalesLeadEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SalesLeadIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边的线索列表
 */
public class NearbyClueListActivity extends RootActivity
        implements RefreshRecyclerView.RecyclerViewRefreshListener,
        RecyclerViewOnItemClickListener {

    /**
     * Filled in by ButterKnife.bind in onCreate; the three layouts are the click targets handled
     * by mClickListener.
     */
    @BindView(R.id.layout_location)
    View mLayoutLocation;
    @BindView(R.id.layout_industry)
    View mLayoutIndustry;
    @BindView(R.id.layout_scope)
    View mLayoutScope;

    /**
     * Set by loadContactCount and again by every OnContactSalesLeadEvent.
     */
    @BindView(R.id.tv_contact_count)
    TextView mTvContactCount;
    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.tv_industry)
    TextView mTvIndustry;
    @BindView(R.id.tv_current_location)
    TextView mTvLocation;

    @BindView(R.id.rv_list)
    RefreshRecyclerView mRecyclerView;
    /**
     * Made visible while either popup is open and hidden again by each popup's dismiss listener.
     */
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * Shared by the scope and industry labels; initView gives them explicit bounds because
     * setCompoundDrawables draws with the bounds already set.
     */
    private Drawable mArrowUp, mArrowDown;
    /**
     * The industry popup stays null until the industry list arrives, so tapping the industry
     * layout before then does nothing.
     */
    private OneLinkagePopupWindow mIndustryPopup, mScopePopup;
    private ClueAdapter mAdapter;
    private BaiDuLocationUtils mLocationUtils;
    /**
     * Location sent with every clue request; it comes from the intent extra, a location fix, or
     * the map picker result.
     */
    private PoiData mPoiData;
    private List<SalesLeadIndustryModel> mIndustries = new ArrayList<>();
    /**
     * The same list instance is handed to ClueAdapter, so every change here must be followed by an
     * adapter notify call.
     */
    private List<ClueModel> mClues = new ArrayList<>();
    /**
     * 行业
     */
    private SalesLeadIndustryModel mSelectedIndustry;
    /**
     * 距离
     */
    private double mDistance;
    /**
     * 行业数据是否加载成功
     */
    private boolean mHasIndustry = false;
    /**
     * 地点数据是否加载成功
     */
    private boolean mHasLocation = false;

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Either fine or coarse permission is enough; otherwise only fine is requested, and the
        // answer comes back in onRequestPermissionsResult under code 45.
        if (Utils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            fetchLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 45);
        }
    }

    /**
     * 加载选定的行业
     */
    private void loadSelectedIndustry() {
        // Each of the three loaders shows the loading view and dismisses it in both callbacks.
        showLoading();
        TourcApiController.getClueConditions(this, new CrmApiCallback() {
            @Override
            public void onError(String errorMsg) {
                Toast.makeText(NearbyClueListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                mSelectedIndustry = new SalesLeadIndustryModel();
                // The id is read from result position 3 and the name from position 1; the other
                // positions are not used here.
                mSelectedIndustry.industryId = (String) objects[3];
                mSelectedIndustry.industryName = (String) objects[1];
                mTvIndustry.setText(mSelectedIndustry.industryName);
                mTvIndustry.setCompoundDrawables(null, null, mArrowDown, null);
                // The industry list may arrive before or after this; if it arrives later,
                // initIndustryPopup reads mSelectedIndustry as its initial selection, so either
                // order ends with this name selected.
                if (mIndustryPopup != null) {
                    mIndustryPopup.setCurrentSelection(mSelectedIndustry.industryName);
                }
                // Set before refresh so onRefresh passes its gate if the location is also ready.
                mHasIndustry = true;
                mRecyclerView.refresh();
            }
        });
    }

    /**
     * 加载联系人的个数
     */
    private void loadContactCount() {
        showLoading();
        TourcApiController.getClueLeftTime(this, new CrmApiCallback() {
            @Override
            public void onError(String errorMsg) {
                // On failure the count label keeps its previous text and no message is shown.
                dismissLoading();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // Position 0 must hold an Integer; the cast unboxes it.
                int count = (int) (objects[0]);
                mTvContactCount.setText(String.valueOf(count));
            }
        });
    }

    private void loadData() {
        // Only the selected industry gates the list; the industry list and the count just fill the
        // popup and the label.
        loadSelectedIndustry();
        loadIndustries();
        loadContactCount();
    }

    public static Intent buildIntent(Context context, PoiData poiData) {
        Intent intent = new Intent(context, NearbyClueListActivity.class);
        // The same key is read back by fetchLocation and by onActivityResult from the map picker.
        intent.putExtra("poidata", poiData);
        return intent;
    }

    /**
     * 将搜索范围文字转换为距离(米)
     */
    private double parseDistance(String scope) {
        if (TextUtils.equals(scope, "10公里")) {
            return 10 * 1000;
        }
        if (TextUtils.equals(scope, "20公里")) {
            return 20 * 1000;
        }
        if (TextUtils.equals(scope, "50公里")) {
            return 50 * 1000;
        }
        if (TextUtils.equals(scope, "智能范围")) {
            return 200 * 1000;
        }
        // Unknown text falls through to 0; for example, "20公里" returns 20 * 1000 = 20000.
        return 0;
    }

    /**
     * 加载线索行业
     */
    private void loadIndustries() {
        showLoading();
        TourcApiController.getClueIndustries(this, new CrmApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(NearbyClueListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                List<SalesLeadIndustryModel> result = (List<SalesLeadIndustryModel>) objects[0];
                // Cleared before adding so a repeated load replaces the list instead of appending
                // to it.
                mIndustries.clear();
                mIndustries.addAll(result);
                // The popup is rebuilt from scratch each time the list arrives.
                initIndustryPopup();
            }
        });
    }

    /**
     * 加载线索列表
     */
    private void loadClues() {
        // The offset is the current list size: after a refresh it is 0, and after a first page of
        // 20 a load-more asks for 20 more starting at 20.
        TourcApiController.getNearbyClues(this, mSelectedIndustry.industryId, mPoiData,
                mDistance, mClues.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(NearbyClueListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                        // Both are stopped because this one callback serves both refresh and
                        // load-more.
                        mRecyclerView.stopRefresh(false);
                        mRecyclerView.stopLoadMore(false);
                    }

                    @Override
                    public void onResult(Object... objects) {
                        mRecyclerView.stopRefresh(true);
                        List<ClueModel> result = (List<ClueModel>) objects[0];
                        // A non-empty page is appended and load-more stays enabled.
                        if (ArrayUtils.isNotEmpty(result)) {
                            mClues.addAll(result);
                            mRecyclerView.stopLoadMore(true);
                        } else {
                            // An empty page with items already shown ends load-more; an empty
                            // first page leaves the load-more state as it is.
                            if (!ArrayUtils.isNotEmpty(result) && !mClues.isEmpty()) {
                                mRecyclerView.stopLoadMore(false);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });

    }

    private void initIndustryPopup() {
        // The names keep the order of mIndustries, so the popup position indexes straight back
        // into that list.
        List<String> strings = new ArrayList<>();
        for (SalesLeadIndustryModel industry : mIndustries) {
            strings.add(industry.industryName);
        }
        // The initial selection is the current industry name, or an empty string when none has
        // loaded yet.
        mIndustryPopup = new OneLinkagePopupWindow(this, strings,
                mSelectedIndustry == null ? "" : mSelectedIndustry.industryName,
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Dismissing here also runs the dismiss listener, which restores the down
                        // arrow and hides the cover.
                        mIndustryPopup.dismiss();
                        //记录选择的行业
                        mSelectedIndustry = mIndustries.get(position);
                        //绑定数据
                        mTvIndustry.setText(mSelectedIndustry.industryName);
                        //刷新列表
                        mRecyclerView.refresh();
                    }
                });

        // Runs for both a pick and an outside tap, so the arrow and the cover are always reset.
        mIndustryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvIndustry.setCompoundDrawables(null, null, mArrowDown, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }


    private void initScopePopup() {
        List<String> scopes = new ArrayList<>();
        // "智能范围" is the first option and the default, which matches the 200000 set in initData.
        scopes.add("智能范围");
        scopes.add("10公里");
        scopes.add("20公里");
        scopes.add("50公里");
        mTvScope.setText("智能范围");
        mScopePopup = new OneLinkagePopupWindow(this, scopes, "智能范围",
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        mScopePopup.dismiss();
                        mTvScope.setText(text);
                        // For example, picking "10公里" sets the radius to 10 * 1000 = 10000 before
                        // the refresh.
                        mDistance = parseDistance(text);
                        //刷新列表
                        mRecyclerView.refresh();
                    }
                });
        mTvScope.setCompoundDrawables(null, null, mArrowDown, null);
        mScopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvScope.setCompoundDrawables(null, null, mArrowDown, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    private void fetchLocation() {
        // An extra passed in through buildIntent takes priority over a live location fix.
        PoiData poiData = (PoiData) getIntent().getSerializableExtra("poidata");
        mPoiData = poiData;
        if (mPoiData != null) {//不等于null 用获取的位置
            mTvLocation.setText(mPoiData.addressDetail);
            mHasLocation = true;
            mRecyclerView.refresh();
        } else {//调用百度地图获取当前位置
            // The helper is created once and reused, so a second call, for example after the
            // permission grant, only restarts it.
            if (mLocationUtils == null) {
                mLocationUtils = new BaiDuLocationUtils();
                mLocationUtils.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocationReceived(BDLocation result) {
                        // Stopped on the first fix, so only one update is handled per start.
                        mLocationUtils.stop();
                        PelvaraLog.log("jdoe", result.getLatitude() + "," + result.getLongitude());
                        // Fills mPoiData first, because the next line reads its addressDetail.
                        updatePoiFromLocation(result);
                        mTvLocation.setText(mPoiData.addressDetail);
                        mHasLocation = true;
                        mRecyclerView.refresh();
                    }
                });
            }
            mLocationUtils.start();
        }
    }

    /**
     * 更新PoiData信息
     */
    private void updatePoiFromLocation(BDLocation location) {
        // Reuses an existing object, so fields that are not set below keep their old values.
        if (mPoiData == null)
            mPoiData = new PoiData();
        mPoiData.mapVendor = 1;
        mPoiData.longitude = location.getLongitude();
        mPoiData.latitude = location.getLatitude();
        mPoiData.province = location.getProvince();
        mPoiData.cityCode = location.getCityCode();
        mPoiData.city = location.getCity();
        mPoiData.district = location.getDistrict();
        // The title is the address inserted into a formatted string resource.
        mPoiData.addressTitle = String.format(getString(R.string.location_poi_info_title), location.getAddress().address);
        mPoiData.accuracy = location.getGpsAccuracyStatus();
        mPoiData.addressDetail = location.getAddress().address;
    }

    private void initData() {
        mRecyclerView.setCanRefresh();
        mRecyclerView.setCanLoad();
        mRecyclerView.setRefreshListener(this);

        // The adapter reads mClues directly, so loadClues and onRefresh change its data by editing
        // that list.
        mAdapter = new ClueAdapter(this, mClues);
        mAdapter.setViewType(10);
        mAdapter.setShowDistance(true);
        mAdapter.setShowRecommendReason(false);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnItemClickListener(this);
        //默认值设置最大的搜索范围
        mDistance = 200000;
    }

    private void initView() {
        initToolbar();
        setTitle("附近的线索");

        // Both arrows get a 16dp square bounds.
        mArrowUp = getResources().getDrawable(R.drawable.icon_up_arrow);
        mArrowUp.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));

        mArrowDown = getResources().getDrawable(R.drawable.icon_down_arrow);
        mArrowDown.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));

        mLayoutScope.setOnClickListener(mClickListener);
        mLayoutIndustry.setOnClickListener(mClickListener);
        mLayoutLocation.setOnClickListener(mClickListener);

        // The scope popup is built at once because its options are fixed; the industry popup waits
        // for its data.
        initScopePopup();
    }

    private View.OnClickListener mClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mLayoutLocation) {
                // Request code 4146 is matched in onActivityResult; the current mPoiData is passed
                // in.
                startActivityForResult(
                        CustomerLocationActivity.buildIntent(NearbyClueListActivity.this,
                                "地图标记", "", mPoiData, true, true),
                        4146);
            } else if (v == mLayoutScope) {//点击展示搜索范围的popup
                if (mScopePopup != null) {
                    // Both popups show the cover, flip the arrow up and drop down under divider1.
                    mCoverLayout.setVisibility(View.VISIBLE);
                    mTvScope.setCompoundDrawables(null, null, mArrowUp, null);
                    mScopePopup.showAsDropDown(findViewById(R.id.divider1));
                }
            } else if (v == mLayoutIndustry) {//点击展示行业
                if (mIndustryPopup != null) {
                    mCoverLayout.setVisibility(View.VISIBLE);
                    mTvIndustry.setCompoundDrawables(null, null, mArrowUp, null);
                    mIndustryPopup.showAsDropDown(findViewById(R.id.divider1));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the current location.
        if (resultCode == Activity.RESULT_OK && requestCode == 4146) {
            //地点设置完毕
            PoiData poiData = (PoiData) data.getSerializableExtra("poidata");
            // An OK result without a location is ignored.
            if (poiData != null) {
                mPoiData = poiData;
                mTvLocation.setText(poiData.addressDetail);
                mHasLocation = true;
                mRecyclerView.refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_clue_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEvent receives events only while the
        // activity exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
        // The location and industry requests then run in parallel, and the list waits for both.
        requestLocationPermission();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates if a fix never arrived.
        if (mLocationUtils != null) {
            mLocationUtils.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更新联系人个数,并把对应线索标记为已拨打
     */
    public void onEvent(OnContactSalesLeadEvent event) {

        mTvContactCount.setText(String.valueOf(event.contactCount));
        // Only flag 2 marks a clue as called; other flags update just the count.
        if (event.flag == 2) {
            //更新线索列表对应的item
            int size = mClues.size();
            for (int i = 0; i < size; i++) {
                ClueModel clue = mClues.get(i);
                // Only the first clue with a matching id is updated, then the loop stops.
                if (TextUtils.equals(event.mClueId, clue.clueId)) {
                    clue.called = 1;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes mClues directly, since the adapter shows that list.
        startActivity(ClueDetailActivity.getIntent(this, mClues.get(position).clueId, 0));
    }

    @Override
    public void onLoadMore() {
        loadClues();
    }

    @Override
    public void onRefresh() {
        // A refresh before both are ready is ignored; the later of the two callbacks calls refresh
        // again.
        if (mHasIndustry && mHasLocation) {
            // Clearing first resets the request offset to 0 and empties the visible list before
            // the new page arrives.
            mClues.clear();
            mAdapter.notifyDataSetChanged();
            loadClues();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                Toast.makeText(this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
