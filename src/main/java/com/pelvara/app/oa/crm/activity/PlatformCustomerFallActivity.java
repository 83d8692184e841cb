/*
 * Shows a paged list of customers from getRetentionFallCustomers for a set of contacts, in one of
 * two modes chosen by the type extra, COMMENT or DEAL. getIntent stores the contacts in App's
 * shared data keyed by this class. onCreate copies them into its own list, sets the title and
 * adapter mode and loads the first page. Refresh clears and reloads, and load-more appends using
 * the current size as offset. In COMMENT mode some OnCreateEvent types posted on EventBus trigger
 * a full refresh.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.FallCustomerAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformCustomerFallActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    /**
     * Backing list for FallCustomerAdapter; its size is the offset of the next page request.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Starts empty and is only filled from App's data, so it is never null when passed to the API.
     */
    private List<Contact> contacts = new ArrayList<>();
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fall_customer_list);
        ButterKnife.bind(this);
        // Registered so onEvent can refresh the list while this screen exists; onDestroy removes
        // the registration.
        EventBus.getDefault().register(this);
        type = getIntent().getStringExtra("type");
        // This local shadows the field, and the stored list is copied only when it is non-empty.
        List<Contact> contacts = (List<Contact>) App.getData(PlatformCustomerFallActivity.class);
        if (ArrayUtils.isNotEmpty(contacts)) {
            this.contacts.addAll(contacts);
        }
        initView();
        initData();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only COMMENT mode reacts, and only to event types 7, 5 and 6. DEAL mode and any other event
     * type leave the list as it is.
     */
    public void onEvent(OnCreateEvent event) {
        // new follow-up records affect the "not followed" list
        if (TextUtils.equals(type, "COMMENT")) {
            if (event.type == 7
                    || event.type == 5
                    || event.type == 6) {
                refreshData();
            }
        }
    }

    private void initEmptyView() {
        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        TextView emptyTip = mEmptyView.findViewById(R.id.tv_empty_hint);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        emptyTitle.setText("暂无客户");
        emptyTip.setVisibility(View.GONE);
    }

    /**
     * A type other than COMMENT or DEAL leaves the toolbar title unset.
     */
    private void initView() {
        initToolbar();
        if (TextUtils.equals(type, "COMMENT")) {
            setTitle("未跟进掉保");
        } else if (TextUtils.equals(type, "DEAL")) {
            setTitle("未成交掉保");
        }
        initEmptyView();
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This local int shadows the type field: COMMENT maps to adapter mode 1 and anything else
        // to 0.
        int type = TextUtils.equals(this.type, "COMMENT") ? 1 : 0;
        FallCustomerAdapter adapter = new FallCustomerAdapter(this, customers, type);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerDetailActivity.navToCustomerDetail(PlatformCustomerFallActivity.this,
                        customers.get(position).getId());
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Clears the list so the next request starts at offset 0. It shows the spinner itself because
     * onEvent also takes this path without any pull gesture.
     */
    private void refreshData() {
        customers.clear();
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.setRefreshing(true);
        loadCustomers();
    }

    private void loadCustomers() {
        // Page size is 20 and the offset is customers.size(). For example, after one full page the
        // next request asks for rows 20 to 39.
        CrmPlatformApiController.getRetentionFallCustomers(this, contacts, type, customers.size(), 20, new CrmApiCallback() {
            @Override
            public void onResult(Object... params) {
                mSwipeRefreshView.setRefreshing(false);
                List<CustomerModel> list = (List<CustomerModel>) params[0];
                // A non-empty page is appended and sets state 1. An empty page after earlier rows
                // sets state 2. If nothing has loaded at all, only the empty view is shown.
                if (!list.isEmpty()) {
                    customers.addAll(list);
                    mSwipeRefreshView.setState(1);
                }
                if (list.isEmpty() && !customers.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String message) {
                // A failed request keeps the rows already loaded, stops the spinner and sets the
                // state back to 1.
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(1);
                Toast.makeText(PlatformCustomerFallActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoad() {
        loadCustomers();
    }

    /**
     * Contacts are passed through App's shared data rather than the intent, so this must run
     * before the activity starts for onCreate to find them.
     */
    public static Intent getIntent(Context context, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerFallActivity.class);
        intent.putExtra("type", type);
        App.putData(PlatformCustomerFallActivity.class, contacts);
        return intent;
    }
}
