/*
 * Loads a ranking of owned-customer counts page by page into a RecyclerView, with pull-to-refresh
 * and load-more. The set of user ids is fixed in onCreate. Every page request passes that scope,
 * the number of rows already loaded as the offset, and a page size of 20. A request token shared
 * by both paths lets only the latest request's answer change the list.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerCountStatisticAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Customers owned per person, most first, in pages of 20: of the people selected on the CRM
 * dashboard when opened from it, else of the user (also the deep link
 * wbg://crm/statistics/customercount).
 */
public class CustomerCountStatisticActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    private static final int PAGE_SIZE = 20;
    private static final int ORDER_MOST_FIRST = 2;

    private CustomSwipeRefreshView swipeRefreshView;
    private View emptyView;
    private final List<StatisticRankItem> items = new ArrayList<>();
    /**
     * User ids whose counts are ranked, filled once in onCreate.
     */
    private final List<Long> scope = new ArrayList<>();
    private CustomerCountStatisticAdapter adapter;
    /**
     * Raised for each request; a callback whose token is no longer current is dropped.
     */
    private int requestToken;

    public static Intent buildIntent(Context context) {
        return buildIntent(context, false);
    }

    public static Intent buildIntent(Context context, boolean fromDashboard) {
        Intent intent = new Intent(context, CustomerCountStatisticActivity.class);
        intent.putExtra("from_dashboard", fromDashboard);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_count_statistic);
        initToolbar();
        setTitle("客户数量");
        String userId = Account.getInstance().getUserId();
        // From the dashboard, the ids saved there are used, joined with 、; when none are saved,
        // the user's own id is used.
        String ids = getIntent().getBooleanExtra("from_dashboard", false)
                ? getSharedPreferences("crm_platform_" + userId, MODE_PRIVATE).getString("selected_contacts", userId) : userId;
        // An empty id string leaves the scope empty instead of parsing an empty part.
        if (!TextUtils.isEmpty(ids)) {
            scope.addAll(Contact.toLongIds(Arrays.asList(ids.split("、"))));
        }
        swipeRefreshView = findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_view);
        RecyclerView recyclerView = findViewById(R.id.pull_refresh_list);
        adapter = new CustomerCountStatisticAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        // The first load goes through onRefresh, so it starts from an empty list at offset 0.
        onRefresh();
    }

    private void loadPage() {
        // Take a refresh while page two is in flight: the refresh takes token 3, so page two's
        // answer, with token 2, is ignored and does not append to the cleared list.
        final int token = ++requestToken;
        // items.size() is the offset, so each load continues after the rows already shown.
        CustomerApiController.listOwnedCustomerRating(this, scope, items.size(), PAGE_SIZE, ORDER_MOST_FIRST, new CrmApiCallback() {
            @Override
            public void onError(String errorMessage) {
                if (token != requestToken) {
                    return;
                }
                swipeRefreshView.setRefreshing(false);
                Toast.makeText(CustomerCountStatisticActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {
                if (token != requestToken) {
                    return;
                }
                List<StatisticRankItem> page = (List<StatisticRankItem>) objects[0];
                items.addAll(page);
                int maxCount = 0;
                // The maximum is taken over all loaded rows, not just this page, so it only grows
                // as pages are appended.
                for (StatisticRankItem item : items) {
                    maxCount = Math.max(maxCount, item.count);
                }
                adapter.setMaxCount(maxCount);
                adapter.notifyDataSetChanged();
                // A short page on a non-empty list, for example 7 rows when 20 were asked for,
                // sets state 2; a full page or an empty list sets state 1.
                swipeRefreshView.setState(page.size() < PAGE_SIZE && !items.isEmpty() ? 2 : 1);
                swipeRefreshView.setRefreshing(false);
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing first makes the next request's offset 0, and the state goes back to 1.
        items.clear();
        swipeRefreshView.setState(1);
        loadPage();
    }

    @Override
    public void onLoad() {
        // Shares the token with onRefresh, so a later refresh discards this page's answer.
        loadPage();
    }
}
