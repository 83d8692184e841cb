/*
 * Lists CRM customers from a paged POST endpoint, lets the user pick them, and posts the picked
 * list on EventBus as an associate event when the OK menu item is chosen. onCreate reads the
 * select mode, a category bitmask and POI data from the intent, plus any preselected customers
 * stored through App.getData, then calls initView and refreshView. Search text changes, category
 * switches, pull-to-refresh and OnCreateEvent all go through refreshView, which bumps
 * refreshGeneration, clears the list and fetches page 0. onLoad instead increments pageIndex and
 * appends the next page. The customers and selectedCustomers lists are handed to the adapter and
 * are always changed in place, followed by notifyDataSetChanged.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.LLYCRMAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectLLYCRMCustomerAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.LLYCRMCustomerModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectCRMActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra key for the select mode; onCreate falls back to SINGLE_SELECT_CUSTOMER when it
     * is absent.
     */
    public static final String SELECT_MODE = "customer_select_mode";
    public static final int SINGLE_SELECT_CUSTOMER = 1002;
    public static final int MULTIPLY_SELECT_CUSTOMER = 1001;
    public static final String CUSTOMER_TYPE = "customer_type";

    /**
     * Category flags are distinct powers of two so they can be OR-ed into the CUSTOMER_TYPE extra,
     * e.g. runActivity passes 1|2|4|8 = 15.
     */
    public static final int CUSTOMER_NONE = 0;
    public static final int CUSTOMER_MY = 1;
    public static final int CUSTOMER_ME_RESPONSIBLE = 2;
    public static final int CUSTOMER_MY_JOINT = 4;
    public static final int CUSTOMER_MY_SUB = 8;

    public static final String POIDATA = "poidata";
    public static final String NEED_CONTACTS = "need_contacts";
    /**
     * Page size, sent to the server as the "rows" field.
     */
    public static final int LIMIT = 20;
    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.layout_selection)
    View mLayoutSelection;
    @BindView(R.id.tv_select_count)
    TextView mTvMultiSelectCount;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Customers from every page loaded since the last refreshView, in arrival order.
     */
    private List<LLYCRMCustomerModel> customers = new ArrayList<>();
    /**
     * Seeded in onCreate from App data, replaced by the confirm callback, and read by
     * postAssociateEvent.
     */
    private List<LLYCRMCustomerModel> selectedCustomers = new ArrayList<>();
    /**
     * Normally one of the category flags; when initView finds at most one category it holds the
     * raw mask instead.
     */
    private int currentType;
    /**
     * Current search text; the empty string means no filter, and replies whose keyword differs
     * from this are ignored.
     */
    private String keyword = "";
    private SelectLLYCRMCustomerAdapter adapter;
    private int selectMode = SINGLE_SELECT_CUSTOMER;
    private PoiData poiData;
    private boolean hasLocation;
    private int customerTypeMask;

    /**
     * The selection bar opens ShowSelectedCRMActivity with the current picks; the confirm callback
     * writes the edited picks back into the same list.
     */
    private View.OnClickListener itemClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.layout_selection) {
                ShowSelectedCRMActivity.runActivity(SelectCRMActivity.this, selectedCustomers, true, new ShowSelectedCRMActivity.OnConfirmCallback() {
                    @Override
                    public void onConfirm(List<LLYCRMCustomerModel> newSelectedCustomers) {
                        // Clearing and refilling keeps the same list object that was passed to the
                        // adapter, instead of swapping in a new one.
                        selectedCustomers.clear();
                        if (!newSelectedCustomers.isEmpty()) {
                            selectedCustomers.addAll(newSelectedCustomers);
                        }
                        adapter.notifyDataSetChanged();
                        mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
                    }
                });
            } else if (v.getId() == R.id.fab) {
                CrmPageUtils.openCustomer(SelectCRMActivity.this);
            }
        }
    };
    /**
     * Zero-based page sent as "page"; reset to 0 by refreshView and increased by onLoad.
     */
    int pageIndex = 0;
    // Goes up with every refresh, so replies to requests sent before it are dropped.
    private int refreshGeneration = 0;
    /**
     * Appends a page only if it was requested for the keyword that is still current. For example,
     * a reply for "ab" that arrives after the user typed "abc" is dropped.
     */
    private void onCustomersLoaded(String keyword, List<LLYCRMCustomerModel> data) {
        // Ignore responses for a keyword that is no longer current
        if (TextUtils.equals(this.keyword, keyword)) {
            if (data != null && !data.isEmpty()) {
                customers.addAll(data);
                adapter.notifyDataSetChanged();
                mSwipeRefreshView.setState(1);
            }
            // An empty or failed page after earlier pages sets state 2. When no items are listed
            // at all, the empty view is shown instead.
            if ((data == null || data.isEmpty()) && !customers.isEmpty()) {
                mSwipeRefreshView.setState(2);
            }
            showEmptyView();
            mSwipeRefreshView.setRefreshing(false);
        }
    }

    /**
     * Maps currentType to typeState: 2 gives "2", 4 gives "3", 8 gives "4", and any other value,
     * including CUSTOMER_MY or a raw mask, gives "1".
     */
    private void fetchCustomers(final String keyword) {
        // Map the selected category to the server's typeState value
        int type = 1;
        if (currentType == CUSTOMER_ME_RESPONSIBLE) {
            type = 2;
        } else if (currentType == CUSTOMER_MY_JOINT) {
            type = 3;
        } else if (currentType == CUSTOMER_MY_SUB) {
            type = 4;
        }
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", pageIndex + "");
        jsonObject.addProperty("rows", LIMIT + "");
        jsonObject.addProperty("typeState", String.valueOf(type));
        jsonObject.addProperty("userId", Account.getInstance().getUserId());
        jsonObject.addProperty("cusName", keyword);

        // Captures the generation at send time, so a refreshView that runs before the reply makes
        // the reply stale.
        final int generation = refreshGeneration;
        PostRequest request = (PostRequest) PelvaraRestClient.post("api/internal/lly/crm/mobile/obtain");
        request.tag(this);
        request.body(jsonObject.toString());
        request.execute(new WbgResponseCallback<WbgResponse<List<LLYCRMCustomerModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<LLYCRMCustomerModel>> response) {
                if (generation != refreshGeneration) {
                    return;
                }
                // A null payload shows the server message and is then handled like an empty page.
                if (null == response.data) {
                    showToast(response.message);
                }
                onCustomersLoaded(keyword, response.data);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The refresh indicator is stopped before the staleness check, so stale failures
                // still stop it.
                mSwipeRefreshView.setRefreshing(false);
                if (generation != refreshGeneration) {
                    return;
                }
                onCustomersLoaded(keyword, null);
            }
        });
    }


    private void loadCustomers(String keyword) {
        fetchCustomers(keyword);
    }

    @NonNull
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();

        if ((customerTypeMask & CUSTOMER_MY) == CUSTOMER_MY) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_MY, "我的过程客户"));
            currentType = CUSTOMER_MY;
        }

        if ((customerTypeMask & CUSTOMER_ME_RESPONSIBLE) == CUSTOMER_ME_RESPONSIBLE) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_ME_RESPONSIBLE, "我的签约客户"));
            if (currentType == CUSTOMER_NONE) {
                currentType = CUSTOMER_ME_RESPONSIBLE;
            }
        }

        if ((customerTypeMask & CUSTOMER_MY_JOINT) == CUSTOMER_MY_JOINT) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_MY_JOINT, "我管理的过程客户"));
            if (currentType == CUSTOMER_NONE) {
                currentType = CUSTOMER_MY_JOINT;
            }
        }

        if ((customerTypeMask & CUSTOMER_MY_SUB) == CUSTOMER_MY_SUB) {
            items.add(new CategorySelector.CategoryItem(CUSTOMER_MY_SUB, "我管理的签约客户"));
            if (currentType == CUSTOMER_NONE) {
                currentType = CUSTOMER_MY_SUB;
            }
        }
        return items;
    }

    /**
     * Passed to the adapter as its callback, so the count label follows selection changes made in
     * the list.
     */
    private void updateSelectCount() {
        mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
    }

    /**
     * Converts the selection to associate data and posts it on the default EventBus. It is called
     * right before finish.
     */
    private void postAssociateEvent() {
        LLYCRMAssociateType associateType = new LLYCRMAssociateType();
        associateType.setDataList(LLYCRMCustomerModel.convertAssociate(selectedCustomers));
        AssociateEvent event = new AssociateEvent(associateType);
        EventBus.getDefault().post(event);
    }

    /**
     * The generation is bumped first so any in-flight reply is discarded. The list is then cleared
     * and page 0 of the current keyword is fetched.
     */
    private void refreshView() {
        refreshGeneration++;
        pageIndex = 0;
        customers.clear();
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.showLoading();
        loadCustomers(keyword);
    }

    /**
     * Always opens in multi-select mode with all four categories. The preselected data passes
     * through App.putData, keyed by this class, and onCreate reads it back.
     */
    public static void runActivity(Context context, LLYCRMAssociateType associateType) {
        Intent intent = new Intent(context, SelectCRMActivity.class);
        intent.putExtra(SelectCRMActivity.SELECT_MODE, SelectCRMActivity.MULTIPLY_SELECT_CUSTOMER);
        intent.putExtra(SelectCRMActivity.CUSTOMER_TYPE, CUSTOMER_MY | CUSTOMER_ME_RESPONSIBLE | CUSTOMER_MY_JOINT | CUSTOMER_MY_SUB);
        intent.putExtra(POIDATA, associateType.poiData);
        App.putData(SelectCRMActivity.class, LLYCRMCustomerModel.convertAssociate2(associateType.data));
        context.startActivity(intent);

    }

    /**
     * Chooses the empty icon and text by whether a search keyword is active.
     */
    private void showEmptyView() {
        if (customers.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView imageView = mEmptyView.findViewById(R.id.empty_image);
            TextView title = mEmptyView.findViewById(R.id.tv_empty_title);
            if (TextUtils.isEmpty(keyword)) {
                imageView.setImageResource(R.drawable.crm_empty_customer);
                title.setText("暂无客户");
            } else {
                imageView.setImageResource(R.drawable.crm_empty_search);
                title.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after ButterKnife.bind and after the intent fields are read, and before
     * refreshView, because onCustomersLoaded uses the adapter.
     */
    public void initView() {
        initToolbar();
        List<CategorySelector.CategoryItem> items = buildCategoryItems();
        // With at most one category, no selector is shown and currentType takes the mask itself.
        // For example, mask 2 sends typeState 2, and mask 0 sends typeState 1.
        if (items.size() <= 1) {
            setTitle("选择客户");
            mLayoutSelection.setVisibility(View.GONE);
            currentType = customerTypeMask;
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mLayoutSelection.setVisibility(View.VISIBLE);
            mLayoutSelection.setOnClickListener(itemClickListener);
            mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");

            CategorySelector categorySelector = new CategorySelector(this, mTitle, items, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int type, String content) {
                    // Reselecting the current category does nothing. Otherwise the search is
                    // cleared and the list reloads for the new category.
                    if (currentType == type) return;
                    currentType = type;
                    keyword = "";
                    mTitle.setText(content);
                    refreshView();
                }
            });
            mTitle.setText(categorySelector.getSelectedTitle());
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectLLYCRMCustomerAdapter(customers, this, selectedCustomers, selectMode, ()->updateSelectCount());
        adapter.setShowDistance(hasLocation);
        // The adapter is wrapped in a header/footer adapter before being set on the list.
        HeaderAndFooterRecyclerViewAdapter headAndFootRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(headAndFootRecyclerViewAdapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        fab.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        ButterKnife.bind(this);
        // Registration lets onEvent receive OnCreateEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        selectMode = intent.getIntExtra(SELECT_MODE, SINGLE_SELECT_CUSTOMER);
        customerTypeMask = intent.getIntExtra(CUSTOMER_TYPE, 0);
        poiData = (PoiData) intent.getSerializableExtra(POIDATA);
        // A point at (0, 0) counts as no location. The flag controls whether the adapter shows
        // distances.
        hasLocation = poiData != null && (poiData.latitude != 0 || poiData.longitude != 0);
        List<LLYCRMCustomerModel> selectCustomers = (List<LLYCRMCustomerModel>) App.getData(SelectCRMActivity.class);
        if (selectCustomers != null && selectCustomers.size() > 0) {
            selectedCustomers.addAll(selectCustomers);
        }
        initView();
        // initView has to run before refreshView so the adapter exists when replies arrive.
        refreshView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索客户");
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Ignores repeats of the same text. Every real change reloads from page 0 right
                // away, while submit is left to the default handling.
                if (TextUtils.equals(keyword, String.valueOf(newText))) {
                    return false;
                }
                keyword = String.valueOf(newText);
                refreshView();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads only for events of type 1, and only while the first two categories are showing.
     */
    public void onEvent(OnCreateEvent<LLYCRMCustomerModel> event) {
        if (event.type != 1) {
            return;
        }
        if (currentType != CUSTOMER_MY && currentType != CUSTOMER_ME_RESPONSIBLE) {
            return;
        }
        refreshView();
    }

    @Override
    public void onLoad() {
        pageIndex++;
        loadCustomers(keyword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // OK posts the selection before closing; the superclass still handles every item.
        if (item.getItemId() == R.id.ok) {
            postAssociateEvent();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        refreshView();
    }


}
