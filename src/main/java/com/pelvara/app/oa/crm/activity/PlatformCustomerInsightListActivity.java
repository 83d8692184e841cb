/*
 * Shows a paged list of customers for a set of contacts and a list type, with pull-to-refresh,
 * load-more and reloads on customer change events. buildIntent stores the contacts with
 * App.putData, and onCreate reads them back, fills the scope label, attaches an adapter over the
 * shared customers list and requests the first page. Each fetch sends the current size of
 * customers as its offset, so refreshes clear the list first while load-more appends to it.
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
import com.pelvara.app.oa.crm.adapter.CustomerInsightAdapter;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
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

public class PlatformCustomerInsightListActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener,
        RecyclerViewOnItemClickListener{

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.tv_scope)
    TextView mTvScope;

    /**
     * Backing list shared with the adapter; callbacks append to it, refreshData clears it, and its
     * size is the next request offset.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    public static final int LIMIT = 20;
    private List<Contact> contacts;
    /**
     * True for swipe-triggered fetches, which then skip showLoading.
     */
    private boolean refreshing = false;
    private String listType;

    /**
     * Joins full names with '、' to build the scope label; when ArrayUtils.isNotEmpty fails for the
     * contacts, a fixed placeholder text is returned instead.
     */
    private String joinContactNames(List<Contact> contacts) {
        if (!ArrayUtils.isNotEmpty(contacts)) {
            return "未选择部门或人员";
        }
        StringBuilder names = new StringBuilder();
        for (Contact contact : contacts) {
            names.append(contact.getFullName()).append('、');
        }
        // Drops the trailing separator: names A and B build "A、B、", which becomes "A、B".
        return names.deleteCharAt(names.length() - 1).toString();
    }

    /**
     * Title and type go in the extras, while the contacts go to App.putData keyed by this class,
     * where onCreate reads them back with the same key.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> contacts , String type) {
        Intent intent = new Intent(context, PlatformCustomerInsightListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        App.putData(PlatformCustomerInsightListActivity.class, contacts);
        return intent;
    }

    private void getCustomerList() {
        if (!refreshing)
            showLoading();

        // Offset is customers.size(): with 40 items loaded, the call asks for items 40 to 59 with
        // LIMIT 20.
        CrmPlatformApiController.getTourcCustomers(this, contacts,listType, customers.size(),LIMIT,
                new CrmApiCallback() {
                    @Override
                    public void onResult(Object... obj) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);

                        final List<CustomerModel> list = (List<CustomerModel>) obj[0];
                        // A non-empty page is appended and sets state 1; an empty page after
                        // earlier data sets state 2; an empty first page sets neither, and only
                        // the empty view appears.
                        if (ArrayUtils.isNotEmpty(list)) {
                            customers.addAll(list);
                            mSwipeRefreshView.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(list) && !customers.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(PlatformCustomerInsightListActivity.this, msg, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // Items loaded so far stay in place, and the swipe view goes back to state
                        // 1.
                        mSwipeRefreshView.setState(1);
                    }
                }
        );
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the same customers instance that the callbacks append to.
        CustomerInsightAdapter adapter = new CustomerInsightAdapter(this, customers);
        adapter.setOnItemClickListener(this);

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    private void initView(){
        initToolbar();
        setTitle(getIntent().getStringExtra("title"));

        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        TextView mTvEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        mTvEmptyTitle.setText("暂无客户");
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);

        // Reads contacts, so onCreate must load them before calling initView.
        mTvScope.setText(joinContactNames(contacts));
    }

    private void refreshData() {
        customers.clear();

        mSwipeRefreshView.setState(1);
        getCustomerList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_customer_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Extras and App data are read before initView and the first fetch, which both use
        // contacts and listType; null contacts become an empty list.
        listType = getIntent().getStringExtra("type");
        contacts = (List) App.getData(PlatformCustomerInsightListActivity.class);
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        initView();
        initData();
        getCustomerList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reload on a customer change event; clearing refreshing makes this fetch show the loading
     * indicator.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        refreshing = false;
        refreshData();
    }

    @Override
    public void onItemClick(final View v, final int position) {
        CustomerDetailActivity.navToCustomerDetail(this, customers.get(position).getId());
    }

    @Override
    public void onLoad() {
        // Load-more keeps the list and fetches the next page at the current offset, without the
        // loading indicator.
        refreshing = true;
        getCustomerList();
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        refreshData();
    }
}
