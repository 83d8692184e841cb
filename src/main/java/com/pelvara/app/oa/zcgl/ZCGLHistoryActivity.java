/*
 * Shows asset operation history as a paged, pull-to-refresh list that the search popup can filter.
 * onCreate sets up the popup, gives it the default filter entries, builds the list and calls
 * getData. getData turns the current searchEntities and offset into a JSON body posted to
 * asset/record, and the callback passes the returned items to showHistoryList. Refresh, empty-view
 * taps and applied filters reset offset to 0 so the result replaces the list, while onLoad sets
 * offset to the current list size so the next page is appended.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLHistoryAdapter;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.HistoryListEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.app.oa.zcgl.pop.SearchPopWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the refresh and the load-more listener of the swipe view, so onRefresh and
 * onLoad both end in getData and differ only in the offset they set.
 */
public class ZCGLHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.center)
    View center;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    private ZCGLHistoryAdapter searchAdapter;
    private List<HistoryEntity> historyList = new ArrayList<>();
    private HistoryListEntity historyListEntity = null;
    /**
     * Position the list jumps to after each page arrives; -1 disables the jump, and nothing in
     * this class changes it.
     */
    protected int scrollPosition = -1;
    /**
     * Row offset sent with each request; when it is 0 the response replaces historyList instead of
     * being appended to it.
     */
    protected int offset = 0;
    private SearchPopWindow searchPopWindow;

    /**
     * Filters that getData actually sends. It starts empty and is replaced only when the popup
     * applies a selection, so the first request carries just offset and limit.
     */
    private List<SearchEntity> searchEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_history);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("历史记录");
        mEmptyView.setOnClickListener(this::onEmptyViewClick);
        // The popup must exist before fillSearchEntities runs, because that method writes the
        // default entries into it.
        searchPopWindow = new SearchPopWindow(this);
        searchPopWindow.setCollectParams(this::applySearchEntities);
        searchPopWindow.setResetParams(this::onSearchReset);
        fillSearchEntities();
        setEmptyView();
        setRecycler();
        getData();
    }

    /**
     * Retries the load and hides the empty view at once; showHistoryList shows it again if the
     * result is still empty.
     */
    private void onEmptyViewClick(android.view.View event) {
        onRefresh();
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Applying filters starts over from the first page, so offset goes back to 0 before the
     * request.
     */
    private void applySearchEntities(List<SearchEntity> entites) {
        searchEntities = entites;
        offset = 0;
        getData();
    }

    private void onSearchReset() {
        fillSearchEntities();
    }

    /**
     * Builds seven blank filter entries and gives them only to the popup, leaving the
     * searchEntities field untouched, so a reset clears the popup form while the last applied
     * filters remain in use until the next apply.
     */
    private void fillSearchEntities() {
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("操作类型", "", "operationType"));
        searchEntities.add(new SearchEntity("领用人", "", "user"));
        searchEntities.add(new SearchEntity("操作时间", "", "date"));
        searchEntities.add(new SearchEntity("物品分类", "", "struc"));
        searchEntities.add(new SearchEntity("物品名称", "", "itemName"));
        searchEntities.add(new SearchEntity("规格型号", "", "model"));
        searchEntities.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    /**
     * Each filter type adds its own key only when it holds a value, so an untouched entry adds
     * nothing and the page is always at most 20 rows starting at offset.
     */
    private void getData() {
        showDialog();
        JsonObject obj = new JsonObject();
        obj.addProperty("offset", offset);
        obj.addProperty("limit", 20);
        for (SearchEntity searchEntity : searchEntities) {
            switch (searchEntity.getType()) {
                case "operationType":
                    // A leaf id of "0" is skipped like a missing leaf, so no type key is sent.
                    if (searchEntity.getLeafEntity() == null ||
                            "0".equals(searchEntity.getLeafEntity().getId())) {
                        continue;
                    }
                    obj.addProperty("type", searchEntity.getLeafEntity().getId());
                    break;
                case "user":
                    // Selected ids 3 and 5 become "belongToSet":[3,5]; a null or empty list leaves
                    // the key out.
                    List<Long> selecteIds = searchEntity.getSelecteIds();
                    if (selecteIds != null && selecteIds.size() != 0) {
                        JsonArray array = new JsonArray();
                        for (Long id : selecteIds) {
                            array.add(id);
                        }
                        obj.add("belongToSet", array);
                    }
                    break;
                case "date":
                    // A zero time counts as unset, so a start or end bound can be sent on its own.
                    if (searchEntity.getStartTime() != 0) {
                        obj.addProperty("updateStart", searchEntity.getStartTime());
                    }
                    if (searchEntity.getEndTime() != 0) {
                        obj.addProperty("updateEnd", searchEntity.getEndTime());
                    }
                    break;
                case "struc":
                    if (searchEntity.getLeafEntity() == null) {
                        continue;
                    }
                    obj.addProperty("itemSpecificId", searchEntity.getLeafEntity().getId());
                    break;
                case "itemName":
                    if (searchEntity.getLeafEntity() == null ||
                            TextUtils.isEmpty(searchEntity.getLeafEntity().getName())) {
                        continue;
                    }
                    obj.addProperty("itemInfoName", searchEntity.getLeafEntity().getName());
                    break;
                case "model":
                    if (searchEntity.getLeafEntity() == null) {
                        continue;
                    }
                    // The model name goes out wrapped in a one-element array under modelSet.
                    JsonArray jsonElements = new JsonArray();
                    jsonElements.add(searchEntity.getLeafEntity().getName());
                    obj.add("modelSet", jsonElements);
                    break;
                case "number":
                    // The number filter uses the entry's own name rather than a leaf entity.
                    if (TextUtils.isEmpty(searchEntity.getName())) {
                        continue;
                    }
                    obj.addProperty("sn", searchEntity.getName());
                    break;
            }
        }

        BaseRequest baseRequest = PelvaraRestClient.post("asset/record");
        baseRequest.tag(this);
        PostRequest request = (PostRequest) baseRequest;
        request.body(obj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<HistoryListEntity>>() {
            @Override
            public void onSuccess(WbgResponse<HistoryListEntity> response) {
                dismissDialog();
                // A null response keeps whatever historyListEntity was stored before.
                if (response != null) {
                    historyListEntity = response.data;
                }
                showHistoryList(historyListEntity != null ? historyListEntity.getItems() : null);
            }
        });
    }

    private void setRecycler() {
        // The adapter is built over the same historyList instance that showHistoryList clears and
        // fills, and the header/footer adapter wraps it.
        searchAdapter = new ZCGLHistoryAdapter(this, historyList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mSwiperRefreshView.setPageSize(1);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(searchAdapter));
    }

    public static void toHistory(Context context) {
        Intent intent = new Intent(context, ZCGLHistoryActivity.class);
        intent.putExtra("", "");
        context.startActivity(intent);
    }

    protected void showHistoryList(List<HistoryEntity> items) {
        if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setRefreshing(false);
        }
        // Null items only stop the refresh spinner; the list, load state and empty view stay as
        // they were.
        if (items == null) return;
        // With offset 0 the list is cleared first; any other offset appends, so a second page of
        // 20 gives 40 rows.
        if (offset == 0) {
            historyList.clear();
        }
        historyList.addAll(items);
        if (items.isEmpty() && mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(2);
        } else if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(1);
        }
        if (scrollPosition >= 0 && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(scrollPosition);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(historyList.size() == 0 ? View.VISIBLE : View.GONE);
        }
        if (historyList.size() <= 0) {
            setEmptyView();
        }
    }

    @Override
    public void onLoad() {
        // The next page starts at the number of rows already held: with 40 rows loaded, offset 40
        // and limit 20 ask for rows 40 to 59.
        offset = historyList.size();
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcgl_search_menu, menu);
        // The shared search menu also holds a history entry, which is hidden on this screen.
        menu.findItem(R.id.history).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            searchPopWindow.showAsDropDown(center);
        }
        // The search item is handled here, and every item still goes on to the base class.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to the first page, which replaces historyList when it arrives.
        offset = 0;
        getData();
    }


    /**
     * Called at creation and again whenever the list ends up empty.
     */
    protected void setEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setImage(R.drawable.empty_no_content);
            mEmptyView.setTitle("当前无历史记录");
            mEmptyView.setMessage("");
        }
    }
}
