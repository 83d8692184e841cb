/*
 * Shows the stock records of one material passed in the intent and lets the user page, filter,
 * return, delete or ship them out. The material's needReturn value picks the mode: 2 gives a
 * single ALL list filtered by batch; any other value shows two tabs, idle and awaiting return,
 * each with its own filter set. Every reload goes through getData, which posts offset, a page size
 * of 20, the tab type and the current search conditions to the query endpoint, and showStoreList
 * merges the result into the stores list that the adapter also holds. Refresh, the refresh event,
 * tab changes, new filters and finished returns or deletes all reset offset to 0 first; paging
 * instead sets it to the number of rows already held.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLList2Adapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.app.oa.zcgl.pop.SearchPopWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh and load-more listener, so paging state lives in the offset and
 * stores fields below.
 */
public class ZCGLList2Activity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Intent extra key under which toZCGLList2 stores the serializable MaterialEntity that
     * onCreate reads back.
     */
    public static final String ENTITY = "entity";
    private SearchPopWindow searchPopWindow;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.tvAmount)
    TextView tvAmount;
    @BindView(R.id.tvInAmount)
    TextView tvInAmount;
    @BindView(R.id.center)
    View center;

    /**
     * The same list instance is handed to the adapter in setRecycler, so showStoreList changes it
     * in place and never replaces it.
     */
    private List<StoreEntity> stores = new ArrayList<>();
    private MaterialEntity material;

    /**
     * Tab type values; they are also sent as the "type" field of the query, and NO_RETURN and
     * NEED_RETURN equal the tab position plus one.
     */
    public static final int ALL = 0;
    public static final int NO_RETURN = 1;  // 闲置
    public static final int NEED_RETURN = 2; // 待归还
    private int tabType = ALL;
    private ZCGLList2Adapter adapter;
    /**
     * Start index of the next query; 0 means the response replaces the list, any other value means
     * it is appended.
     */
    private int offset = 0;
    /**
     * Filled only by the search pop window's collect callback; empty until the user applies a
     * search.
     */
    private List<SearchEntity> searchConditions = new ArrayList<>();

    /**
     * Launches the screen; the material must not be null, because onCreate reads its name and
     * needReturn at once.
     */
    public static void toZCGLList2(Context context, MaterialEntity material) {
        Intent intent = new Intent(context, ZCGLList2Activity.class);
        intent.putExtra(ENTITY, material);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_list2);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        // The extra must be present, since the material's fields are read on the next lines and in
        // every request path.
        material = (MaterialEntity) getIntent().getSerializableExtra(ENTITY);
        setTitle(material.getName());
        searchPopWindow = new SearchPopWindow(this);
        // needReturn 2 selects the tabless ALL mode; any other value starts on the idle tab. This
        // must run before setRecycler, which reads tabType.
        tabType = material.getNeedReturn() == 2 ? ALL : NO_RETURN;
        if (tabType == ALL) {
            showBatchFilters();
            loadBatchInfo();
        } else {
            showInboundFilters();
            setTabs();
        }
        // Applying a search replaces the conditions wholesale and reloads from the first page.
        searchPopWindow.setCollectParams(list -> {
            searchConditions = list;
            offset = 0;
            getData();
        });
        // Reset rebuilds the filter entries for the current mode; in ALL mode it also fetches the
        // batch list again.
        searchPopWindow.setResetParams(() -> {
            if (tabType == ALL) {
                showBatchFilters();
                loadBatchInfo();
            } else if (tabType == NO_RETURN) {
                showInboundFilters();
            } else if (tabType == NEED_RETURN) {
                showReturnFilters();
            }
        });
        // Tapping the empty placeholder reloads from the start and hides the placeholder until
        // showStoreList decides again.
        mEmptyView.setOnClickListener(view -> {
            onRefresh();
            mEmptyView.setVisibility(View.GONE);
        });
        setRecycler();
        getData();
    }

    /**
     * The title depends only on whether the awaiting-return tab is active, so ALL mode shows the
     * idle text.
     */
    protected void setEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setImage(R.drawable.empty_no_content);
            mEmptyView.setTitle(tabType == NEED_RETURN ? "当前无待归还物品" : "当前无闲置物品");
            mEmptyView.setMessage("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcgl_search_menu, menu);
        // The search menu also contains a history item, which this screen hides.
        menu.findItem(R.id.history).setVisible(false);
        return true;
    }

    /**
     * Wires the adapter to the shared stores list and the current tab mode, then sets up item and
     * operation callbacks.
     */
    public void setRecycler() {
        adapter = new ZCGLList2Adapter(this, stores);
        adapter.setMaterial(material);
        adapter.setReturnMode(tabType == NEED_RETURN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        // The adapter is wrapped in the header/footer adapter, which the load-more view needs for
        // its footer.
        mSwiperRefreshView.setPageSize(1);
        // Item taps open the detail screen only when the material's needReturn is 1; otherwise a
        // tap does nothing.
        adapter.setOnItemClickListener((view, position) -> {
            if (material.getNeedReturn() == 1) {
                ZCGLDetailActivity.toZCGLDetail(this, material, stores.get(position));
            }
        });
        // The operation type codes come from the adapter; the out-stock call passes the current
        // row count as a string together with the row's serial number and batch.
        adapter.setOperationListener((type, position, entity) -> {
            if (type == 2) {
                // 出库
                ZCGLOutActivity.toZCGLOut(this, material.getId(), material.getItemSpecificId(), stores.size() + "", entity.getSn(), entity.getBatch());
            } else if (type == 4) {
                // 删除
                confirmDelete(position, entity);
            } else if (type == 3) {
                //  归还
                confirmReturn(position, entity);
            }
        });

        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Shown only in the two-tab mode; tab position 0 maps to NO_RETURN and position 1 to
     * NEED_RETURN.
     */
    public void setTabs() {
        tabs.setVisibility(View.VISIBLE);
        tabs.addTab(tabs.newTab().setText("闲置"));
        tabs.addTab(tabs.newTab().setText("待归还"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first tab is selected when it is added, which fires this listener with
                // position 0; tabType is already NO_RETURN (1), so this guard stops a duplicate
                // load.
                if (tabType == tab.getPosition() + 1) {
                    return;
                }
                // For example, tapping "待归还" at position 1 sets tabType to 2, swaps in the return
                // filters, puts the adapter into return mode and reloads page one.
                tabType = tab.getPosition() + 1;
                if (tabType == NO_RETURN) {
                    showInboundFilters();
                } else {
                    showReturnFilters();
                }
                adapter.setReturnMode(tabType == NEED_RETURN);
                offset = 0;
                getData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * The search action anchors the filter pop-up under the center view; the event is still passed
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            searchPopWindow.showAsDropDown(center);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the material's batch list for the batch filter; the progress dialog is dismissed
     * only in onSuccess.
     */
    private void loadBatchInfo() {
        showDialog();
        GetRequest request = (GetRequest) PelvaraRestClient.get("asset/store/getBatchInfo/" + material.getId());
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                dismissDialog();
                searchPopWindow.setBatchSnList(response.data);
            }
        });
    }

    /**
     * Reached through EventBus, which calls onEvent because the activity registered in onCreate;
     * deleteStore here posts the same event type.
     */
    public void onEvent(RefreshZcglEvent event) {
        offset = 0;
        getData();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        getData();
    }


    /**
     * Load-more asks for the next 20 rows after those already held; with 40 rows loaded, offset
     * becomes 40.
     */
    @Override
    public void onLoad() {
        offset = stores.size();
        getData();
    }

    /**
     * Builds the query body from offset, tab type and each search condition, then posts it; the
     * response reaches showMaterialSummary.
     */
    private void getData() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("offset", offset);
        jsonObject.addProperty("limit", 20);
        jsonObject.addProperty("type", tabType);
        // Each condition adds its field only when it has a value, so an empty number, zero times
        // or an empty id list leave the field out.
        for (SearchEntity searchEntity : searchConditions) {
            switch (searchEntity.getType()) {
                case "number"://按物品编号搜索
                    if (TextUtils.isEmpty(searchEntity.getName())) {
                        break;
                    }
                    jsonObject.addProperty("sn", searchEntity.getName());
                    break;
                // The same date picker maps to create times on the idle tab and update times on
                // the awaiting-return tab; in ALL mode it adds nothing.
                case "date": {// 按时间搜索
                    if (tabType == NO_RETURN) {
                        if (searchEntity.getStartTime() != 0) {
                            jsonObject.addProperty("createStart", searchEntity.getStartTime());
                        }
                        if (searchEntity.getEndTime() != 0) {
                            jsonObject.addProperty("createEnd", searchEntity.getEndTime());
                        }
                    } else if (tabType == NEED_RETURN) {
                        if (searchEntity.getStartTime() != 0) {
                            jsonObject.addProperty("updateStart", searchEntity.getStartTime());
                        }
                        if (searchEntity.getEndTime() != 0) {
                            jsonObject.addProperty("updateEnd", searchEntity.getEndTime());
                        }
                    }
                    break;
                }
                case "operator": { //按操作人搜索
                    // Both operator and user send their selected ids as a JSON array, under
                    // updatedBySet and belongToSet respectively.
                    if (searchEntity.getSelecteIds() == null || searchEntity.getSelecteIds().size() == 0) {
                        break;
                    }
                    JsonArray array = new JsonArray();
                    for (Long id : searchEntity.getSelecteIds()) {
                        array.add(id);
                    }
                    jsonObject.add("updatedBySet", array);
                    break;
                }
                case "user": { //领用人
                    if (searchEntity.getSelecteIds() == null || searchEntity.getSelecteIds().size() == 0) {
                        break;
                    }
                    JsonArray array = new JsonArray();
                    for (Long id : searchEntity.getSelecteIds()) {
                        array.add(id);
                    }
                    jsonObject.add("belongToSet", array);
                    break;
                }
                // A batch counts as chosen when its leaf entity is set, but the value sent is the
                // entity's name.
                case "batch": {//批次
                    if (searchEntity.getLeafEntity() == null) {
                        break;
                    }
                    jsonObject.addProperty("batch", searchEntity.getName());
                    break;
                }
                default: {

                }
            }
        }

        // The material id is part of the path, and the body carries all paging and filter fields.
        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/store/query/" + material.getId());
        request.tag(this);
        request.body(jsonObject.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialListEntity> response) {
                dismissDialog();
                showMaterialSummary(response);
            }

        });
    }

    /**
     * A null response or null data skips the totals and still calls showStoreList(null) so the
     * refresh spinner stops.
     */
    private void showMaterialSummary(WbgResponse<MaterialListEntity> response) {
        MaterialListEntity materialResponse = response != null ? response.data : null;
        if (materialResponse == null) {
            showStoreList(null);
            return;
        }
        // ALL mode shows separate in-stock and out-stock totals; the tab modes show one amount
        // under a fixed label.
        if (tabType == ALL) {
            tvAmount.setText("库存总金额 " + StringUtils.formatMoney(materialResponse.getInAmount()));
            tvInAmount.setText("出库总金额 " + StringUtils.formatMoney(materialResponse.getOutAmount()));
        } else {
            tvAmount.setText("金额总计（元） ");
            tvInAmount.setText(StringUtils.formatMoney(materialResponse.getAmount()));
        }
        showStoreList(materialResponse.getStores());
    }


    /**
     * Stops the refresh spinner first, then merges the page into the shared list; the empty view
     * and load state follow from the result.
     */
    protected void showStoreList(List<StoreEntity> stores) {
        if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setRefreshing(false);
        }
        // A null page keeps the current rows as they are.
        if (stores == null) {
            return;
        }
        // Page one clears the old rows; a load-more page (offset > 0) is appended after them.
        if (offset == 0) {
            this.stores.clear();
        }
        this.stores.addAll(stores);
        // The state value passed depends only on whether this page was empty, not on the total
        // held.
        if (stores.isEmpty() && mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(2);
        } else {
            if (mSwiperRefreshView != null) {
                mSwiperRefreshView.setState(1);
            }
        }
        // The placeholder shows only when no rows remain after the merge, and setEmptyView then
        // fills its text.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(this.stores.size() != 0 ? View.GONE : View.VISIBLE);
        }
        if (this.stores.size() <= 0) {
            this.setEmptyView();
        }
    }

    /**
     * Confirms before returning the single row; cancel only closes the dialog.
     */
    private void confirmReturn(int position, StoreEntity entity) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定归还已选物品吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    onReturnConfirmed(position, entity, dialog, which);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
    }

    private void confirmDelete(int position, StoreEntity entity) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定删除该物品吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    onDeleteConfirmed(position, entity, dialog, which);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
    }


    /**
     * The dialog is closed before the request starts, so the progress dialog is not stacked on it.
     */
    private void onReturnConfirmed(int position, StoreEntity entity, DialogInterface dialog, int which) {
        dialog.dismiss();
        returnStore(position, entity);
    }

    /**
     * Sends the row id as a one-item idList, so the endpoint takes a batch of ids.
     */
    private void returnStore(int position, StoreEntity entity) {
        showDialog();
        JsonObject params = new JsonObject();
        JsonArray array = new JsonArray();
        array.add(entity.getId());
        params.add("idList", array);
        PutRequest request = (PutRequest) PelvaraRestClient.put("asset/store/returnStore");
        request.tag(this);
        request.body(params.toString());
        request.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
            @Override
            public void onSuccess(WbgResponse<Integer> response) {
                dismissDialog();
                // The toast appears only when the server reports 1; the list reloads from page one
                // either way.
                if (response.data == 1) {
                    showToast("归还成功");
                }
                offset = 0;
                getData();
            }
        });
    }

    private void onDeleteConfirmed(int position, StoreEntity entity, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteStore(position, entity);
    }

    /**
     * Deletes by row id in the path, with an empty body.
     */
    private void deleteStore(int position, StoreEntity entity) {
        showDialog();
        DeleteRequest request = (DeleteRequest) PelvaraRestClient.delete("asset/store/delete/" + entity.getId());
        request.tag(this);
        request.body("");
        request.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
            @Override
            public void onSuccess(WbgResponse<Integer> response) {
                dismissDialog();
                if (response.data == 1) {
                    showToast("删除成功");
                }
                offset = 0;
                getData();
                // After the reload, an event carrying 4 is posted so every registered listener of
                // this type, this activity included, refreshes too.
                EventBus.getDefault().post(new RefreshZcglEvent<>(4));
            }
        });
    }

    /**
     * Filters for the idle tab: inbound time, operator and item number.
     */
    private void showInboundFilters() {
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("入库时间", "", "date"));
        searchEntities.add(new SearchEntity("操作人", "", "operator"));
        searchEntities.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    /**
     * Filters for the awaiting-return tab add the borrower before time, operator and item number.
     */
    private void showReturnFilters() {
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("领用人", "", "user"));
        searchEntities.add(new SearchEntity("操作时间", "", "date"));
        searchEntities.add(new SearchEntity("操作人", "", "operator"));
        searchEntities.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    /**
     * ALL mode offers only the batch filter, whose choices loadBatchInfo supplies.
     */
    private void showBatchFilters() {
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("物品批次", "", "batch"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

}
