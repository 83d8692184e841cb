/*
 * Searches CRM customers by the typed keyword and shows them in a paged list with pull-to-refresh
 * and load-more. Each text change stores the keyword and calls refreshData, which clears the list,
 * bumps requestGeneration and calls getCustomerList. getCustomerList picks one of four list
 * endpoints by mode and asks for LIMIT rows starting at the current row count. A reply reaches
 * onSearchResult only if its captured generation still matches, and its rows are appended only if
 * its keyword still matches. The loadingMore flag decides whether the centred spinner is shown or
 * the swipe widget's own indicator is left to show progress.
 */
package com.pelvara.app.oa.crm.activity;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.dialog.MoveCustomerDialog;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM 客户搜索
 */
public class CustomerSearchActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Page size sent with every list request; the offset is the number of rows already shown, so
     * with 200 rows loaded the next page starts at offset 200.
     */
    public static final int LIMIT = 200;
    private ImageView loadingView;
    private View hintView;

    private CustomSwipeRefreshView swipeRefreshLayout;

    /**
     * Latest text from the search box, read when a request starts and again when its reply arrives
     * so that a reply for an older keyword adds no rows.
     */
    private volatile String searchKeyword;

    private CustomerListView customerListView;
    private View blankView;
    private Animation loadingAnimation;
    /**
     * True during a pull-to-refresh or load-more, when the centred spinner is skipped because the
     * swipe widget shows progress; every reply and an empty keyword reset it to false.
     */
    private boolean loadingMore = false;
    /**
     * Selects the list endpoint: 1 calls listAllCustomers, 2 listOwnedCustomers, 3
     * listJointCustomers, 4 listSubCustomers; any other value sends no request.
     */
    private int mode;
    /**
     * Incremented by refreshData; each request captures the value when sent, so a request sent at
     * 3 whose reply arrives after the counter moved to 4 is ignored.
     */
    private int requestGeneration = 0;


    /**
     * The mode extra is read back in onCreate, which uses 1 when it is absent.
     */
    public static Intent buildIntent(Context context, int mode) {
        Intent intent = new Intent(context, CustomerSearchActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    /**
     * Sends one page request for the current keyword; an empty keyword instead shows the hint,
     * stops any refresh indicator and never calls the server.
     */
    private void getCustomerList() {
        if (TextUtils.isEmpty(searchKeyword)) {
            blankView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;
            return;
        } else {
            hintView.setVisibility(View.GONE);
        }
        if (!loadingMore) {
            showLoadingView();
        }
        // Captured now so the callbacks can compare them with the live fields once the reply
        // arrives.
        final String keyword = searchKeyword;
        final int generation = requestGeneration;
        CrmFilterCondition condition =
                new CrmFilterCondition();

        // Results are sorted by name ascending and filtered by the keyword placed in item.
        condition.orderField = "name";

        condition.orderDirection = "ASC";

        condition.item = keyword;
        if (mode == 1) {

            // Offset is the current row count, so the first request after refreshData starts at 0
            // and each load-more continues where the list ends.
            CustomerApiController.listAllCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {

                @Override
                public void onError(String error) {
                    // The centred spinner is hidden only when it was shown, that is when not
                    // loading more; the message is toasted and both refresh states are cleared.
                    if (!loadingMore) {
                        hideLoading();
                    }
                    App.showToast(error);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingMore = false;
                }

                @Override
                public void onResult(Object... result) {
                    // A reply from before the latest refreshData is discarded entirely, leaving
                    // the spinner and list to the newer request.
                    if (generation != requestGeneration) {
                        return;
                    }
                    List<CustomerModel> customerModels = (List<CustomerModel>) result[0];
                    onSearchResult(keyword, customerModels);
                }
            });
        } else if (mode == 2) {

            // Same flow as mode 1 against the owned-customer endpoint.
            CustomerApiController.listOwnedCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {

                @Override
                public void onError(String error) {
                    if (!loadingMore) {
                        hideLoading();
                    }
                    App.showToast(error);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingMore = false;
                }

                @Override
                public void onResult(Object... result) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    List<CustomerModel> customerModels = (List<CustomerModel>) result[0];
                    onSearchResult(keyword, customerModels);
                }
            });
        } else if (mode == 3) {
            // Same flow as mode 1 against the joint-customer endpoint.
            CustomerApiController.listJointCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {

                @Override
                public void onError(String error) {
                    if (!loadingMore) {
                        hideLoading();
                    }
                    App.showToast(error);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingMore = false;
                }

                @Override
                public void onResult(Object... result) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    List<CustomerModel> customerModels = (List<CustomerModel>) result[0];
                    onSearchResult(keyword, customerModels);
                }
            });
        } else if (mode == 4) {
            // Same flow as mode 1 against the sub-customer endpoint.
            CustomerApiController.listSubCustomers(this, condition, customerListView.getCustomers().size(), LIMIT, new CustomerApiController.CustomerApiCallback() {

                @Override
                public void onError(String error) {
                    if (!loadingMore) {
                        hideLoading();
                    }
                    App.showToast(error);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingMore = false;
                }

                @Override
                public void onResult(Object... result) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    List<CustomerModel> customerModels = (List<CustomerModel>) result[0];
                    onSearchResult(keyword, customerModels);
                }
            });
        }
    }

    /**
     * Stops both spinners and resets loadingMore for any reply that passed the generation check,
     * but appends rows only when the keyword is unchanged since the request. An empty page sets
     * swipe state 2 and a non-empty one state 1, the state refreshData resets to.
     */
    private synchronized void onSearchResult(final String keyword, List<CustomerModel> models) {
        if (!loadingMore) {
            hideLoading();
        }

        swipeRefreshLayout.setRefreshing(false);

        loadingMore = false;

        if (TextUtils.equals(this.searchKeyword, keyword)) {

            customerListView.addCustomers(models);

            if (models.isEmpty()) {
                swipeRefreshLayout.setState(2);
            } else {
                swipeRefreshLayout.setState(1);
            }
        }

        // The keyword is re-checked because it may have been cleared while the request was in
        // flight; then the hint replaces the list, otherwise the blank view shows only when no
        // rows exist.
        if (TextUtils.isEmpty(this.searchKeyword)) {
            blankView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            blankView.setVisibility(customerListView.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void initView() {
        loadingView = findViewById(R.id.img_search_loading);
        hintView = findViewById(R.id.view_hint);

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_crm_progressbar);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        RecyclerView listView = findViewById(R.id.pull_refresh_list);

        listView.setLayoutManager(new LinearLayoutManager(this));


        customerListView = new CustomerListView(this, listView, "name");

        customerListView.setOnItemClickListener(new RecyclerViewOnItemClickListener() {

            @Override
            public void onItemClick(View view, final int pos) {
                PelvaraAgent.trackEvent("M10242");
                // Skips a position that no longer exists, for example after a new search cleared
                // the list.
                if (!CollectionUtils.isValidIndex(customerListView.getCustomers(), pos)) {
                    return;
                }
                CustomerDetailActivity.navToCustomerDetail(CustomerSearchActivity.this, customerListView.getCustomers().get(pos).getId());
            }
        });

        customerListView.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int pos) {
                if (CollectionUtils.isValidIndex(customerListView.getCustomers(), pos)) {
                    CustomerModel customerModel = customerListView.getCustomers().get(pos);
                    // Only a customer whose operations include CUSTOMER_PUT_OPENSEA can be moved;
                    // otherwise a toast refuses, except in mode 4 where nothing is shown.
                    if (customerModel.getOperations().contains("CUSTOMER_PUT_OPENSEA")) {
                        //可以操作
                        putIntoOpenSea(customerModel);
                    } else {
                        if (mode != 4) {
                            Toast.makeText(CustomerSearchActivity.this, "您不是客户负责人,您无权限将此客户放入公海", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The long press is consumed even when the position is invalid.
                return true;
            }
        });

        blankView = findViewById(R.id.layout_customers_blank);

        EditText etSearch = (ClearEditText) findViewById(R.id.et_search);
        etSearch.setVisibility(View.VISIBLE);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change restarts the search from an empty list; the generation counter
                // drops replies to earlier keystrokes.
                searchKeyword = s.toString();
                refreshData();
            }
        });
    }

    /**
     * Clearing first makes the next request's offset 0, and incrementing the generation
     * invalidates any reply still pending; swipe state is reset to 1 before the request.
     */
    private void refreshData() {
        customerListView.clear();
        requestGeneration++;
        swipeRefreshLayout.setState(1);
        getCustomerList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        mode = getIntent().getIntExtra("mode", 1);
        initToolbar();
        initView();
        // Must run after initView, which assigns swipeRefreshLayout.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        //解除注册eventbus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 刷新我的客户数据
     *
     * @param event
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        // A change to the user's customers reloads the current search from the first page.
        refreshData();
    }

    /**
     * 放入公海
     *
     * @param customer
     */
    private void putIntoOpenSea(final CustomerModel customer) {
        // The centred spinner covers fetching the open-sea targets; both outcomes hide it.
        showLoadingView();
        OpenSeaApiController.listOpenSeaResources(this, new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                hideLoading();
                PelvaraAgent.trackEvent("M10239");
                ArrayList openSeaModels = (ArrayList) result[0];
                // With no open sea available only a toast is shown; otherwise the dialog receives
                // the customer and the open-sea list.
                if (openSeaModels.isEmpty()) {
                    Toast.makeText(CustomerSearchActivity.this, "您暂时没有可用的公海，所以您无法将自己的客户放到公海，请找公司的CRM管理员确认", Toast.LENGTH_SHORT).show();
                } else {
                    MoveCustomerDialog moveCustomerDialog = new MoveCustomerDialog(CustomerSearchActivity.this, customer, openSeaModels);
                    moveCustomerDialog.show();
                    moveCustomerDialog.setCallback(new MoveCustomerDialog.MoveCustomerCallback() {
                        @Override
                        public void onSuccess() {
                            // The reload is posted through App.runOnUiThread so the list and views
                            // are touched on the UI thread.
                            App.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshData();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
                Toast.makeText(CustomerSearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh: setting loadingMore keeps the centred spinner hidden while the swipe
        // indicator shows, then the search restarts from the first page.
        loadingMore = true;
        hideLoading();
        refreshData();
    }

    @Override
    public void onLoad() {
        // Load-more: requests the next page at an offset equal to the current row count without
        // clearing the list.
        loadingMore = true;
        hideLoading();
        getCustomerList();
    }

    private void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        // Hides the blank view so the spinner never shows over the empty-results message.
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }
}
