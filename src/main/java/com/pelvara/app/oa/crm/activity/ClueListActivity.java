/*
 * Shows a paged list of sales clues that can be narrowed by region and industry, with the number
 * returned by getClueLeftTime shown in mTvContactCount. On creation it starts four independent
 * requests: the saved filter, the province and city tree, the industry list and that number. It
 * then queues a list refresh. The province and industry responses each build their popup. Choosing
 * an entry in either popup stores its name and id, sends both ids with submitClueCondition, and
 * refreshes the list on success. Pages of 20 are fetched from clueOffset, which refresh resets to
 * 0 and each response sets to the list size. EventBus events from the detail screen update the
 * number and can mark a clue as called.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactSalesLeadEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SalesLeadCityModel;
import com.pelvara.app.oa.crm.model.SalesLeadIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.SalesLeadProvinceModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the recycler view's refresh/load-more listener and its item click listener; both are
 * registered in initData.
 */
public class ClueListActivity extends RootActivity implements RefreshRecyclerView.RecyclerViewRefreshListener, RecyclerViewOnItemClickListener {

    @BindView(R.id.rv_list)
    RefreshRecyclerView mRecyclerView;

    @BindView(R.id.tv_contact_count)
    TextView mTvContactCount;

    //地区选择
    @BindView(R.id.layout_city)
    View mLayoutCity;
    @BindView(R.id.tv_city)
    TextView mTvCity;

    //行业选择
    @BindView(R.id.layout_industry)
    View mLayoutIndustry;
    @BindView(R.id.tv_industry)
    TextView mTvIndustry;

    //附近
    @BindView(R.id.layout_nearby)
    View mLayoutNearby;

    //蒙层
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * Display names of the chosen filters; selectedProvince is set only when a city is picked in
     * the region popup, and it is used to restore that popup's selection when it closes.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedIndustry;
    /**
     * Ids sent by applyFilter; both are always sent together, so each must hold either the saved
     * value or the last one chosen.
     */
    private String selectedCityId;
    private String selectedIndustryId;

    /**
     * Number of clues now held, used as the offset of the next page request; after pages of 20 and
     * 15 it is 35.
     */
    private int clueOffset = 0;

    //区域popup
    private TextTwoLinkageController cityLinkagePopup;
    /**
     * Province models are kept so a popup selection's indexes can be mapped back to a city id; the
     * popup's name lists are built from this list in the same order.
     */
    private List<SalesLeadProvinceModel> provinces = new ArrayList<>();

    //行业popup
    private OneLinkagePopupWindow industryPopup;
    /**
     * The industry popup's position indexes this list directly.
     */
    private List<SalesLeadIndustryModel> industries = new ArrayList<>();

    /**
     * Backing list shared with clueAdapter; it is changed in place and the adapter is notified,
     * never replaced.
     */
    private List<ClueModel> clues = new ArrayList<>();
    private ClueAdapter clueAdapter;

    private View.OnClickListener clickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View view) {

            // Each popup branch shows the cover layer and an up arrow, and that popup's dismiss
            // listener turns both back.
            if (view.getId() == R.id.layout_nearby) {

                startActivity((NearbyClueListActivity.buildIntent(ClueListActivity.this, null)));
            } else if (view.getId() == R.id.layout_city) {

                // The popups stay null until their data arrives, so taps before then do nothing.
                if (cityLinkagePopup != null) {
                    mCoverLayout.setVisibility(View.VISIBLE);
                    mTvCity.setCompoundDrawables(null, null, upArrowIcon, null);
                    cityLinkagePopup.show(findViewById(R.id.divider));
                }

            } else if (view.getId() == R.id.layout_industry) {

                if (industryPopup != null) {
                    mCoverLayout.setVisibility(View.VISIBLE);
                    mTvIndustry.setCompoundDrawables(null, null, upArrowIcon, null);
                    industryPopup.showAsDropDown(findViewById(R.id.divider));
                }
            }
        }
    };

    /**
     * Given 16dp bounds in initView, because setCompoundDrawables draws a drawable at its own
     * bounds.
     */
    private Drawable upArrowIcon;
    private Drawable downArrowIcon;

    public static Intent getIntent(Context context) {

        return new Intent(context, ClueListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clue_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEvent receives
        // OnContactSalesLeadEvent for the activity's lifetime.
        EventBus.getDefault().register(this);

        // initView creates the arrow drawables used by the response handlers, and initData
        // attaches the adapter and listeners, so both run before any request starts.
        initView();

        initData();

        loadAllData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The four requests run independently and can complete in any order; each handler copes with
     * the popups not existing yet.
     */
    private void loadAllData() {

        //加载过滤条件
        loadSelectedFilters();

        //加载区域数据
        loadProvinces();

        //加载行业数据
        loadIndustries();

        //加载联系数量
        loadContactCount();

        // Posted to the view's message queue, so the refresh runs after onCreate has finished.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {

                mRecyclerView.refresh();
            }
        });
    }

    private void loadSelectedFilters() {

        showLoading();
        TourcApiController.getClueConditions(this, new CrmApiCallback() {
            @Override
            public void onError(String error) {

                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            public void onResult(Object... objects) {

                dismissLoading();

                // The saved names come first and their ids after them, so a later change of one
                // filter submits the other as it was saved.
                selectedCity = (String) objects[0];
                selectedIndustry = (String) objects[1];
                selectedCityId = (String) objects[2];
                selectedIndustryId = (String) objects[3];

                // The text views only get their down arrows here, once the saved filter has
                // loaded.
                mTvCity.setText(selectedCity);
                mTvIndustry.setText(selectedIndustry);

                mTvCity.setCompoundDrawables(null, null, downArrowIcon, null);
                mTvIndustry.setCompoundDrawables(null, null, downArrowIcon, null);

                // Whichever of this response and the industry list arrives first, the popup ends
                // up on the saved industry: built later, it takes selectedIndustry in its
                // constructor; built earlier, it is updated here.
                if (industryPopup != null) {
                    industryPopup.setCurrentSelection(selectedIndustry);
                }
            }
        });
    }

    private void loadContactCount() {

        showLoading();
        // The first result is read as an Integer and shown as text; on error the previous text
        // stays.
        TourcApiController.getClueLeftTime(this, new CrmApiCallback() {
            @Override
            public void onError(String error) {

                dismissLoading();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                int count = (Integer) objects[0];
                mTvContactCount.setText(String.valueOf(count));
            }
        });
    }

    private void initView() {

        initToolbar();
        setTitle("线索库");

        mLayoutNearby.setOnClickListener(clickListener);
        mLayoutCity.setOnClickListener(clickListener);
        mLayoutIndustry.setOnClickListener(clickListener);

        //指定箭头位置
        upArrowIcon = getResources().getDrawable(R.drawable.icon_up_arrow);
        upArrowIcon.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));

        downArrowIcon = getResources().getDrawable(R.drawable.icon_down_arrow);
        downArrowIcon.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
    }

    private void initData() {

        // Enables both pull-to-refresh and load-more; onRefresh and onLoadMore below are their
        // callbacks.
        mRecyclerView.setCanRefresh();
        mRecyclerView.setCanLoad();
        mRecyclerView.setRefreshListener(this);

        clueAdapter = new ClueAdapter(ClueListActivity.this, clues);
        clueAdapter.setViewType(10);
        mRecyclerView.setAdapter(clueAdapter);
        mRecyclerView.setOnItemClickListener(this);

        PelvaraAgent.onEvent("M10284");
    }

    @Override
    public void onRefresh() {

        refreshData();
    }

    @Override
    public void onLoadMore() {

        loadClues(false);
    }

    private void refreshData() {

        // Resetting the offset to 0 makes loadClues request the first page, and its response then
        // clears the old rows.
        clueOffset = 0;
        loadClues(true);
    }

    private void loadClues(final boolean refresh) {

        // Requests 20 clues starting at clueOffset and passes the refresh flag through unchanged.
        TourcApiController.getClueList(this, clueOffset, 20, refresh, new CrmApiCallback() {
            @Override
            public void onError(String error) {

                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
                mRecyclerView.stopRefresh(false);
                mRecyclerView.stopLoadMore(false);
            }

            @Override
            public void onResult(Object... objects) {

                // Refreshing is ended as successful on any result, including a load-more result.
                mRecyclerView.stopRefresh(true);

                List<ClueModel> newClues = (List<ClueModel>) objects[0];
                // An offset of 0 means this is the first page, so the old rows are dropped before
                // the new ones are added.
                if (clueOffset == 0) {

                    clues.clear();
                }

                //如果新数据不为空
                if (ArrayUtils.isNotEmpty(newClues)) {

                    clues.addAll(newClues);
                    mRecyclerView.stopLoadMore(true);

                }
                //如果新数据为空，并且总数据不为0
                else if (!ArrayUtils.isNotEmpty(newClues) && !clues.isEmpty()) {

                    mRecyclerView.stopLoadMore(false);
                }

                clueAdapter.notifyDataSetChanged();
                // For example, 20 held plus 20 new gives offset 40 for the next load; a refresh
                // returning nothing leaves it at 0.
                clueOffset = clues.size();
            }
        });
    }

    private void loadProvinces() {

        showLoading();
        TourcApiController.getClueProvinces(this, new CrmApiCallback() {
            @Override
            public void onError(String error) {

                dismissLoading();
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {

                dismissLoading();

                // Each response replaces the province list and rebuilds the popup.
                List<SalesLeadProvinceModel> newProvinces = (List<SalesLeadProvinceModel>) objects[0];
                provinces.clear();
                provinces.addAll(newProvinces);

                showCityPopup();
            }
        });
    }

    private void loadIndustries() {

        showLoading();
        TourcApiController.getClueIndustries(this, new CrmApiCallback() {
            @Override
            public void onError(String error) {

                dismissLoading();
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {

                dismissLoading();
                List<SalesLeadIndustryModel> newIndustries = (List<SalesLeadIndustryModel>) objects[0];
                industries.clear();
                industries.addAll(newIndustries);

                showIndustryPopup();
            }
        });
    }

    private void showIndustryPopup() {

        // Index i of textList is index i of industries, which onSelect relies on.
        List<String> textList = new ArrayList<>();
        for (SalesLeadIndustryModel item : industries) {
            textList.add(item.industryName);
        }

        // A new popup replaces any earlier one; the listener reads the industryPopup field, which
        // points at this instance.
        industryPopup = new OneLinkagePopupWindow(this, textList, selectedIndustry, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String item) {

                industryPopup.dismiss();
                selectedIndustry = item;
                selectedIndustryId = industries.get(position).industryId;
                mTvIndustry.setText(selectedIndustry);

                // applyFilter sends both ids, so the city id from the saved filter or the last
                // choice goes along.
                applyFilter();
            }
        });
        industryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                mTvIndustry.setCompoundDrawables(null, null, downArrowIcon, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showCityPopup() {

        List<String> provinceList = new ArrayList<>();
        Map<String, List<String>> cityMap = new HashMap<>();
        for (SalesLeadProvinceModel item : provinces) {

            provinceList.add(item.provinceName);

            // Provinces without cities get an empty list, so every province name has a map entry.
            List<String> cityList = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(item.cityList)) {
                for (SalesLeadCityModel city : item.cityList) {

                    cityList.add(city.cityName);
                }
            }
            // The map is keyed by province name; if a name repeats, only the last city list is
            // kept.
            cityMap.put(item.provinceName, cityList);
        }

        cityLinkagePopup = new TextTwoLinkageController(this, provinceList, cityMap);
        cityLinkagePopup.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
            @Override
            public void onSelected(String provinceValue, int provinceIndex, String cityValue, int cityIndex) {

                selectedProvince = provinceValue;
                selectedCity = cityValue;
                mTvCity.setText(selectedCity);

                // The indexes are positions in the lists built above, which follow the order of
                // provinces and each cityList, so they map straight to the city model.
                selectedCityId = provinces.get(provinceIndex).cityList.get(cityIndex).cityId;
                applyFilter();
            }
        });
        cityLinkagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                mTvCity.setCompoundDrawables(null, null, downArrowIcon, null);
                mCoverLayout.setVisibility(View.GONE);
                // Closing puts the popup's selection back to the last confirmed province and city.
                cityLinkagePopup.setSelection(selectedProvince, selectedCity);
            }
        });
    }

    private void applyFilter() {

        showLoading();
        // The list is refreshed only after the server accepts the filter; on error the old rows
        // stay.
        TourcApiController.submitClueCondition(this, selectedCityId, selectedIndustryId, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {

                dismissLoading();
                mRecyclerView.refresh();
            }
        });
    }

    /**
     * EventBus 线索详情触发的事件
     */
    public void onEvent(OnContactSalesLeadEvent event) {

        // Every event updates the shown number; only flag 2 also marks a clue.
        mTvContactCount.setText(String.valueOf(event.contactCount));

        if (event.flag == 2) {

            // Searches by clueId, sets called to 1 on the first match only, and redraws just that
            // row.
            int size = clues.size();
            for (int i = 0; i < size; i++) {
                ClueModel clue = clues.get(i);
                if (TextUtils.equals(event.mClueId, clue.clueId)) {

                    clue.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int pos) {

        // pos indexes clues, the same list the adapter displays.
        ClueModel clue = clues.get(pos);
        Intent intent = ClueDetailActivity.getIntent(this, clue.clueId,0);
        startActivity(intent);
    }
}
