/*
 * Searches Baidu map POIs by keyword within one city and returns the chosen place to the caller.
 * Each text change or pull-to-refresh calls refreshData, which resets the page to 0, clears
 * poiList and starts searchPoi; load-more increments pageNum and appends the next page to the same
 * list. Each response is turned into PoiData entries, and a request counter plus a keyword check
 * drops answers to superseded searches. Only one PoiSearch is kept; it is destroyed when replaced
 * and in onDestroy. Tapping a result sets RESULT_OK with the PoiData under "poidata" and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerPoiAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class CrmPoiSearchActivity extends RootActivity implements SwipeRefreshLayout
        .OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.poi_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.tv_search_result)
    TextView tvSearchResult;

    /**
     * Read from the "city_code" extra and passed to every search as the city option.
     */
    private String cityCode;//当前城市
    /**
     * Zero-based page sent with each request; refreshData resets it and onLoad increments it.
     */
    private int pageNum;//当前页码
    private List<PoiData> poiList = new ArrayList<>();
    /**
     * Starts empty, so searchPoi sends nothing until the user types.
     */
    private String keyword = "";
    /**
     * Increased once per sent request; a response is applied only if its id still equals this
     * value.
     */
    private int searchRequestId;
    private PoiSearch currentPoiSearch;

    public static Intent buildIntent(Context context, String cityCode) {
        Intent intent = new Intent(context, CrmPoiSearchActivity.class);
        intent.putExtra("city_code", cityCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_poi);
        ButterKnife.bind(CrmPoiSearchActivity.this);
        initToolbar();
        cityCode = getIntent().getStringExtra("city_code");
        initView();
    }

    private void initView() {
        etSearch.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares poiList by reference, so the list is changed in place and onItemClick
        // indexes the same list.
        CustomerPoiAdapter adapter = new CustomerPoiAdapter(this, poiList);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, triggers a full reset and a new
                // search.
                keyword = String.valueOf(s);
                refreshData();
            }
        });
        setEmptyView();
    }

    /**
     * 空页面初始化
     */
    private void setEmptyView() {
        ImageView imageView = mEmptyView.findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.crm_empty_search);
        TextView emptyHintTv = mEmptyView.findViewById(R.id.tv_empty_title);
        emptyHintTv.setText("没有搜索到相关结果");
        TextView topHintView = mEmptyView.findViewById(R.id.tv_empty_hint);
        topHintView.setText("");
    }

    /**
     * 搜索poi
     */
    private void searchPoi() {
        // With no keyword, the refresh spinner is stopped and no request is made.
        if (TextUtils.isEmpty(keyword)) {
            mRefreshView.setRefreshing(false);
            return;
        }
        final String searchKeyword = keyword;
        // Example: typing "a" then "ab" sends requests 1 and 2; if the answer to 1 arrives after 2
        // was sent, requestId != searchRequestId and it is discarded.
        final int requestId = ++searchRequestId;
        OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // The spinner stops before the staleness check, so discarded responses still end
                // it.
                mRefreshView.setRefreshing(false);
                if (!TextUtils.equals(searchKeyword, keyword) || requestId != searchRequestId) {
                    return;
                }
                List<PoiInfo> allPoi = poiResult.getAllPoi();
                if (allPoi != null && allPoi.size() > 0) {
                    tvSearchResult.setVisibility(View.VISIBLE);
                    for (PoiInfo info : allPoi) {
                        PoiData poiData = new PoiData();
                        poiData.latitude = info.getLocation().latitude;
                        poiData.longitude = info.getLocation().longitude;
                        poiData.addressTitle = info.getName();
                        poiData.addressDetail = info.getAddress();
                        poiData.province = info.getProvince();
                        poiData.city = info.getCity();
                        poiData.cityCode = info.getPostCode();
                        poiData.district = info.getArea();
                        // Entries missing a name or address are skipped, so a 20-item page can add
                        // fewer rows.
                        if (TextUtils.isEmpty(poiData.addressTitle) || TextUtils.isEmpty(poiData.addressDetail)) {
                            continue;
                        }
                        poiList.add(poiData);
                    }
                    mRefreshView.setState(1);
                } else if ((allPoi == null || allPoi.size() == 0) && poiList.size() != 0) {
                    mRefreshView.setState(2);
                    pageNum--;
                }
                mEmptyView.setVisibility(poiList.isEmpty() ? View.VISIBLE : View.GONE);
                tvSearchResult.setVisibility(poiList.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        // The previous search object is destroyed before the new one replaces it, so only the
        // latest PoiSearch stays in use.
        PoiSearch poiSearch = PoiSearch.newInstance();
        if (currentPoiSearch != null) {
            currentPoiSearch.destroy();
        }
        currentPoiSearch = poiSearch;
        poiSearch.setOnGetPoiSearchResultListener(listener);
        PoiCitySearchOption cityOption = new PoiCitySearchOption();
        cityOption.city(cityCode);
        cityOption.keyword(keyword);
        // Twenty results are requested per page.
        cityOption.pageCapacity(20);
        cityOption.pageNum(pageNum);
        cityOption.scope(2);
        poiSearch.searchInCity(cityOption);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        pageNum = 0;
        poiList.clear();
        mRefreshView.setState(1);
        searchPoi();
    }

    @Override
    protected void onDestroy() {
        // Releases the live search object and drops the reference.
        if (currentPoiSearch != null) {
            currentPoiSearch.destroy();
            currentPoiSearch = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        pageNum++;
        searchPoi();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes poiList directly; a null entry leaves the screen open with no
        // result set.
        PoiData poiData = poiList.get(position);
        if (poiData != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("poidata", poiData);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
