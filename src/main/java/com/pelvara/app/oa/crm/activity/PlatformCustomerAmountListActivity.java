/*
 * Shows a paged list of customers for a set of departments or people chosen elsewhere, filtered by
 * a type string from the intent; the class defines UNDEAL, DEAL and JOINT. buildIntent puts the
 * title and type in the intent and stores the contacts in App's shared data keyed by this class.
 * onCreate reads these back, shows the chosen names as the scope line and loads the first page.
 * Each page comes from CrmPlatformApiController with the current list size as offset and LIMIT as
 * page size, so refresh clears the list first and load-more appends. Tapping a row opens that
 * customer's detail screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class PlatformCustomerAmountListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener {

    public static final String TYPE_UNDEAL = "UNDEAL";
    public static final String TYPE_DEAL = "DEAL";
    public static final String TYPE_JOINT = "JOINT";
    /**
     * Page size for each request. Because the offset is customers.size(), after two full pages the
     * next request starts at offset 40.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    private List<Contact> contacts;
    private String type;
    private String title;
    /**
     * Backing list shared with CrmCustomerAdapter. It is cleared and appended in place, so the
     * adapter keeps seeing the same instance.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Set true by the first pull-to-refresh or load-more and not cleared afterwards, so from then
     * on each request first dismisses the loading indicator.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_customer_list);
        ButterKnife.bind(this);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        // Contacts written by buildIntent. When none are stored an empty list is used, and the
        // scope line then shows the nothing-selected text.
        contacts = (List<Contact>) App.getData(PlatformCustomerAmountListActivity.class);
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        initView();
        initData();
        refreshData();
    }

    /**
     * Joins the names with the Chinese enumeration comma and drops the trailing one: names A and B
     * give A、B、 and then A、B. An empty list returns the nothing-selected text early, so
     * deleteCharAt never runs on an empty builder.
     */
    private String getScopeText(List<Contact> list) {
        if (!ArrayUtils.isNotEmpty(list)) {
            return "未选择部门或人员";
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : list) {
            builder.append(contact.getFullName());
            builder.append('、');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private void initView() {
        initToolbar();
        setTitle(title);
        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        emptyTitle.setText("暂无客户");
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        mTvScope.setText(getScopeText(contacts));
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CrmCustomerAdapter adapter = new CrmCustomerAdapter(customers, this, "createdAt");
        adapter.setOnItemClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // The adapter is wrapped for header and footer support, so later notifications go through
        // the wrapper that getAdapter returns.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    private void refreshData() {
        // Clearing first makes the next request use offset 0.
        customers.clear();
        mSwipeRefreshView.setState(1);
        getCustomerList();
    }

    private void getCustomerList() {
        if (loading) {
            dismissLoading();
        }
        CrmPlatformApiController.getCustomerStatistics(this, contacts, type, customers.size(), LIMIT, new CrmApiCallback() {
            @Override
            public void onResult(Object... params) {
                // Stops both the loading dialog and the pull-to-refresh spinner, whatever the page
                // held.
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                List<CustomerModel> list = (List<CustomerModel>) params[0];
                // A non-empty page is appended and sets state 1. An empty page after earlier rows
                // sets state 2. An empty page with no rows loaded leaves the state alone, and only
                // the empty view shows.
                if (ArrayUtils.isNotEmpty(list)) {
                    customers.addAll(list);
                    mSwipeRefreshView.setState(1);
                } else if (!ArrayUtils.isNotEmpty(list) && !customers.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(PlatformCustomerAmountListActivity.this, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                // On failure the rows already loaded stay, and the refresh view gets state 4.
                mSwipeRefreshView.setState(4);
            }
        });
    }

    @Override
    public void onRefresh() {
        loading = true;
        refreshData();
    }

    @Override
    public void onLoad() {
        loading = true;
        getCustomerList();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the customers list directly.
        CustomerDetailActivity.navToCustomerDetail(this, customers.get(position).getId());
    }

    /**
     * The contacts travel through App's shared data rather than the intent, so this must run
     * before the activity starts for onCreate to find them.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerAmountListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        App.putData(PlatformCustomerAmountListActivity.class, contacts);
        return intent;
    }

}
