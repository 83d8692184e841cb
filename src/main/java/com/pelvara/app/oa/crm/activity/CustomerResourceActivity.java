/*
 * Shows a paged, sortable list of customers from an open customer pool, filtered by resource
 * category, and lets the user claim a customer. onCreate builds the views and adapter, then
 * checkOpenSeaStarSort queries a package count to decide whether star sorting is offered. That
 * step always continues into loadCategories, which fills the category selector; the selector sends
 * the first customer request only when categories exist. All requests go through the single
 * mutable customerRequest, which carries category id, sort type, direction and offset. Pages are
 * appended to customers and copied into CustomerRepository, and EventBus events from elsewhere
 * either reload from offset 0, fetch the next page or rebuild the list from the repository.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.crm.DropDownPopWindow;
import com.pelvara.app.oa.crm.adapter.CustomerResourceListAdapter;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.event.OnRefreshOpenSeaCustomerListEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 客户资源
 */
public class CustomerResourceActivity extends RootActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Order-type codes stored in sortType and sent through customerRequest.setOrderType; sortBy,
     * onClick and updateSortButtons all compare against these values.
     */
    public static final int CREATE_TIME_SORT = 1;
    public static final int UPDATE_TIME_SORT = 2;
    public static final int CUSTOMER_NAME_SORT = 3;
    public static final int STAR_SORT = 5;

    /**
     * Direction codes stored in sortDirection and sent through customerRequest.setOrderDirection.
     */
    public static final int SORT_ASC = 1;
    public static final int SORT_DES = 2;

    private CustomSwipeRefreshView refreshView;
    private RecyclerView recyclerView;
    private View emptyView;

    private DropDownPopWindow dropDownPopWindow;
    private IconCompoundText nameSortButton;
    private IconCompoundText createTimeSortButton;
    private IconCompoundText updateTimeSortButton;
    private IconCompoundText openseaStarSortButton;
    private TextView titleView;

    private CustomerResourceListAdapter adapter;
    /**
     * True while a pull-refresh or load-more request is in flight, so loadCustomers skips the
     * full-screen loading dialog because the swipe indicator already shows progress; both request
     * callbacks reset it to false.
     */
    private boolean isPullRefreshing = false;

    private List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
    /**
     * Accumulated pages of customers, passed to the adapter at construction; it is cleared by
     * reloadFromStart and showEmptyState, appended in loadCustomers, and its size is used as the
     * offset of the next page.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Replaced on every successful page load; item clicks open details only while it contains
     * "CUSTOMER_ACCESS".
     */
    private List<String> permissions = new ArrayList<>();

    /**
     * Raw Y positions of the last down and move events, compared in dispatchTouchEvent to detect a
     * vertical drag.
     */
    private float touchDownY;
    private float touchMoveY;

    /**
     * Default sort is update time descending, matching the sort arguments given to customerRequest
     * below.
     */
    private int sortType = UPDATE_TIME_SORT;
    private int sortDirection = SORT_DES;
    /**
     * The -1L id matches the id of the all-categories item that fillCategories always puts first,
     * and the sort arguments mirror sortType and sortDirection.
     */
    private GetCustomerResourceType customerRequest = new GetCustomerResourceType(-1L, UPDATE_TIME_SORT, SORT_DES, 0, 20, "");
    /**
     * Cleared while a claim request is pending, so a tap on a row during a claim does not open
     * details; it is set back to true only when a customer load finishes.
     */
    private boolean detailEnabled = true;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CustomerResourceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the listeners are attached, because it is what finds the sort
        // buttons inside the popup layout.
        setContentView(R.layout.activity_customer_resource);
        initToolbar();
        initView();
        // Registration is paired with the unregister call in onDestroy so the onEvent methods
        // below stop receiving events after the activity is gone.
        EventBus.getDefault().register(this);

        updateTimeSortButton.setOnClickListener(this);
        nameSortButton.setOnClickListener(this);
        createTimeSortButton.setOnClickListener(this);
        openseaStarSortButton.setOnClickListener(this);

        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);

        // The adapter must exist before checkOpenSeaStarSort runs, since that method's callbacks
        // call adapter.setStarMode.
        adapter = new CustomerResourceListAdapter(this, customers, sortType);
        adapter.setCallback(new CustomerResourceListAdapter.Callback() {
            @Override
            public void onCustomerSelected(CustomerModel customer) {
                claimCustomer(customer);
            }
        });
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Details open only when the last page response granted the access permission and
                // no claim is in progress.
                if (permissions.contains("CUSTOMER_ACCESS") && detailEnabled) {
                    Intent intent = CustomerDetailListActivity.buildIntent(CustomerResourceActivity.this, position, 1);
                    startActivity(intent);
                }
            }
        });
        // Wrapping lets the list show header and footer views around the customer rows.
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAdapter);
        // Starts the startup chain: package count, then categories, then the first customer page.
        checkOpenSeaStarSort();

        /**
         * 添加水印
         */
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(CustomerResourceActivity.this, toolbar.getHeight(),0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_acquire_customer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_search) {
            // The search screen is scoped to the currently selected category id.
            startActivity(OpenseaCustomerSearchActivity.buildIntent(this, customerRequest.getId()));
        } else if (item.getItemId() == R.id.iv_order) {
            showOrderPopup(toolbar);
        }

        return super.onOptionsItemSelected(item);
    }

    // 让软键盘弹下去
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records where a gesture started and where it last moved; once the vertical distance
        // exceeds 8 pixels, for example a down at Y 100 and a move at Y 110, the soft keyboard is
        // hidden.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = ev.getRawY();
                break;
            default:
                break;
        }
        if (Math.abs(touchDownY - touchMoveY) > 8) {
            Utils.hideSoftInput(this, toolbar);
        }
        // The event is always passed on, so hiding the keyboard never swallows touches meant for
        // child views.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Set before reloading so the pull gesture shows only the swipe indicator, not the loading
        // dialog.
        isPullRefreshing = true;
        reloadFromStart();
    }

    @Override
    public void onLoad() {
        isPullRefreshing = true;
        // The offset equals the number of rows already loaded; with 40 customers shown, the next
        // request asks from offset 40.
        customerRequest.setOffset(customers.size());
        loadCustomers(customerRequest);
    }

    /**
     * Fetches the next page without setting isPullRefreshing, so the loading dialog is shown for
     * this load.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        customerRequest.setOffset(customers.size());
        loadCustomers(customerRequest);
    }

    /**
     * Rebuilds the list from the repository's copy and notifies the adapter, switching between the
     * empty state and the list depending on whether any customer remains.
     */
    public void onEvent(OnRefreshOpenSeaCustomerListEvent event) {
        customers.clear();
        customers.addAll(CustomerRepository.getInstance().getCustomers());
        adapter.notifyDataSetChanged();
        if (customers.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyView();
        }
    }

    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        // Only events created with shouldRefresh true restart the list; claimCustomer posts such
        // an event after a successful claim.
        if (event.shouldRefresh) {
            reloadFromStart();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_button_left) {
            finish();
        } else if (v.getId() == R.id.updateTime_sort_btn) {
            dropDownPopWindow.dismiss();
            if (sortType == UPDATE_TIME_SORT) {
                toggleSortDirection(updateTimeSortButton);
            } else {
                sortBy(UPDATE_TIME_SORT);
            }
        } else if (v.getId() == R.id.name_sort_btn) {
            dropDownPopWindow.dismiss();
            if (sortType == CUSTOMER_NAME_SORT) {
                toggleSortDirection(nameSortButton);
            } else {
                sortBy(CUSTOMER_NAME_SORT);
            }
        } else if (v.getId() == R.id.createTime_sort_btn) {
            dropDownPopWindow.dismiss();
            if (sortType == CREATE_TIME_SORT) {
                toggleSortDirection(createTimeSortButton);
            } else {
                sortBy(CREATE_TIME_SORT);
            }
        } else if (v.getId() == R.id.opensea_star_sort_btn) {
            dropDownPopWindow.dismiss();
            if (sortType == STAR_SORT) {
                toggleSortDirection(openseaStarSortButton);
            } else {
                sortBy(STAR_SORT);
            }
        }
    }

    private void initView() {
        dropDownPopWindow = new DropDownPopWindow(this);
        // The sort buttons live in the popup's content view, so they are looked up through that
        // view rather than the activity layout.
        View view = this.getLayoutInflater().inflate(R.layout.pop_window_resource_order, null);
        dropDownPopWindow.setContentView(view);
        updateTimeSortButton = view.findViewById(R.id.updateTime_sort_btn);
        nameSortButton = view.findViewById(R.id.name_sort_btn);
        createTimeSortButton = view.findViewById(R.id.createTime_sort_btn);
        openseaStarSortButton = view.findViewById(R.id.opensea_star_sort_btn);

        titleView = findViewById(R.id.tv_text_with_icon);
        titleView.setText("公海");
        titleView.setVisibility(View.VISIBLE);

        // Seeds the selector with only the all-categories item; since the list is empty, no
        // customer request is sent yet.
        fillCategories(new ArrayList<CustomerResourceModel>());
        refreshView = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.empty_view);
        setEmptyView();
    }

    private void checkOpenSeaStarSort() {
        // When the package count is exactly 1, star sorting is shown and becomes the starting
        // sort, descending; any other count or an error hides it. Every path continues to
        // loadCategories, so the list still loads.
        TourcApiController.getPackageCount(this, new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                // The cast unboxes the first result, so the callback must deliver an Integer
                // there.
                int packageCount = (int) data[0];
                if (packageCount == 1) {
                    openseaStarSortButton.setVisibility(View.VISIBLE);
                    adapter.setStarMode(true);

                    sortType = STAR_SORT;
                    sortDirection = SORT_DES;
                    customerRequest.setOrderType(sortType);
                    customerRequest.setOrderDirection(sortDirection);
                    updateSortButtons(sortType);
                } else {
                    openseaStarSortButton.setVisibility(View.GONE);
                    adapter.setStarMode(false);
                }
                loadCategories();
            }

            @Override
            public void onError(String error) {
                openseaStarSortButton.setVisibility(View.GONE);
                adapter.setStarMode(false);
                loadCategories();
            }
        });
    }

    /**
     * Shows the loading dialog until the resource list arrives; on error the selector keeps
     * whatever items it already had.
     */
    private void loadCategories() {
        showLoading();
        OpenSeaApiController.listOpenSeaResources(this, new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                ArrayList<CustomerResourceModel> resources = (ArrayList<CustomerResourceModel>) data[0];
                // An empty resource list shows the empty state, and fillCategories then builds
                // only the all-categories item without requesting customers.
                if (resources.isEmpty()) {
                    showEmptyState();
                }
                fillCategories(resources);
                dismissLoading();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CustomerResourceActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Flips the direction, shows the matching arrow on the tapped button and reloads from the
     * first page, since existing rows were fetched in the old order.
     */
    private void toggleSortDirection(IconCompoundText sortBtn) {
        if (sortDirection == SORT_ASC) {
            sortDirection = SORT_DES;
            sortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
        } else {
            sortDirection = SORT_ASC;
            sortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_asc), null);
        }
        customerRequest.setOrderDirection(sortDirection);
        reloadFromStart();
    }

    /**
     * Name sorting starts ascending and the others start descending; these defaults must match the
     * arrows updateSortButtons draws, where only the name button gets the ascending arrow.
     */
    private void sortBy(int type) {
        sortType = type;
        // The adapter is told the sort mode so its row display can follow the active sort.
        adapter.setMode(sortType);

        if (sortType == CUSTOMER_NAME_SORT) {
            sortDirection = SORT_ASC; // order by name asc
        } else {
            sortDirection = SORT_DES;
        }
        updateSortButtons(sortType);
        customerRequest.setOrderType(sortType);
        customerRequest.setOrderDirection(sortDirection);
        reloadFromStart();
    }

    /**
     * Highlights the active sort button in orange with its default arrow and resets the other
     * three to black with no arrow; a type matching none of the four codes leaves all buttons
     * unchanged.
     */
    private void updateSortButtons(int type) {
        if (type == UPDATE_TIME_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (type == CUSTOMER_NAME_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_asc), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (type == CREATE_TIME_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (type == STAR_SORT) {
            updateTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            nameSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            createTimeSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortButton.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            openseaStarSortButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            openseaStarSortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
    }

    /**
     * Clears loaded rows and resets the offset to 0 so the response replaces the list instead of
     * being appended after the old rows.
     */
    private void reloadFromStart() {
        customers.clear();
        refreshView.setState(1);
        customerRequest.setOffset(0);
        loadCustomers(customerRequest);
    }

    /**
     * Builds a new selector over categoryItems on each call; choosing an item updates the title
     * and reloads with that category id.
     */
    private void showCategorySelector(boolean loadFirst) {
        CategorySelector categorySelector = new CategorySelector(this, titleView, categoryItems, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int itemId, String name) {
                titleView.setText(name);
                selectCategoryId(itemId);
            }
        });
        titleView.setText(categorySelector.getCurrentText());

        if (loadFirst) {
            // Loads with the current request as it stands; reloadFromStart is not used here, so
            // the offset and rows are not reset first.
            loadCustomers(customerRequest);
        }
    }

    private void selectCategoryId(long categoryId) {
        // Changing category restarts paging, because offsets from the old category do not apply to
        // the new one.
        customerRequest.setId(categoryId);
        reloadFromStart();
    }

    private void fillCategories(ArrayList<CustomerResourceModel> resourceModels) {
        // The list always starts with the all-categories item whose id is -1, followed by one item
        // per resource.
        categoryItems.clear();
        CategorySelector.CategoryItem allItem = new CategorySelector.CategoryItem(-1, "所有公海");
        categoryItems.add(allItem);

        for (CustomerResourceModel resourceModel : resourceModels) {
            // Names shorter than 7 characters are kept as they are; longer ones keep their first 7
            // characters plus "...". A 9-character name becomes 7 characters plus "...", and a
            // name of exactly 7 characters keeps all of them and still gets "..." added.
            CategorySelector.CategoryItem item = new CategorySelector.CategoryItem((int) resourceModel.getId(), resourceModel.getName().length() < 7 ? resourceModel.getName() : resourceModel.getName().substring(0, 7) + "...");
            categoryItems.add(item);
        }
        showCategorySelector(!resourceModels.isEmpty());
    }

    private void loadCustomers(GetCustomerResourceType request) {
        // The loading dialog is shown only for loads that did not come from a swipe gesture.
        if (!isPullRefreshing) {
            showLoading();
        }

        OpenSeaApiController.listOpenSeaCustomers(this, request, new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                List<String> permissionList = (List<String>) data[0];
                List<CustomerModel> customerModels = (List<CustomerModel>) data[1];

                // Permissions are replaced with each response, so the detail check in the item
                // click follows the latest page.
                permissions.clear();
                permissions.addAll(permissionList);

                // An empty page with nothing loaded shows the empty state; an empty page after
                // earlier pages keeps the existing rows and only changes the refresh view's state.
                if (customerModels.isEmpty()) {
                    if (customers.isEmpty()) {
                        showEmptyState();
                    } else {
                        refreshView.setState(2);
                    }
                } else {
                    // New rows reset the repository flags before they are appended, and the full
                    // accumulated list is then stored in the repository.
                    CustomerRepository.getInstance().resetFlags();
                    customers.addAll(customerModels);
                    hideEmptyView();
                    refreshView.setState(1);
                }
                CustomerRepository.getInstance().setCustomers(customers);

                // Both the result and error paths stop the refresh indicator, close the dialog,
                // clear the pull flag and re-enable details, so the screen never stays stuck in a
                // loading state.
                refreshView.setRefreshing(false);
                dismissLoading();
                isPullRefreshing = false;
                detailEnabled = true;
            }

            @Override
            public void onError(String error) {
                refreshView.setRefreshing(false);
                dismissLoading();
                isPullRefreshing = false;
                detailEnabled = true;
                Toast.makeText(CustomerResourceActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Places the popup near the right edge: the x offset is screen width minus 200dp, so a
     * 1080-pixel screen at density 3 gives 1080 - 600 = 480, and the -15dp y offset pulls it up
     * over the anchor.
     */
    private void showOrderPopup(View viewById) {
        int screenWidth = (int) Utils.getScreenWidth(this);
        dropDownPopWindow.showAsDropDown(viewById, screenWidth - Utils.dp2px(200.0F), -Utils.dp2px(15.0F));
    }

    /**
     * Clears the rows and notifies the adapter so no stale customers remain behind the empty view.
     */
    private void showEmptyState() {
        setEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        customers.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the shared empty view with this screen's image, title and hint.
     */
    private void setEmptyView() {
        ImageView imageView = emptyView.findViewById(R.id.empty_image);
        TextView title = emptyView.findViewById(R.id.tv_empty_title);
        TextView hint = emptyView.findViewById(R.id.tv_empty_hint);
        imageView.setImageResource(R.drawable.crm_empty_opensea);
        title.setText("暂无客户");
        hint.setText("这里还没有内容哦~");
    }

    /**
     * Disables detail opening while the claim is pending and shows the loading dialog. On success
     * it shows a toast naming the customer, then posts two events on the UI thread: one for
     * screens showing the user's own customers, and one with shouldRefresh true, which this
     * activity handles by reloading from the first page.
     */
    private void claimCustomer(final CustomerModel customer) {
        showLoading();
        // detailEnabled is restored only when a later customer load completes, not in this
        // method's callbacks.
        detailEnabled = false;
        OpenSeaApiController.acquireCustomer(CustomerResourceActivity.this, customer.getId(), customer.getOpenseaId(), new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                dismissLoading();
                Toast.makeText(CustomerResourceActivity.this, "你已成为[" + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();

                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                        EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                    }
                });
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                App.showToast(error);
            }
        });
    }
}
