/*
 * Shows one paged CRM list, picked by the integer type in the launch intent: customers, contacts,
 * outdoor follow-ups, deals (approvals), contracts or opportunities. The list is filtered by a
 * scope of contacts and a time-range code. onCreate reads the extras and the scope list stored
 * with App.putData, fills the header labels and empty view, installs the type's adapter over its
 * backing list, then starts the first load. Each loader asks CrmPlatformApiController for the next
 * LIMIT rows, using the current list size as offset, and each one ends in onLoadSuccess or
 * onLoadFailed. Those two append rows, set the footer state and reset isLoading; pull-to-refresh
 * clears the list first, while load-more just repeats the request.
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
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.List;

public class PlatformSalesInfoListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener {

    /**
     * Type codes select the list. They are the intent's "type" extra and the switch key in every
     * per-type method. TYPE_UNKNOWN is the fallback when the extra is missing, and loadByType then
     * does nothing.
     */
    public static final int TYPE_CUSTOMER   = 0;
    public static final int TYPE_CONTACT    = 1;
    public static final int TYPE_OUTDOOR    = 2;
    public static final int TYPE_DEAL       = 3;
    public static final int TYPE_CONTRACT   = 4;
    public static final int TYPE_OPPORTUNITY= 5;
    public static final int TYPE_UNKNOWN    = -1;

    /**
     * Page size sent with every request. The offset is the current list size, so after two full
     * pages of 20 the next request starts at 40.
     */
    public static final int LIMIT = 20;

    /**
     * True while a pull-to-refresh or load-more gesture drives the request, so loadByType skips
     * the blocking loading dialog. onLoadSuccess and onLoadFailed clear it.
     */
    private boolean isLoading;
    private int type;
    private String title;
    private String timeRange;
    /**
     * Not null after onCreate, because a missing stored list is replaced with an empty one.
     */
    private List<Contact> scopeContacts;

    /**
     * One backing list per type, and only the one matching type is filled. The adapter built in
     * setupAdapter holds this same list object, so appends and clears here are what it displays.
     */
    private List<CustomerModel>     customers       = new ArrayList<>();
    private List<ContactModel>      contactModels   = new ArrayList<>();
    private List<CrmCommentModel>   followComments  = new ArrayList<>();
    private List<CrmApproval>       approvals       = new ArrayList<>();
    private List<ContractModel>     contracts       = new ArrayList<>();
    private List<OpportunityModel>  opportunities   = new ArrayList<>();

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.pull_refresh_list)
    RecyclerView    mRecyclerView;

    @BindView(R.id.empty_view)
    View            mEmptyView;

    @BindView(R.id.tv_scope)
    TextView        mTvScope;

    @BindView(R.id.tv_time)
    TextView        mTvTime;

    /**
     * Empties only the list for the given type, so the next request for it uses offset 0. An
     * unknown type clears nothing.
     */
    private void clearListByType(int type) {
        switch (type) {
            case TYPE_CUSTOMER:
                customers.clear();
                break;
            case TYPE_CONTACT:
                contactModels.clear();
                break;
            case TYPE_OUTDOOR:
                followComments.clear();
                break;
            case TYPE_DEAL:
                approvals.clear();
                break;
            case TYPE_CONTRACT:
                contracts.clear();
                break;
            case TYPE_OPPORTUNITY:
                opportunities.clear();
                break;
        }
    }

    /**
     * Ends an in-flight load after an error. It shows the message, hides both the dialog and the
     * refresh spinner, and puts the footer back into state 1 so load-more can be tried again. Rows
     * already in the list are kept.
     */
    private void onLoadFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        dismissLoading();
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setState(1);
        isLoading = false;
    }

    /**
     * Shared completion for every loader. addList is the type's backing list and netList the page
     * just received; both are raw lists so one method serves all six element types.
     */
    @SuppressWarnings("unchecked")
    private void onLoadSuccess(List addList, List netList) {
        dismissLoading();
        mSwipeRefreshView.setRefreshing(false);

        // A non-empty page is appended and the footer goes to state 1. An empty page on a list
        // that already has rows sets state 2. An empty page on an empty list changes no footer
        // state, and only the empty view shows.
        if (ArrayUtils.isNotEmpty(netList)) {
            addList.addAll(netList);
            mSwipeRefreshView.setState(1);
        } else if (!ArrayUtils.isNotEmpty(netList) && !addList.isEmpty()) {
            // no more pages to load
            mSwipeRefreshView.setState(2);
        }

        // Example: refreshing a deal list that comes back empty leaves approvals empty, so the
        // empty view becomes visible. Any appended row hides it again.
        mEmptyView.setVisibility(addList.isEmpty() ? View.VISIBLE : View.GONE);
        isLoading = false;
    }

    /**
     * 审批流程
     */
    private void loadApprovals() {
        // Requests the next page of approvals from offset approvals.size() within the scope and
        // time range. results[0] goes to onLoadSuccess and an error message goes to onLoadFailed.
        CrmPlatformApiController.getPresentApprovals(this, scopeContacts, approvals.size(), LIMIT,
                timeRange, new CrmApiCallback() {
                    @Override
                    public void onError(final String msg) {
                        onLoadFailed(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(final Object... results) {
                        final List<CrmApproval> result = (List<CrmApproval>) results[0];
                        onLoadSuccess(approvals, result);
                    }
                });
    }

    /**
     * 合同
     */
    private void loadContracts() {
        // Same paging as loadApprovals, for the contracts list.
        CrmPlatformApiController.getPresentContracts(this, scopeContacts, contracts.size(), LIMIT,
                timeRange, new CrmApiCallback() {
                    @Override
                    public void onError(final String msg) {
                        onLoadFailed(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(final Object... results) {
                        final List<ContractModel> result = (List<ContractModel>) results[0];
                        onLoadSuccess(contracts, result);
                    }
                });
    }

    /**
     * Dispatches to the loader for the given type. The guard checks the activity's own type field,
     * so an activity launched without a type never loads. The dialog only shows for the first load
     * from onCreate, when isLoading is still false.
     */
    private void loadByType(final int type) {
        if (this.type == TYPE_UNKNOWN) return;

        if (!isLoading) showLoading();

        switch (type) {
            case TYPE_CUSTOMER:
                getCustomerList();
                break;
            case TYPE_CONTACT:
                getContactList();
                break;
            case TYPE_OUTDOOR:
                loadFollows();
                break;
            case TYPE_DEAL:
                loadApprovals();
                break;
            case TYPE_CONTRACT:
                loadContracts();
                break;
            case TYPE_OPPORTUNITY:
                getOpportunityList();
                break;
        }
    }

    /**
     * 外勤跟进
     */
    private void loadFollows() {
        // Pages outdoor follow-up comments the same way, offset by followComments.size().
        CrmPlatformApiController.getOutdoorComments(this, scopeContacts, followComments.size(), LIMIT,
                timeRange, new CrmApiCallback() {
                    @Override
                    public void onError(final String msg) {
                        onLoadFailed(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(final Object... results) {
                        final List<CrmCommentModel> result = (List<CrmCommentModel>) results[0];
                        onLoadSuccess(followComments, result);
                    }
                });
    }

    /**
     * Joins the full names of the scope contacts with '、'. A null or empty scope gives a fixed
     * placeholder text instead.
     */
    private String formatScope(List<Contact> scopeContact) {
        if (!ArrayUtils.isNotEmpty(scopeContact)) {
            return "未选择部门或人员";
        }

        StringBuilder sb = new StringBuilder();
        for (Contact contact : scopeContact) {
            sb.append(contact.getFullName());
            sb.append('、');
        }
        // Removes the separator left after the last name. The list is non-empty here, so the
        // builder holds at least one name and separator. Example: contacts A and B give "A、B".
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Maps the time-range code from the intent to its display label. Any other value, null
     * included, gives an empty label.
     */
    private String formatTimeRange(String time) {
        if (TextUtils.equals(time, "WEEK_LAST")) {
            return "上周";
        } else if (TextUtils.equals(time, "WEEK_THIS")) {
            return "本周";
        } else if (TextUtils.equals(time, "MONTH_LAST")) {
            return "上月";
        } else if (TextUtils.equals(time, "MONTH_THIS")) {
            return "本月";
        } else if (TextUtils.equals(time, "QUARTER_LAST")) {
            return "上季度";
        } else if (TextUtils.equals(time, "QUARTER_THIS")) {
            return "本季度";
        } else if (TextUtils.equals(time, "YEAR_LAST")) {
            return "上年";
        } else if (TextUtils.equals(time, "YEAR_THIS")) {
            return "本年";
        }

        return "";
    }

    /**
     * Wraps the type's adapter in HeaderAndFooterRecyclerViewAdapter and registers this activity
     * as its item click listener. The deal adapter also shows submit time. An unknown type leaves
     * the recycler without an adapter.
     */
    private void setupAdapter(int type) {
        switch (type) {
            case TYPE_CUSTOMER:
                CrmCustomerAdapter customerAdapter = new CrmCustomerAdapter(customers, this, "createdAt");
                customerAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(customerAdapter));
                break;
            case TYPE_CONTACT:
                CrmContactAdapter contactAdapter = new CrmContactAdapter(this, contactModels);
                contactAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contactAdapter));
                break;
            case TYPE_OUTDOOR:
                CrmPlatformFollowAdapter followAdapter = new CrmPlatformFollowAdapter(this, followComments);
                followAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(followAdapter));
                break;
            case TYPE_DEAL:
                CrmApprovalAdapter approvalAdapter = new CrmApprovalAdapter(this, approvals);
                approvalAdapter.setShowSubmitTime(true);
                approvalAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(approvalAdapter));
                break;
            case TYPE_CONTRACT:
                ContractListAdapter contractAdapter = new ContractListAdapter(this, contracts);
                contractAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));
                break;
            case TYPE_OPPORTUNITY:
                CrmOpportunityAdapter opportunityAdapter = new CrmOpportunityAdapter(this, opportunities);
                opportunityAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(opportunityAdapter));
                break;
        }
    }

    /**
     * Sets the empty-state image and title for the type. An unknown type leaves the layout's
     * defaults.
     */
    private void setEmptyView(int type, ImageView imageView, TextView textTitle) {
        switch (type) {
            case TYPE_CUSTOMER:
                imageView.setImageResource(R.drawable.crm_empty_customer);
                textTitle.setText("暂无客户");
                break;
            case TYPE_CONTACT:
                imageView.setImageResource(R.drawable.crm_empty_contact);
                textTitle.setText("暂无联系人");
                break;
            case TYPE_OUTDOOR:
                imageView.setImageResource(R.drawable.crm_empty_follow);
                textTitle.setText("暂无外勤");
                break;
            case TYPE_DEAL:
                imageView.setImageResource(R.drawable.crm_empty_customer_approval);
                textTitle.setText("暂无成交记录");
                break;
            case TYPE_CONTRACT:
                imageView.setImageResource(R.drawable.crm_empty_contract);
                textTitle.setText("暂无合同");
                break;
            case TYPE_OPPORTUNITY:
                imageView.setImageResource(R.drawable.crm_empty_opportunity);
                textTitle.setText("暂无商机");
                break;
        }
    }

    /**
     * The scope contacts travel through App.putData under this class as key, not as an Intent
     * extra. onCreate reads them back with App.getData.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> scopeContact,
                                     int type, String time) {
        Intent intent = new Intent(context, PlatformSalesInfoListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("time", time);
        App.putData(PlatformSalesInfoListActivity.class, scopeContact);
        return intent;
    }

    /**
     * 联系人列表
     */
    private void getContactList() {
        // Pages contacts from offset contactModels.size() and passes each page to onLoadSuccess.
        CrmPlatformApiController.getPresentContacts(this, scopeContacts, contactModels.size(), LIMIT,
                timeRange, new CrmApiCallback() {
                    @Override
                    public void onError(final String msg) {
                        onLoadFailed(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(final Object... results) {
                        final List<ContactModel> result = (List<ContactModel>) results[0];
                        onLoadSuccess(contactModels, result);
                    }
                });
    }

    /**
     * 获取客户列表
     */
    private void getCustomerList() {
        // Pages customers the same way, offset customers.size().
        CrmPlatformApiController.getPresentCustomers(this, scopeContacts, customers.size(), LIMIT,
                timeRange, new CrmApiCallback() {
                    @Override
                    public void onError(final String msg) {
                        onLoadFailed(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(final Object... results) {
                        final List<CustomerModel> result = (List<CustomerModel>) results[0];
                        onLoadSuccess(customers, result);
                    }
                });
    }

    /**
     * 商机列表
     */
    private void getOpportunityList() {
        // Pages opportunities the same way, offset opportunities.size().
        CrmPlatformApiController.getPresentOpportunities(this, scopeContacts, opportunities.size(), LIMIT,
                timeRange, new CrmApiCallback() {
                    @Override
                    public void onError(final String msg) {
                        onLoadFailed(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(final Object... results) {
                        final List<OpportunityModel> result = (List<OpportunityModel>) results[0];
                        onLoadSuccess(opportunities, result);
                    }
                });
    }

    /**
     * Must run after ButterKnife.bind and after type is read, since setupAdapter chooses the
     * adapter from type.
     */
    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter(type);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Sets the toolbar title, the empty-state image and title with the hint hidden, and the scope
     * and time labels from the intent values.
     */
    private void initView() {
        initToolbar();
        setTitle(title);

        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        setEmptyView(type, emptyImage, emptyTitle);
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);

        mTvScope.setText(formatScope(scopeContacts));
        mTvTime.setText(formatTimeRange(timeRange));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_info_list);
        ButterKnife.bind(this);

        // Missing extras give TYPE_UNKNOWN, a null title and a null time; the null time then
        // yields an empty time label.
        type = getIntent().getIntExtra("type", TYPE_UNKNOWN);
        title = getIntent().getStringExtra("title");
        timeRange = getIntent().getStringExtra("time");
        // Reads back the scope list that buildIntent stored under this class as key.
        scopeContacts = (List<Contact>) App.getData(PlatformSalesInfoListActivity.class);

        if (scopeContacts == null) {
            scopeContacts = new ArrayList<>();
        }

        // Views and adapter are set up from the extras before the first load, so the first page
        // lands in a list the adapter already shows.
        initView();
        initData();
        loadByType(type);
    }

    @Override
    public void onItemClick(View view, int positon) {
        switch (type) {
            case TYPE_CUSTOMER:
                CustomerDetailActivity.navToCustomerDetail(this, customers.get(positon).getId());
                break;
            case TYPE_CONTACT:
                startActivity(CrmContactActivity.getIntent(this, contactModels.get(positon).getId()));
                break;
            case TYPE_OUTDOOR:
                CrmCommentModel comment = followComments.get(positon);
                // Only comments with sub type 10 open a routed outdoor detail by their sub id.
                // Taps on other comments do nothing.
                if (comment.getSubType() == 10) {
                    Router.Builder builder = new Router.Builder();
                    builder.setContext(this);
                    builder.setUrl("wbg://outdoor/detail");
                    builder.setId(String.valueOf(comment.getSubId()));
                    builder.open();
                }
                break;
            case TYPE_DEAL:
                startActivity(CrmApprovalDetailActivity.buildIntent(this, approvals.get(positon).id));
                break;
            case TYPE_CONTRACT:
                // The contract model is handed over through App.putData under
                // ContractDetailActivity's class, so it must be stored before startActivity.
                Intent intent = ContractDetailActivity.buildIntent(this);
                App.putData(ContractDetailActivity.class, contracts.get(positon));
                startActivity(intent);
                break;
            case TYPE_OPPORTUNITY:
                startActivity(OpportunityDetailActivity.getIntent(this, opportunities.get(positon).getId()));
                break;
        }
    }

    /**
     * Clears the list before loading, so the request goes out with offset 0. It also resets the
     * footer to state 1, so load-more works again after an earlier state 2.
     */
    private void refreshData() {
        clearListByType(type);
        mSwipeRefreshView.setState(1);
        loadByType(type);
    }

    @Override
    public void onLoad() {
        isLoading = true;
        loadByType(type);
    }

    @Override
    public void onRefresh() {
        isLoading = true;
        refreshData();
    }

}
