/*
 * Shows a paged list of asset store materials in two modes, all items and items awaiting return,
 * switched through a category selector in the title bar. Every load goes through getData. It
 * builds a JSON body from offset, a limit of 20 and the filters collected by the search popup,
 * then posts it to the URL for the current mode. The reply passes through showListResponse into
 * showMaterials, which replaces or extends the materials list that the adapter displays.
 * Pull-to-refresh, a mode change, applying filters, a return and a RefreshZcglEvent all reset
 * offset to 0, while load-more sets it to the current list size. Row taps open detail screens, and
 * row actions open stock-in, stock-out or a return confirmation that PUTs the store id and then
 * reloads.
 */
package com.pelvara.app.oa.zcgl;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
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
import com.pelvara.app.oa.zcgl.adapter.ZCGLListAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.ItemStrucEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.app.oa.zcgl.pop.SearchPopWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 资产管理页面
 */

public class ZCGLListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * These values match the ids given to the selector items in createCategoryItems, and
     * onTypeChanged compares the picked id against them.
     */
    public static final int CATEGORY_TYPE_ALL = 0;
    public static final int CATEGORY_TYPE_RETURN = 1;

    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.tvInAmount)
    TextView tvInAmount;
    @BindView(R.id.tvAmount)
    TextView tvAmount;

    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.center)
    View center;

    private ZCGLListAdapter categoryAdapter;

    private SearchPopWindow searchPopWindow;

    /**
     * The mode chooses the list URL, the filters offered, which list in the response is shown, the
     * empty-view title and what a row tap opens.
     */
    private int categoryType = CATEGORY_TYPE_ALL;//0全部物品、1待归还物品

    /**
     * getData posts to this endpoint, and onTypeChanged swaps it when the category changes.
     */
    private String listUrl = "asset/store/query/allStore";//默认与全部物品统一拉取列表

    /**
     * The same list instance is handed to the adapter in setRecycler, so it is cleared and
     * appended in place rather than reassigned.
     */
    private List<MaterialEntity> materials = new ArrayList<>();
    private MaterialListEntity listEntity = null;

    /**
     * This is the paging offset sent with each request; a value of 0 makes the reply replace the
     * list, and any other value appends to it.
     */
    protected int offset = 0;

    /**
     * These are the filters last collected from the popup; each entry's type decides which request
     * field getData fills.
     */
    private List<SearchEntity> searchEntities = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_list);
        ButterKnife.bind(ZCGLListActivity.this);
        // Registration lets onEvent receive RefreshZcglEvent posts.
        EventBus.getDefault().register(this);

        initCategorySelector();

        // Tapping the empty view retries from the first page and hides the view until
        // showMaterials decides again.
        mEmptyView.setOnClickListener(v -> {
            onRefresh();//尝试刷新
            mEmptyView.setVisibility(View.GONE);
        });
        fab.setOnClickListener(v -> BatchEnterActivity.toBatchEnter(ZCGLListActivity.this));

        searchPopWindow = new SearchPopWindow(ZCGLListActivity.this);
        // Reset rebuilds the blank filter set for the current mode, and collect stores the chosen
        // filters and reloads from offset 0.
        searchPopWindow.setResetParams(this::reloadSearchOptions);
        searchPopWindow.setCollectParams(this::applySearchEntities);

        setEmptyView();
        setRecycler();
        // Two requests start here, the first list page and the item structure; each shows the
        // progress dialog.
        getData();
        loadItemStruc();
        // The option list is handed to searchPopWindow, so this must run after it is created
        // above.
        if (categoryType == CATEGORY_TYPE_ALL) {
            showAllSearchOptions();
        } else {
            showUsingSearchOptions();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zcgl_search_menu, menu);//菜单
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.search: {
                // The search popup drops down anchored below the center view.
                searchPopWindow.showAsDropDown(center);
            }
            break;
            case R.id.history: {
                //历史记录
                ZCGLHistoryActivity.toHistory(ZCGLListActivity.this);
            }
            break;
        }
        // Every item, including the two handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the first page with the current mode and filters.
     */
    public void onEvent(RefreshZcglEvent event) {
        offset = 0;
        getData();
    }

    private void initCategorySelector() {
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mTitleView.setVisibility(View.VISIBLE);
        CategorySelector categorySelector = new CategorySelector(
                this, mTitleView, createCategoryItems(),
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String name) {
                        // Reselecting the current category returns early, so no duplicate request
                        // is sent.
                        if (categoryType == type) {
                            return;
                        }
                        mTitleView.setText(name);
                        categoryType = type;
                        offset = 0;//重新选择类型，以偏移0重拉数据
                        // The adapter is notified at once over the existing rows; the rows are
                        // replaced when the new response arrives with offset 0.
                        categoryAdapter.notifyDataSetChanged();
                        if (categoryType == CATEGORY_TYPE_ALL) {
                            listUrl = "asset/store/query/allStore";
                            showAllSearchOptions();
                        } else {
                            listUrl = "asset/store/query/usingMaterials";
                            showUsingSearchOptions();
                        }
                        getData();
                    }
                });
        mTitleView.setText(categorySelector.getSelectedName());
        // If this selection fires the listener, type 0 equals the initial categoryType and the
        // listener returns before touching categoryAdapter, which setRecycler only creates later.
        categorySelector.setSelected(0, true);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        offset = 0;//下拉刷新，从头拉起
        getData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        // For example, with 40 rows loaded the request asks for offset 40 and limit 20, and the
        // reply is appended.
        offset = materials.size();//加载更多指定偏移
        getData();
    }

    /**
     * 加载物品分类结构
     */
    private void loadItemStruc() {
        // An empty JSON object is sent as the body, and the dialog is closed on success.
        showDialog();
        JsonObject jsonObject = new JsonObject();
        BaseRequest request = PelvaraRestClient.post("asset/itemSpecific/strucGet");
        request.tag(this);
        PostRequest postRequest = (PostRequest) request;
        postRequest.body(jsonObject.toString());
        postRequest.execute(new WbgResponseCallback<WbgResponse<ItemStrucEntity>>() {

            @Override
            public void onSuccess(WbgResponse<ItemStrucEntity> WbgResponse) {
                dismissDialog();
            }

        });
    }

    private List<CategorySelector.CategoryItem> createCategoryItems() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>(2);
        items.add(new CategorySelector.CategoryItem(0, "全部物品"));
        items.add(new CategorySelector.CategoryItem(1, "待归还物品"));
        return items;
    }

    private void showListResponse(WbgResponse<MaterialListEntity> response) {
        // A null response keeps the previous listEntity; if none was ever stored,
        // showMaterials(null) only stops the spinner and leaves the list as it is.
        if (response != null) {
            this.listEntity = response.data;
        }
        if (listEntity == null) {
            showMaterials(null);
            return;
        }
        // Both totals are shown in either mode, formatted by StringUtils.formatMoney.
        tvAmount.setText("资产总额 " + StringUtils.formatMoney(listEntity.getAmount()));
        tvInAmount.setText("库存总额 " + StringUtils.formatMoney(listEntity.getInAmount()));
        // All mode reads getMaterials, and the awaiting-return mode reads getItems from the same
        // response type.
        if (categoryType == CATEGORY_TYPE_ALL) {
            showMaterials(listEntity.getMaterials());
        } else {
            showMaterials(listEntity.getItems());
        }
    }

    /**
     * 显示物品列表
     */
    protected void showMaterials(List<MaterialEntity> list) {
        // The spinner is stopped first, so it stops even when the list is null and nothing else
        // changes.
        if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setRefreshing(false);
        }
        if (null == list) {
            return;
        }
        // For example, a refresh returning 5 rows leaves 5 rows, while a load-more returning 5
        // after 20 leaves 25.
        if (this.offset == 0) {
            materials.clear();
        }
        materials.addAll(list);

        // An empty page sets state 2 on the refresh view and a non-empty page sets state 1.
        if (list.isEmpty() && mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(2);
        } else {
            if (mSwiperRefreshView != null) {
                mSwiperRefreshView.setState(1);
            }
        }

        if (mEmptyView != null) {
            // Visibility depends on the whole accumulated list, not on the last page, so an empty
            // load-more page keeps existing rows visible.
            mEmptyView.setVisibility(materials.size() == 0 ? View.VISIBLE : View.GONE);
        }
        if (materials.size() <= 0) {
            setEmptyView();
        }
    }

    /**
     * 设置emptyView
     */
    protected void setEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setImage(R.drawable.empty_no_content);
            // The title follows the current mode, so switching categories changes the wording
            // shown when nothing is found.
            mEmptyView.setTitle(categoryType == CATEGORY_TYPE_ALL ? "当前无闲置物品" : "当前无待归还物品");
            mEmptyView.setMessage("");
        }
    }

    private void reloadSearchOptions() {
        if (categoryType == CATEGORY_TYPE_ALL) {
            showAllSearchOptions();
        } else {
            showUsingSearchOptions();
        }
    }

    /**
     * The raw List is stored as-is, and getData later iterates its elements as SearchEntity.
     */
    private void applySearchEntities(List searchEntities) {
        this.searchEntities = searchEntities;
        offset = 0;
        getData();
    }

    /**
     * 根据筛选项,查询数据
     */
    private void getData() {
        // The dialog is dismissed in the response callback.
        showDialog();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("offset", offset);
        // The server page size is fixed at 20 here, separately from setPageSize(1) in setRecycler.
        jsonObject.addProperty("limit", 20);

        // Within this loop, continue skips to the next filter; a filter with no value adds no
        // field, and a later entry of the same type overwrites the field set by an earlier one.
        for (SearchEntity entity : searchEntities) {
            final String type = entity.getType();
            switch (type) {
                case "user": {//领用人
                    // An empty or null id list omits belongToSet entirely, so the request does not
                    // filter on it.
                    if (entity.getSelecteIds() == null || entity.getSelecteIds().size() == 0) {
                        continue;
                    }
                    JsonArray belongToSet = new JsonArray();
                    for (Long id : entity.getSelecteIds()) {
                        belongToSet.add(id);
                    }
                    jsonObject.add("belongToSet", belongToSet);
                }
                break;
                case "date": {//操作时间
                    // A time of 0 counts as unset, and each bound is independent, so a start time
                    // alone gives an open-ended range.
                    if (entity.getStartTime() != 0L) {
                        jsonObject.addProperty("updateStart", entity.getStartTime());
                    }
                    if (entity.getEndTime() != 0L) {
                        jsonObject.addProperty("updateEnd", entity.getEndTime());
                    }
                }
                break;
                case "operator": {//操作人
                    if (entity.getSelecteIds() == null || entity.getSelecteIds().size() == 0) {
                        continue;
                    }
                    JsonArray updatedBySet = new JsonArray();
                    for (Long id : entity.getSelecteIds()) {
                        updatedBySet.add(id);
                    }
                    jsonObject.add("updatedBySet", updatedBySet);
                }
                break;
                case "struc": {//物品分类
                    if (entity.getLeafEntity() == null) {
                        continue;
                    }
                    // Only the selected leaf's id is sent, as a single value.
                    jsonObject.addProperty("itemSpecificId", entity.getLeafEntity().getId());
                }
                break;
                case "model": {//型号
                    if (entity.getLeafEntity() == null) {
                        continue;
                    }
                    // The selected model name is sent wrapped as a one-element array.
                    JsonArray modelSet = new JsonArray();
                    modelSet.add(entity.getLeafEntity().getName());
                    jsonObject.add("modelSet", modelSet);
                }
                break;
                case "itemName": {//物品名称
                    if (entity.getLeafEntity() == null || TextUtils.isEmpty(entity.getLeafEntity().getName())) {
                        continue;
                    }
                    jsonObject.addProperty("itemInfoName", entity.getLeafEntity().getName());
                }
                break;
                case "number": {//物品编号
                    // This filter reads the entity's own name rather than a leaf entity.
                    if (TextUtils.isEmpty(entity.getName())) {
                        continue;
                    }
                    jsonObject.addProperty("sn", entity.getName());
                }
                break;
                case "needReturn": {//归还属性
                    if (entity.getLeafEntity() == null) {
                        continue;
                    }
                    // The leaf id of the chosen option is sent as the needReturn value.
                    jsonObject.addProperty("needReturn", entity.getLeafEntity().getId());
                }
                break;
                default:
                    break;
            }
        }

        // listUrl is read when the request is built, so the mode at that moment decides the
        // endpoint.
        BaseRequest request = PelvaraRestClient.post(listUrl);
        request.tag(ZCGLListActivity.this);
        PostRequest postRequest = (PostRequest) request;
        postRequest.body(jsonObject.toString());
        postRequest.execute(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialListEntity> response) {
                dismissDialog();
                showListResponse(response);
            }
        });
    }

    private void onItemClick(View itemView, int position) {
        if (categoryType == CATEGORY_TYPE_ALL) {
            // In all mode, every row opens the second list screen with that material.
            ZCGLList2Activity.toZCGLList2(this, materials.get(position));
        } else {
            // In return mode, rows whose item has needReturn other than 1 do nothing on tap.
            if (materials.get(position).getItemInfo().getNeedReturn() == 1) {//待归还物品只有需求归还的物品才能查看
                ZCGLDetailActivity.toZCGLDetail(this, materials.get(position).getItemInfo(), materials.get(position).getStore());
            }
        }
    }

    private void onItemAction(int operationType, int position, MaterialEntity data) {
        // Codes 2, 1 and 3 map to out, in and return as the inline comments say; other codes are
        // ignored.
        if (operationType == 2) {//出库
            // The stock-out screen gets the available quantity and two empty strings as its last
            // arguments.
            ZCGLOutActivity.toZCGLOut(this, data.getId(), data.getItemSpecificId(), data.getStore().getAvailable(), "", "");
        } else if (operationType == 1) {//入库
            ZCGLInActivity.toZCGLIn(this, data.getId(), data.getItemSpecificId(), data.getStore().getAvailable());
        } else if (operationType == 3) {//归还
            showReturnDialog(position, data);
        }
    }

    /**
     * The material is returned only after the positive button is pressed; cancel just closes the
     * dialog.
     */
    private void showReturnDialog(int position, MaterialEntity data) {
        new AlertDialog.Builder(ZCGLListActivity.this)
                .setTitle("提示")
                .setMessage("确定归还已选物品吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    returnMaterial(position, data);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 物品归还
     */
    private void returnMaterial(int position, MaterialEntity data) {
        showDialog();

        JsonObject jsonObject = new JsonObject();
        JsonArray idList = new JsonArray();
        // The body lists a single store id taken from this material.
        idList.add(data.getStore().getId());
        jsonObject.add("idList", idList);

        BaseRequest request = PelvaraRestClient.put("asset/store/returnStore");
        request.tag(ZCGLListActivity.this);
        PutRequest putRequest = (PutRequest) request;
        putRequest.body(jsonObject.toString());
        putRequest.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
            @Override
            public void onSuccess(WbgResponse<Integer> WbgResponse) {
                dismissDialog();
                // The toast appears only when the reply data equals 1, but the list is reloaded
                // from offset 0 either way.
                if (WbgResponse.data == 1) {
                    ZCGLListActivity.this.showToast("归还成功");
                }
                offset = 0;
                getData();
            }
        });
    }

    private void showAllSearchOptions() {
        // The order of these entries is the order the popup receives, and each starts with a blank
        // second argument.
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("物品分类", "", "struc"));
        searchEntities.add(new SearchEntity("物品名称", "", "itemName"));
        searchEntities.add(new SearchEntity("规格型号", "", "model"));
        searchEntities.add(new SearchEntity("需归还", "", "needReturn"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    private void showUsingSearchOptions() {
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("领用人", "", "user"));
        searchEntities.add(new SearchEntity("操作时间", "", "date"));
        searchEntities.add(new SearchEntity("物品分类", "", "struc"));
        searchEntities.add(new SearchEntity("物品名称", "", "itemName"));
        searchEntities.add(new SearchEntity("规格型号", "", "model"));
        searchEntities.add(new SearchEntity("操作人", "", "operator"));
        searchEntities.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    private void setRecycler() {
        // The adapter shares the materials list, so the changes made by showMaterials appear after
        // the adapter is notified.
        categoryAdapter = new ZCGLListAdapter(this, materials);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        // The refresh view's page size is set to 1, which differs from the request limit of 20.
        mSwiperRefreshView.setPageSize(1);//一页的数据量
        categoryAdapter.setOnItemClickListener((itemView, position) -> onItemClick(itemView, position));
        categoryAdapter.setOperationListener((operationType, position, data) -> onItemAction(operationType, position, data));
        // The list adapter is wrapped in the header/footer adapter, which is what the RecyclerView
        // receives.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(categoryAdapter));
    }


}
