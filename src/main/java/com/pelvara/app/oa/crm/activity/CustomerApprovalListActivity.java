/*
 * Lists one customer's deal records or contract-refund records, depending on the "type" extra
 * ("DEAL" or "REFUND"), in a paged list with pull-to-refresh and load-more. Each request asks the
 * API controller for 20 items, starting at the current list size, and the callback passes new rows
 * plus permission tags to showApprovals. showApprovals appends the rows, updates the load-more
 * state and the empty view, and uses the "APPROVAL_CREATE" tag to show or hide the create button.
 * A pull refresh, the create events and deal-change events clear the list and reload from offset
 * 0.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户成交记录/合同退款列表界面
 */
public class CustomerApprovalListActivity extends RootActivity
        implements RecyclerViewOnItemClickListener, SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;
    /**
     * The adapter is built over the same approvals list object, so rows appended or cleared here
     * are the rows it shows.
     */
    CrmApprovalAdapter adapter;

    private List<CrmApproval> approvals = new ArrayList<>();
    /**
     * Replaced in full by each successful response, and read again when the create button is
     * tapped.
     */
    private List<String> permissions = new ArrayList<>(); //权限Tag

    private CustomerModel customer;
    private String type;    // DEAL成交记录，REFUND合同退款

    /**
     * Once set, the loading dialog is no longer shown before each request or dismissed after a
     * successful response.
     */
    private boolean pullRefreshing = false; // 是否下拉刷新中

    /**
     * 显示合同/成交记录
     */
    private void showApprovals(List<CrmApproval> list, List<String> permissions) {
        if (!pullRefreshing) {
            dismissLoading();
        }

        if (!list.isEmpty()) {
            // A non-empty page is appended and the refresh view is set to state 1, which allows
            // more pages to load.
            approvals.addAll(list);

            mRefreshView.setState(1);
        } else {
            // 没有下一页并且列表不为空的情况，需要在列表底部显示没有更多数据的字样；
            // 如果列表为空，则显示无数据页面。
            if (list.isEmpty() && !approvals.isEmpty()) {
                mRefreshView.setState(2);
            }
        }

        this.permissions.clear();
        // The field copies the tags, and the visibility check just below reads the incoming
        // parameter, which has the same contents.
        this.permissions.addAll(permissions);

        boolean canWriteApproval = permissions.contains("APPROVAL_CREATE");
        mFloatBtn.setVisibility(canWriteApproval ? View.VISIBLE : View.GONE);

        mRefreshView.setRefreshing(false);

        boolean emptyDataSourceAll = approvals.isEmpty();
        // The empty view depends on the whole accumulated list, not on the last page, so an empty
        // later page keeps the existing rows visible.
        emptyView.setVisibility(emptyDataSourceAll ? View.VISIBLE : View.GONE);
    }

    private void loadRefundApprovals() {
        if (!pullRefreshing) {
            showLoading();
        }

        // The current list size is used as the paging offset; for example, after two full pages of
        // 20 the next request starts at 40. On success, result[0] holds the rows and result[1] the
        // permission tags.
        CrmApprovalApiController.getRefundFeed(this,
                customer.getId(), approvals.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(String error) {
                        // On failure, the state is reset to 1 and the refresh spinner is stopped
                        // so the user can pull or scroll again, and the error text is shown.
                        dismissLoading();
                        mRefreshView.setState(1);
                        mRefreshView.setRefreshing(false);
                        Toast.makeText(CustomerApprovalListActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(Object... result) {
                        List<CrmApproval> newApprovals = (List<CrmApproval>) result[0];
                        List<String> permissions = (List<String>) result[1];
                        showApprovals(newApprovals, permissions);
                    }
                });
    }

    private void loadDealApprovals() {
        if (!pullRefreshing) {
            showLoading();
        }
        CrmApprovalApiController.getDealFeed(this,
                customer.getId(), approvals.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        mRefreshView.setState(1);
                        mRefreshView.setRefreshing(false);
                        Toast.makeText(CustomerApprovalListActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(Object... result) {
                        List<CrmApproval> newApprovals = (List<CrmApproval>) result[0];
                        List<String> permissions = (List<String>) result[1];
                        showApprovals(newApprovals, permissions);
                    }
                });
    }

    /**
     * 获取合同/成交记录
     */
    private void loadApprovals() {
        // Any type other than "DEAL" or "REFUND" sends no request.
        if (TextUtils.equals(type, "DEAL")) { /** 加载成交记录 */
            loadDealApprovals();
        } else if (TextUtils.equals(type, "REFUND")) {    /** 加载合同退款*/
            loadRefundApprovals();
        }
    }

    private void setupEmptyView() {
        ImageView emptyImageView = emptyView.findViewById(R.id.empty_image);
        emptyImageView.setImageResource(R.drawable.crm_empty_customer_approval);
        TextView emptyTitleView = emptyView.findViewById(R.id.tv_empty_title);
        TextView emptyHintView = emptyView.findViewById(R.id.tv_empty_hint);
        if (TextUtils.equals(type, "DEAL")) {
            emptyTitleView.setText("暂无成交记录");
            emptyHintView.setText("这里还没有成交记录哦~");
        } else if (TextUtils.equals(type, "REFUND")) {
            emptyTitleView.setText("暂无合同退款");
            emptyHintView.setText("这里还没有合同退款哦~");
        }
    }

    public static Intent buildIntent(Context context, CustomerModel customer, String type) {
        Intent intent = new Intent(context, CustomerApprovalListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        return intent;
    }

    private void initView() {
        Intent intent = getIntent();
        customer = (CustomerModel) intent.getSerializableExtra("customer");
        type = intent.getStringExtra("type");
        if (TextUtils.equals(type, "DEAL")) {
            setTitle("成交记录");
        } else if (TextUtils.equals(type, "REFUND")) {
            setTitle("合同退款");
        }

        adapter = new CrmApprovalAdapter(this, approvals);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is wrapped for header and footer support; click positions are still treated
        // as indexes into approvals.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        mFloatBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Permissions are checked again at tap time. Without the tag, a type-specific
                // no-permission toast is shown instead of opening the create screen.
                if (permissions.contains("APPROVAL_CREATE")) {
                    startActivity(CreateCrmApprovalActivity.buildIntent(CustomerApprovalListActivity.this, customer, type));
                } else {
                    if (TextUtils.equals(type, "DEAL")) {
                        Toast.makeText(CustomerApprovalListActivity.this, R.string.crm_no_permission_create_crm_approval,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(type, "REFUND")) {
                        Toast.makeText(CustomerApprovalListActivity.this, R.string.crm_no_permission_create_contract_refund,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        setupEmptyView();
    }

    /**
     * 刷新列表时，也需要请求权限信息
     */
    private void refreshData() {
        // Clearing the list first makes the next request start at offset 0, and state 1 allows
        // loading more again.
        pullRefreshing = true;

        approvals.clear();
        mRefreshView.setState(1);
        loadApprovals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_approval);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        initView();
        // The first load goes through refreshData, so it also starts from an empty list at offset
        // 0.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Only create events of type 8 or 9 reload this list; other types are ignored.
        if (event.type == 8
                || event.type == 9
                ) {
            refreshData();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Guards against positions outside approvals, such as a click arriving after a refresh has
        // cleared the list.
        if (CollectionUtils.isValidIndex(approvals, position)) {
            CrmApproval approval = approvals.get(position);
            startActivity(CrmApprovalDetailActivity.buildIntent(this, approval.id));
        }
    }

    @Override
    public void onLoad() {
        // Load-more appends the next page, using the current list size as the offset.
        loadApprovals();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 收到成交记录变更事件后刷新本页数据
     */
    public void onEvent(@SuppressWarnings("unused") DealCrmApprovalEvent event) {
        // Reloads from offset 0 whatever this screen's type is.
        refreshData();
    }
}
