/*
 * Lets the user pick one or more CRM customers, paging through them 20 at a time, either as a
 * plain list filtered by category or, when the launch supplies a location, as a nearby search.
 * Callers start it through one of the two runActivity methods, which put the mode, category bit
 * mask, optional location and preselected customers into the intent and the App data store.
 * onCreate reads these back, builds the category selector and starts the first load.
 * Pull-to-refresh, category changes, search text changes and customer-created events all go
 * through refreshView, which clears the list and bumps requestGeneration so replies to older
 * requests are dropped. Confirming posts the selection on the default EventBus as an
 * AssociateEvent, first loading contacts when needContacts is set, and then finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectCustomerAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * As refresh listener it restarts from the first page through refreshView; as load listener it
 * appends the next page through onLoad.
 */
public class SelectCustomerActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Selection modes handed to SelectCustomerAdapter; onCreate reads one from SELECT_MODE,
     * defaulting to single select.
     */
    public static final int SINGLE_SELECT_CUSTOMER = 1002;
    public static final int MULTIPLY_SELECT_CUSTOMER = 1001;

    /**
     * Page size for every list and nearby request; the offset sent is always customers.size(), so
     * the second page of a query starts at 20.
     */
    public static final int LIMIT = 20;
    /**
     * Category currently loaded, one of the CUSTOMER_* bits; it starts as CUSTOMER_NONE until
     * buildCategoryItems or initView sets it, and loadCustomerList sends any value other than the
     * first three bits to listSubCustomers.
     */
    private int currentType;

    /**
     * One bit per category so a launcher can combine several with |; for example CUSTOMER_MY |
     * CUSTOMER_MY_SUB is 0b1001 and offers two tabs.
     */
    public static final int CUSTOMER_NONE = 0b00000000;
    public static final int CUSTOMER_MY = 0b00000001;
    public static final int CUSTOMER_ME_RESPONSIBLE = 0b00000010;
    public static final int CUSTOMER_MY_JOINT = 0b00000100;
    public static final int CUSTOMER_MY_SUB = 0b00001000;

    /**
     * Intent extra keys; NEED_CONTACTS is read with a default of false, and within this class only
     * the runActivity that takes a CustomerAssociateType sets it.
     */
    public static final String SELECT_MODE = "customer_select_mode";
    public static final String CUSTOMER_TYPE = "customer_type";
    public static final String NEED_CONTACTS = "need_contacts";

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
    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    private PoiData poiData;
    private int selectMode = SINGLE_SELECT_CUSTOMER;

    /**
     * Loaded customers and also the adapter's data; its size is the paging offset, so it must be
     * cleared before a load that should start from zero.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Shared with the adapter and with the selected-customers screen; the launcher's preselection
     * is added here in onCreate, and postAssociateEvent reports its contents.
     */
    private List<CustomerModel> selectedCustomers = new ArrayList<>();//多选模式被勾选的客户
    private SelectCustomerAdapter customerAdapter;

    /**
     * Current search text; each callback captures the text it was sent with, and onCustomersLoaded
     * drops a page whose text no longer matches, so an old search never appends to a new one.
     */
    private String searchText = "";
    /**
     * Incremented by every refreshView; each callback remembers the value when its request was
     * sent and ignores its result if a refresh has happened since.
     */
    private int requestGeneration;

    private int customerTypeMask;

    /**
     * True only when poiData exists and at least one coordinate is nonzero; it switches loading to
     * the nearby search and turns on distance display in the adapter.
     */
    private boolean hasLocation;
    private boolean needContacts;

    public static final String POIDATA = "poidata";

    /**
     * The selection bar opens the chosen customers for editing and reports the edited list back;
     * the fab opens the customer page.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.layout_selection) {
                ShowSelectedCustomersActivity.runActivity(SelectCustomerActivity.this, selectedCustomers, true, list -> onSelectionReturned(list));
            } else if(v.getId() == R.id.fab) {

                CrmPageUtils.openCustomer(SelectCustomerActivity.this);

            }
        }

        // Refills selectedCustomers in place instead of replacing it, so the list object handed to
        // the adapter in initView stays the one that is updated; then it redraws rows and the
        // count text.
        private void onSelectionReturned(List<CustomerModel> response) {
            selectedCustomers.clear();
            if (!response.isEmpty()) {
                selectedCustomers.addAll(response);
            }
            customerAdapter.notifyDataSetChanged();
            mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
        }
    };

    /**
     * Used only after loading contacts for the selection: an error shows a toast and finishes
     * without posting the event, while a result posts the event and finishes.
     */
    private CustomerApiController.CustomerApiCallback selectionCallback = new CustomerApiController.CustomerApiCallback() {
        @Override
        public void onError(String errmsg) {
            Toast.makeText(SelectCustomerActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onResult(Object... args) {
            postAssociateEvent();
            finish();
        }
    };

    /**
     * Builds a callback for one list request, capturing requestGeneration and the search text as
     * they are now; a load-more request made with no refresh in between shares the current
     * generation, so its page is kept.
     */
    private CustomerApiController.CustomerApiCallback listCallback(final String searchText) {
        final int generation = requestGeneration;
        return new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errmsg) {
                App.showToast(errmsg);
                mSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onResult(Object... args) {
                if (generation != requestGeneration) {
                    return;
                }
                // List endpoints deliver the page as the first argument; the nearby callback below
                // reads the second.
                List<CustomerModel> list = (List<CustomerModel>) args[0];
                onCustomersLoaded(searchText, list);
            }
        };
    }

    private CustomerApiController.CustomerApiCallback nearbyCallback(final String searchText) {
        final int generation = requestGeneration;
        return new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errmsg) {
                App.showToast(errmsg);
                mSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onResult(Object... args) {
                if (generation != requestGeneration) {
                    return;
                }
                // Nearby replies carry the page in args[1], unlike the list replies.
                List<CustomerModel> list = (List<CustomerModel>) args[1];
                onCustomersLoaded(searchText, list);
            }
        };
    }

    /**
     * Appends a page and updates the footer state: a nonempty page sets state 1, an empty page
     * after earlier pages sets state 2, and an empty first page leaves the state unchanged and
     * shows the empty view.
     */
    private void onCustomersLoaded(String searchText, List<CustomerModel> list) {
        // results of an outdated search are dropped
        if (!TextUtils.equals(this.searchText, searchText)) {
            return;
        }
        if (!list.isEmpty()) {
            customers.addAll(list);
            customerAdapter.notifyDataSetChanged();
            mSwipeRefreshView.setState(1);
        }
        if (list.isEmpty() && !customers.isEmpty()) {
            mSwipeRefreshView.setState(2);
        }
        showEmptyView();
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * With contacts needed and at least one customer selected, it fetches their contacts first and
     * leaves posting and finishing to selectionCallback; with nothing selected it posts the event
     * straight away.
     */
    private void submitSelection() {
        if (needContacts && ArrayUtils.isNotEmpty(selectedCustomers)) {
            showLoading();

            CustomerApiController.loadCustomerContacts(this, selectedCustomers, selectionCallback);
            return;
        }
        postAssociateEvent();
        finish();
    }

    /**
     * The request family depends on hasLocation, which is fixed once in onCreate.
     */
    private void loadCustomers(String searchText) {
        if (hasLocation) {
            loadNearbyCustomers(searchText);
        } else {
            loadCustomerList(searchText);
        }
    }

    /**
     * Subordinate customers use their own nearby call; other categories map to a scope string,
     * with an empty scope when currentType matches none of MY, ME_RESPONSIBLE or JOINT.
     */
    private void loadNearbyCustomers(final String searchText) {
        if (currentType == CUSTOMER_MY_SUB) {
            CustomerApiController.searchNearbySubCustomers(this, poiData, 0d, searchText, customers.size(), LIMIT, nearbyCallback(searchText));
        } else {
            String scope;
            if (currentType == CUSTOMER_MY) {
                scope = "ALL";
            } else if (currentType == CUSTOMER_ME_RESPONSIBLE) {
                scope = "OWNED";
            } else if (currentType == CUSTOMER_MY_JOINT) {
                scope = "JOINT";
            } else {
                scope = "";
            }
            CustomerApiController.searchNearbyCustomers(this, poiData, 0d, searchText, scope, customers.size(), LIMIT, nearbyCallback(searchText));
        }
    }

    /**
     * Sorts by most recently updated first and sends the search text as the filter item; the
     * category picks the endpoint, and anything other than MY, ME_RESPONSIBLE or JOINT goes to the
     * subordinate list.
     */
    private void loadCustomerList(final String searchText) {
        CrmFilterCondition filterCondition = new CrmFilterCondition();
        filterCondition.orderField = "updatedAt";
        filterCondition.orderDirection = "DESC";
        filterCondition.item = searchText;

        if (currentType == CUSTOMER_MY) {
            CustomerApiController.listAllCustomers(this, filterCondition, customers.size(), LIMIT, listCallback(searchText));
        } else if (currentType == CUSTOMER_ME_RESPONSIBLE) {
            CustomerApiController.listOwnedCustomers(this, filterCondition, customers.size(), LIMIT, listCallback(searchText));
        } else if (currentType == CUSTOMER_MY_JOINT) {
            CustomerApiController.listJointCustomers(this, filterCondition, customers.size(), LIMIT, listCallback(searchText));
        } else {
            CustomerApiController.listSubCustomers(this, filterCondition, customers.size(), LIMIT, listCallback(searchText));
        }
    }

    @NonNull
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
        if ((customerTypeMask & CUSTOMER_MY) == CUSTOMER_MY) {
            categoryItems.add(new CategorySelector.CategoryItem(CUSTOMER_MY, "我的客户"));
            currentType = CUSTOMER_MY;
        }

        if ((customerTypeMask & CUSTOMER_ME_RESPONSIBLE) == CUSTOMER_ME_RESPONSIBLE) {
            categoryItems.add(new CategorySelector.CategoryItem(CUSTOMER_ME_RESPONSIBLE, "我负责的客户"));
            if (currentType == CUSTOMER_NONE) {
                currentType = CUSTOMER_ME_RESPONSIBLE;
            }
        }

        if ((customerTypeMask & CUSTOMER_MY_JOINT) == CUSTOMER_MY_JOINT) {
            categoryItems.add(new CategorySelector.CategoryItem(CUSTOMER_MY_JOINT, "我联合跟进的客户"));
            if (currentType == CUSTOMER_NONE) {
                currentType = CUSTOMER_MY_JOINT;
            }
        }

        if ((customerTypeMask & CUSTOMER_MY_SUB) == CUSTOMER_MY_SUB) {
            categoryItems.add(new CategorySelector.CategoryItem(CUSTOMER_MY_SUB, "我下属的客户"));
            if (currentType == CUSTOMER_NONE) {
                currentType = CUSTOMER_MY_SUB;
            }
        }
        return categoryItems;
    }

    /**
     * Passes selectedList through App.putData keyed by this class rather than through the intent,
     * and onCreate reads it back with App.getData; a null poiData makes hasLocation false, so the
     * plain list is used.
     */
    public static void runActivity(Context context, int selectMode, int customerTypeMask, List<CustomerModel> selectedList, @Nullable PoiData poiData) {
        Intent intent = new Intent(context, SelectCustomerActivity.class);
        intent.putExtra(SELECT_MODE, selectMode);
        intent.putExtra(CUSTOMER_TYPE, customerTypeMask);
        intent.putExtra(POIDATA, poiData);
        App.putData(SelectCustomerActivity.class, selectedList);
        context.startActivity(intent);
    }

    /**
     * Converts the current selection to associate data and posts it; every confirm path calls this
     * before finish.
     */
    private void postAssociateEvent() {
        AssociateType associateType = new CustomerAssociateType();
        associateType.setDataList(CustomerModel.convertAssociate(selectedCustomers));
        AssociateEvent associateEvent = new AssociateEvent(associateType);
        EventBus.getDefault().post(associateEvent);
    }

    /**
     * Resets to the first page: clearing the list makes the next offset zero, and bumping the
     * generation discards any reply still in flight.
     */
    private void refreshView() {
        customers.clear();
        requestGeneration++;
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.showLoading();
        loadCustomers(searchText);
    }

    /**
     * Chooses between a no-customers message and a no-search-results message by whether search
     * text is set.
     */
    private void showEmptyView() {
        if (customers.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
            TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
            if (TextUtils.isEmpty(searchText)) {
                emptyImage.setImageResource(R.drawable.crm_empty_customer);
                emptyTitle.setText("暂无客户");
            } else {
                emptyImage.setImageResource(R.drawable.crm_empty_search);
                emptyTitle.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        selectMode = intent.getIntExtra(SELECT_MODE, SINGLE_SELECT_CUSTOMER);
        customerTypeMask = intent.getIntExtra(CUSTOMER_TYPE, CUSTOMER_NONE);
        poiData = (PoiData) intent.getSerializableExtra(POIDATA);
        needContacts = intent.getBooleanExtra(NEED_CONTACTS, false);
        // A location at exactly 0,0 counts as no location, so the plain list is loaded.
        hasLocation = (poiData != null) && (poiData.latitude != 0 || poiData.longitude != 0);

        // Reads the preselection stored by runActivity; a null or empty list leaves nothing
        // selected.
        List<CustomerModel> list = (List<CustomerModel>) App.getData(SelectCustomerActivity.class);
        if (list != null && list.size() > 0) {
            selectedCustomers.addAll(list);
        }
        // initView must run before refreshView, because it sets currentType and creates the
        // adapter that onCustomersLoaded notifies.
        initView();
        refreshView();
    }

    public void initView() {
        initToolbar();
        final List<CategorySelector.CategoryItem> categoryItems = buildCategoryItems();
        // With zero or one tab there is no selector and currentType becomes the raw mask, so a
        // mask of CUSTOMER_MY_JOINT alone loads the joint list; the selection bar stays hidden.
        if (categoryItems.size() <= 1) {
            setTitle("选择客户");
            mLayoutSelection.setVisibility(View.GONE);
            currentType = customerTypeMask;
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mLayoutSelection.setVisibility(View.VISIBLE);
            mLayoutSelection.setOnClickListener(clickListener);
            mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
            CategorySelector selector = new CategorySelector(this, mTitle, categoryItems,
                    new CategorySelector.OnTypeChangedListener() {
                        @Override
                        public void onTypeChanged(int type, String className) {
                            // Reselecting the current tab does nothing; a new tab clears the
                            // search text and reloads from the first page.
                            if (currentType == type) {
                                return;
                            }
                            currentType = type;
                            searchText = "";
                            mTitle.setText(className);
                            refreshView();
                        }
                    });
            String className = selector.getSelectedName();
            mTitle.setText(className);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        customerAdapter = new SelectCustomerAdapter(customers, this, selectedCustomers, selectMode, new SelectCustomerAdapter.OnSelectCallback() {
            @Override
            public void onSelect() {
                mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
            }
        });
        customerAdapter.setShowDistance(hasLocation);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(customerAdapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);


        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // Puts the fab 60dp above the bottom when the selection bar is visible and 16dp otherwise.
        lp.setMargins(0, 0, Utils.dp2px(16f), Utils.dp2px(mLayoutSelection.getVisibility() == View.VISIBLE ? 60f : 16f));
        fab.setLayoutParams(lp);
        fab.setOnClickListener(clickListener);
        // 隐藏fab按钮
        if (SimplePrefences.getString("fabVisible").equals("fabVisible")) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setTitle("搜索客户");
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Skips the reload when the text is unchanged, and any change restarts from the
                // first page; returning false leaves the rest to SearchView.
                if (TextUtils.equals(searchText, String.valueOf(newText))) {
                    return false;
                }
                searchText = String.valueOf(newText);
                refreshView();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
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
     * EventBus subscriber, registered in onCreate and unregistered in onDestroy; a type 1 event
     * reloads only the MY and ME_RESPONSIBLE categories.
     */
    @SuppressWarnings("unused")
    public void onEvent(OnCreateEvent<CustomerModel> event) {
        if (event.type == 1) {
            if (currentType == CUSTOMER_MY || currentType == CUSTOMER_ME_RESPONSIBLE) {
                refreshView();
            }
        }
    }


    /**
     * Requests the next page at offset customers.size() without bumping the generation.
     */
    @Override
    public void onLoad() {
        loadCustomers(searchText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the ok item confirms: with needContacts the contacts step may run first, otherwise
        // the selection is posted and the activity finishes.
        if (item.getItemId() == R.id.ok) {
            if (needContacts) {
                submitSelection();
            } else {
                postAssociateEvent();
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        refreshView();
    }

    /**
     * Launch path used for association: it is always multi-select with all four categories
     * offered, and the existing associate data is converted back to customers to serve as the
     * preselection.
     */
    public static void runActivity(Context context, CustomerAssociateType associateType) {
        Intent intent = new Intent(context, SelectCustomerActivity.class);
        intent.putExtra(SELECT_MODE, MULTIPLY_SELECT_CUSTOMER);
        intent.putExtra(CUSTOMER_TYPE, CUSTOMER_MY | CUSTOMER_ME_RESPONSIBLE | CUSTOMER_MY_JOINT | CUSTOMER_MY_SUB);
        intent.putExtra(NEED_CONTACTS, associateType.isNeedContact());
        intent.putExtra(POIDATA, associateType.poiData);
        App.putData(SelectCustomerActivity.class, CustomerModel.convertAssociate2(associateType.data));
        context.startActivity(intent);
    }
}
