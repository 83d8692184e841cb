/*
 * Searches for existing customers that match a typed keyword and lets the user take over a listed
 * customer. Each edit of the search field stores the keyword, clears `customers` and requests a
 * page of `LIMIT` results starting at offset `customers.size()`. Pull-to-refresh restarts from
 * offset 0, and load-more appends the next page. A response is applied only if the keyword is
 * unchanged since the request was sent. Taking over a customer runs through the adapter's acquire
 * callback, calls the API and then refreshes the list.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerCheckListAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomerCheckingActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Page size for each search request. The offset is the current list size, so after two full
     * pages the next request starts at 40.
     */
    public final static int LIMIT = 20;
    private FrameLayout coverLayout;
    private LinearLayout checkLeadLayout;
    private LinearLayout blankLayout;
    private CustomSwipeRefreshView swipeLayout;

    private CustomerCheckListAdapter adapter;

    /**
     * Accumulated search results. Cleared before a new search or refresh so that the next request
     * starts at offset 0, and appended to page by page.
     */
    private List<CustomerCheckingModel> customers = new ArrayList<>();

    /**
     * The latest search text. An empty value means no search, so the cover and lead views are
     * shown instead. Response callbacks compare against it to drop stale results.
     */
    private volatile String keyword = "";

    /**
     * Raw screen Y of the current gesture's down event and its latest move, used only to decide
     * when to hide the soft keyboard.
     */
    private float downY;
    private float moveY;

    public static Intent buildIntent(Activity context) {
        return new Intent(context, CustomerCheckingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_checking);
        initToolbar();
        initView();
        // Set after `initView()`, because `swipeLayout` is only assigned there.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    private void initView() {
        setTitle("客户查重");
        coverLayout = findViewById(R.id.cover_layout);
        checkLeadLayout = findViewById(R.id.layout_check_customer_lead);
        blankLayout = findViewById(R.id.layout_customers_blank);
        swipeLayout = findViewById(R.id.swipe_layout);
        RecyclerView customerList = findViewById(R.id.pull_refresh_list);
        customerList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomerCheckListAdapter(customers, this);
        adapter.setAcquireCustomerCallback(new CustomerCheckListAdapter.AcquireCustomerCallback() {
            @Override
            public void onAcquire(long id, long ownerId) {
                acquireCustomer(id, ownerId);
            }
        });
        customerList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        ClearEditText searchEdit = findViewById(R.id.et_search_customer);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before branching so that `setEmptyView` and the request below both see
                // the new text.
                keyword = s.toString();
                // An empty field sends no request and does not clear `customers`; `setEmptyView`
                // then shows the cover and lead views and hides the blank view.
                if (TextUtils.isEmpty(s)) {
                    setEmptyView();
                } else {
                    // Clearing makes the request offset `customers.size()` equal 0, so each new
                    // keyword starts from its first page.
                    customers.clear();
                    swipeLayout.setState(1);
                    getCustomerList();
                }
            }
        });
    }

    /**
     * Shows the loading dialog until the API answers. On success it shows a toast and calls
     * `onRefresh`, which reloads the first page for the current keyword. On error only the message
     * is shown.
     */
    private void acquireCustomer(long id, long ownerId) {
        showLoading();
        OpenSeaApiController.acquireCustomer(this, id, ownerId, new CrmApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CustomerCheckingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();
                Toast.makeText(CustomerCheckingActivity.this, "你已成为该客户的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                onRefresh();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                // Resetting `moveY` on each down prevents the distance left over from a previous
                // gesture from hiding the keyboard on a simple tap.
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getRawY();
                break;
        }
        // Hide the keyboard once the finger has moved far enough
        if (Math.abs(downY - moveY) > 8) {
            // Raw Y is in pixels. For example, a down at 300 and a move to 309 gives 9 > 8, so the
            // keyboard is hidden. Because `moveY` keeps its last value, later events in the same
            // gesture hide it again.
            Utils.hideSoftInput(this);
        }
        // The event is always passed on, so touches still reach the list and the search field.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRefresh() {
        customers.clear();
        swipeLayout.setState(1);
        // With no keyword, the list is cleared but no request is sent.
        if (!TextUtils.isEmpty(keyword)) {
            getCustomerList();
        }
    }

    @Override
    public void onLoad() {
        // Appends the next page; the offset is the number of results already held.
        getCustomerList();
    }

    public void getCustomerList() {
        // Snapshot of the keyword, taken so the callback can tell whether the user typed something
        // else while the request was in flight.
        final String currentKeyword = keyword;
        CustomerApiController.getCheckingCustomers(this, currentKeyword, customers.size(), LIMIT, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errorMsg) {
                Toast.makeText(CustomerCheckingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onResult(Object... result) {
                // Ignore results for a keyword that is no longer current
                if (TextUtils.equals(currentKeyword, keyword)) {
                    adapter.setKeyword(currentKeyword);
                    List<CustomerCheckingModel> list = (List<CustomerCheckingModel>) result[0];
                    if (!list.isEmpty()) {
                        customers.addAll(list);
                        swipeLayout.setState(1);
                    }
                    // An empty page after earlier results switches the swipe layout to state 2. An
                    // empty first page leaves the state as is and lets `setEmptyView` show the
                    // blank view.
                    if (list.isEmpty() && !customers.isEmpty()) {
                        swipeLayout.setState(2);
                    }
                    setEmptyView();
                }
                // Runs for stale responses too, so the spinner always stops.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * With no keyword, shows the cover and lead layouts. Otherwise hides them and shows the blank
     * layout only when `customers` is empty.
     */
    public void setEmptyView() {
        if (TextUtils.isEmpty(keyword)) {
            coverLayout.setVisibility(View.VISIBLE);
            checkLeadLayout.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
        } else {
            coverLayout.setVisibility(View.GONE);
            checkLeadLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
