/*
 * Shows a paged list of sales leads that the user narrows with two two-level pickers, one for
 * region and one for industry. The first location fix preselects the region and starts the first
 * load. After that, every picker choice or pull-to-refresh clears the list and fetches again from
 * offset zero. Scrolling to the bottom appends further pages of PAGE_SIZE until a short page
 * arrives. All fetches go through loadClues, which tags each request with requestSeq so that a
 * response overtaken by a newer request is dropped.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.storage.PreferenceStore;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ClueController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.helper.LinkageDataHelper;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.sdk.utils.ScreenUtils;
import com.pelvara.lib.statistic.StatisticUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 线索库
 */
@DeepLink("wbg://crm/clue")
public class SalesLeadsActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Picker value meaning no region filter; loadClues turns it into an empty string before
     * sending the request.
     */
    private static final String undefinedRegion = "所有地区";
    private static final String undefinedIndustry = "所有行业";

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;

    private ClueAdapter clueAdapter;
    private final List<ClueModel> clueList = new ArrayList<>();

    /**
     * Number of full pages received so far; the request offset is pageIndex * PAGE_SIZE, so after
     * two full pages the next offset is 40.
     */
    private int pageIndex;
    private static final int PAGE_SIZE = 20;
    /**
     * Set once a page comes back shorter than PAGE_SIZE; from then on onLoad only shows the end
     * footer until resetList clears it.
     */
    private boolean endReached;

    private TextView regionView;
    private TextTwoLinkageController regionController;
    private TextView industryView;
    private TextTwoLinkageController industryController;

    private LocationClient locationClient;
    /**
     * Current filter values, where an empty string means no filter; the two selection listeners
     * and LocationReceiver write them.
     */
    private String regionProvince;
    private String regionCity;
    private String industryCategory;
    private String industrySubcategory;

    View emptyView;
    /**
     * Stops onLoad from starting a second fetch while one is running; both callbacks clear it, but
     * only for the newest request.
     */
    private boolean isLoading = false;
    /**
     * Increased on every fetch; each callback compares its captured copy with it and ignores the
     * result if a later request, such as a filter change during a load-more, has started since.
     */
    private int requestSeq;
    private View coverView;
    private View warnView;

    public static Intent getIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SalesLeadsActivity.class);
        return intent;
    }

    /**
     * The first-visit overlay appears only when the stored preference equals this value.
     */
    private static final String STATE_NOT_SHOWN = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sales_leads);
        setupToolbar();
        initView();
    }

    public void initView() {
        setTitle("线索库");
        coverView = findViewById(R.id.cover_layout);

        //首次进入显示提示信息
        boolean warnNotShown = STATE_NOT_SHOWN.equals(PreferenceStore.getInstance().getString("sales_leads_warn"));
        if (warnNotShown) {
            // The flag is written before the overlay is shown, so a later visit finds "1" and
            // skips it; the menu hint can still reopen it.
            PreferenceStore.getInstance().putString("sales_leads_warn", "1");
            showWarnOverlay();
        }

        // Both pickers use this divider as their popup anchor, so they open just below the filter
        // tabs.
        final View divider = findViewById(R.id.divider);

        //地区选择
        regionView = (TextView) findViewById(R.id.tv_region);
        setDropdownArrow(regionView, false);
        findViewById(R.id.tab_region).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opening a picker dims the list with the cover view and turns the arrow up; the
                // matching dismiss listener undoes both.
                regionController.show(divider);
                coverView.setVisibility(View.VISIBLE);
                setDropdownArrow(regionView, true);
            }
        });

        //行业选择
        industryView = (TextView) findViewById(R.id.tv_industry);
        setDropdownArrow(industryView, false);
        findViewById(R.id.tab_industry).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                industryController.show(divider);
                coverView.setVisibility(View.VISIBLE);
                setDropdownArrow(industryView, true);
            }
        });

        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //线索列表
        emptyView = findViewById(R.id.empty_view);
        clueAdapter = new ClueAdapter(this, clueList);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(clueAdapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        regionController = new TextTwoLinkageController(this, LinkageDataHelper.getFirstLevelData("region"), LinkageDataHelper.getSecondLevelData("region"));
        regionController.setOnSelectListener(new TextTwoLinkageController.OnSelectListener() {
            @Override
            public void onSelect(String selectFirst, int firstIndex, String selectSecond, int secondIndex) {
                // Index 0 at either level is the "all" entry and is sent as an empty string. For
                // example, choosing a province with its first city entry gives a province filter
                // and no city filter, while the label still shows that first entry's text.
                regionProvince = firstIndex == 0 ? "" : selectFirst;
                regionCity = secondIndex == 0 ? "" : selectSecond;
                regionView.setText(selectSecond);
                // The list must be reset before fetching, so the new filter starts at offset 0 and
                // replaces the old rows instead of being appended to them.
                resetList();
                loadClues();
            }
        });
        regionController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
                setDropdownArrow(regionView, false);
                // Closing the picker puts its highlight back on the filter actually in use, or on
                // the placeholder when there is none, so browsing without choosing does not leave
                // it out of step with the list.
                boolean regionNotSelected = TextUtils.isEmpty(regionProvince) && TextUtils.isEmpty(regionCity);
                if (regionNotSelected) {
                    regionController.select(undefinedRegion, undefinedRegion);
                } else {
                    regionController.select(regionProvince, regionCity);
                }
            }
        });
        // The starting values come from the controller's current selection and may be the
        // placeholder, which loadClues turns into an empty string.
        this.regionProvince = regionController.getFirstSelected();
        this.regionCity = regionController.getSecondSelected();

        industryController = new TextTwoLinkageController(this, LinkageDataHelper.getFirstLevelData("industry"), LinkageDataHelper.getSecondLevelData("industry"));
        industryController.setOnSelectListener(new TextTwoLinkageController.OnSelectListener() {
            @Override
            public void onSelect(String selectFirst, int firstIndex, String selectSecond, int secondIndex) {
                industryCategory = firstIndex == 0 ? "" : selectFirst;
                industrySubcategory = secondIndex == 0 ? "" : selectSecond;
                industryView.setText(selectSecond);
                resetList();
                loadClues();
            }
        });
        industryController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
                setDropdownArrow(industryView, false);
                boolean industryNotSelected = TextUtils.isEmpty(industryCategory) && TextUtils.isEmpty(industrySubcategory);
                if (industryNotSelected) {
                    industryController.select(undefinedIndustry, undefinedIndustry);
                } else {
                    industryController.select(industryCategory, industrySubcategory);
                }
            }
        });

        //使用百度地图定位用户地址
        locationClient = new LocationClient(AppContext.applicationContext);
        locationClient.registerLocationListener(new LocationReceiver());

        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        locationClientOption.setCoorType("bd09ll");
        locationClientOption.setAddrType("all");
        locationClientOption.setProdName("BaiduLocation");
        locationClient.setLocOption(locationClientOption);
        locationClient.start();

        StatisticUtil.trackPage((Object) this);
    }

    /**
     * Swaps the right-hand compound drawable between the up and down arrows. setBounds is needed
     * because setCompoundDrawables draws a drawable at its own bounds (12 by 7 dp here).
     */
    private void setDropdownArrow(TextView textView, boolean up) {
        Drawable drawable;
        if (up) {
            drawable = getResources().getDrawable(R.drawable.detail_icon_up);
        } else {
            drawable = getResources().getDrawable(R.drawable.detail_icon_down);
        }
        drawable.setBounds(0, 0, ScreenUtils.dpToPx(12.0F), ScreenUtils.dpToPx(7.0F));
        textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(5.0F));
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Callers follow this with loadClues. The list is cleared in place because the adapter holds
     * the same list instance.
     */
    private void resetList() {
        pageIndex = 0;
        endReached = false;
        clueList.clear();
        swipeRefreshView.setState(LoadingFooter.State.Normal);
    }

    private void updateEmptyView() {
        if (clueList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the swipe view when the user reaches the bottom. Once the end is reached it only
     * shows the end footer.
     */
    @Override
    public void onLoad() {
        if (endReached) {
            swipeRefreshView.setState(LoadingFooter.State.TheEnd);
        } else if (!isLoading) {
            isLoading = true;
            loadClues();
        }
    }

    /**
     * Pull-to-refresh does not check isLoading. A response to an earlier request that is still
     * running is dropped by the requestSeq check.
     */
    @Override
    public void onRefresh() {
        isLoading = true;
        resetList();
        loadClues();
    }

    private void loadClues() {
        showLoading();
        isLoading = true;
        // Captured before the request so each callback can tell whether it is still the newest
        // one.
        final int seq = ++requestSeq;
        if (TextUtils.equals(regionProvince, undefinedRegion)) {
            regionProvince = "";
        }
        if (TextUtils.equals(regionCity, undefinedRegion)) {
            regionCity = "";
        }
        // The page offset is computed here; with pageIndex 3 the request covers rows 60 to 79.
        ClueController.fetchClues(this, regionProvince, regionCity, industryCategory, industrySubcategory, pageIndex * PAGE_SIZE, PAGE_SIZE, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                if (seq != requestSeq) {
                    return;
                }
                List<ClueModel> clueModels = (List<ClueModel>) args[0];
                // A full page of 20 moves pageIndex on. A page of 7 sets endReached and leaves
                // pageIndex alone, so the next onLoad only shows the end footer.
                endReached = clueModels.size() < PAGE_SIZE;
                if (!endReached) {
                    pageIndex++;
                }

                clueList.addAll(clueModels);
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                swipeRefreshView.setRefreshing(false);
                updateEmptyView();
                dismissLoading();
                isLoading = false;
            }

            @Override
            public void onFailure(String err) {
                if (seq != requestSeq) {
                    return;
                }
                // pageIndex is unchanged on failure, so the next load asks for the same offset
                // again.
                Toast.makeText(SalesLeadsActivity.this, err, Toast.LENGTH_SHORT).show();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                dismissLoading();
                isLoading = false;
            }
        });
    }

    /**
     * The overlay view is inflated once and reused, sized to 75 percent of the screen width and
     * centred; on a 1080 px wide screen that is 810 px. -1 is RelativeLayout's value for TRUE.
     */
    private void showWarnOverlay() {
        if (warnView == null) {
            warnView = LayoutInflater.from(this).inflate(R.layout.view_sales_leads_warn, null);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (ScreenUtils.getScreenWidth(SalesLeadsActivity.this) * 0.75F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        showOverLay(warnView, layoutParams, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_saleslead_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu's hint item reopens the same first-visit overlay.
            case R.id.hint:
                showWarnOverlay();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Stops the client here too, in case no location fix arrived before the screen closed.
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Handles a location fix. A non-null fix sets the region filter, starts the first load and
     * then stops the client, so later fixes are not used.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                if (!TextUtils.isEmpty(bdLocation.getProvince()) && !TextUtils.isEmpty(bdLocation.getCity())) {
                    String province = bdLocation.getProvince();
                    String city = bdLocation.getCity();
                    // The last character of the province is removed if it is the province or
                    // municipality suffix, and of the city if it is the municipality suffix, so
                    // the names can match the picker's entries.
                    if (province.endsWith("省") || province.endsWith("市")) {
                        province = province.substring(0, province.length() - 1);
                    }
                    if (city.endsWith("市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    regionController.select(province, city);
                    // The filter is read back from the controller rather than taken from the fix,
                    // so it holds whatever the controller actually selected for these names.
                    regionProvince = regionController.getFirstSelected();
                    regionCity = regionController.getSecondSelected();
                    regionView.setText(regionController.getSecondSelected());
                } else {
                    // Without a province and city the region filter is cleared and the picker is
                    // given empty names.
                    regionProvince = "";
                    regionCity = "";
                    regionController.select("", "");
                }
                loadClues();
                locationClient.stop();
            }
        }


    }
}
