/*
 * Shows the approvals linked to one project in a paged list with pull-to-refresh. onCreate
 * resolves the project id, sets up the list and requests the first page. loadApprovals fetches
 * pages of 20 by offset, and onApprovalsLoaded either replaces or extends the shared items list
 * that the adapter displays. Pulling down reloads from offset 0, and reaching the end loads from
 * the current item count. Tapping a row opens a reimbursement or a general approval detail screen,
 * depending on the row's type.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.ApprovalListAdapter;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

//项目关联审批
public class PRAActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Passed to ApprovalListAdapter as this same list, so changes made here appear after
     * notifyDataSetChanged.
     */
    protected List<ApprovalListItem> items = new ArrayList<>();
    protected CustomSwipeRefreshView refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter   adapter;
    protected View                  emptyView;
    /**
     * Stays 0 when the intent holds no usable id, and is then sent in the request as-is.
     */
    private long                    projectId;

    private void initView() {
        refreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);

        setupList();
        setEmptyView();
    }

    protected void loadApprovals(int offset) {
        // Offset 0 marks a first-page load, which replaces the list in onApprovalsLoaded; any
        // other offset appends. Each response is judged by the request it answers.
        final boolean firstPage = (offset == 0);

        // The project id goes both into the path and into a query parameter, and the request is
        // tagged with this activity.
        BaseRequest request = PelvaraRestClient.get("project/projects/approval/" + projectId);
        request.tag(this);
        GetRequest getRequest = (GetRequest) request;
        getRequest.param("projectId", String.valueOf(projectId));
        getRequest.param("offset", String.valueOf(offset));
        // Fixed page size; for example, after two full pages the next load asks for offset 40.
        getRequest.param("limit", String.valueOf(20));
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onFinish() {
                        // Hides the loading indicator shown in onCreate.
                        refreshLayout.dissmissLoading();
                    }
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        WbgListModel<ApprovalListItem> model = response.data;
                        // A response without data leaves the list unchanged.
                        if (model != null) {
                            onApprovalsLoaded(model.items, firstPage);
                        }
                    }
                });
    }
    protected void setupList() {
        adapter = new ApprovalListAdapter(PRAActivity.this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(PRAActivity.this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The id and type come from tags on the tapped view rather than from items by
                // position, so each row view must carry both tags.
                String id = (String) view.getTag(R.id.approval_id);
                String type = (String) view.getTag(R.id.approval_type);
                if ("reimburse".equals(type)) {
                    ReimburseDetailActivity.navReimburseDetailActivity(PRAActivity.this, id, type);
                } else {
                    ApprovalDetailActivity.navApprovalDetailActivity(PRAActivity.this, id, type);
                }
                PelvaraAgent.trackEvent("M10104");
            }
        });
        // The adapter is wrapped for header and footer support, while the notifyDataSetChanged
        // calls go to the inner adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    protected void onApprovalsLoaded(List<ApprovalListItem> approvalListItems, boolean firstPage) {
        refreshLayout.setRefreshing(false);
        if (firstPage) {
            // A first-page result drops the old items, so a refresh replaces the list instead of
            // duplicating it.
            items.clear();
        }
        items.addAll(approvalListItems);
        // The state given to the refresh view depends only on whether the list is now empty.
        refreshLayout.setState(items.size() == 0 ? 2 : 1);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_approval_layout);

        // A normal launch passes the id as a long. A deep link passes it as a string under the
        // same key, and that string is parsed only when the long lookup gave 0 and the deep-link
        // flag is set.
        projectId = getIntent().getLongExtra("projectId", 0);
        if (projectId == 0) {
            if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                String strId = getIntent().getStringExtra("projectId");
                if (!TextUtils.isEmpty(strId)) {
                    projectId = StringUtils.toLong(strId);
                }
            }
        }

        initToolbar();
        setTitle(getString(R.string.project_relate_approval));

        initView();

        // The indicator is cleared again in the request's onFinish.
        refreshLayout.showLoading();
        loadApprovals(0);
    }

    @Override
    public void onLoad() {
        // The item count is the next offset, so 20 loaded items request the rows from offset 20
        // onward.
        loadApprovals(items.size());
    }

    @Override
    public void onRefresh() {
        loadApprovals(0);
    }

    /**
     * Fills the empty-state view with the approval image and a fixed title and hides its hint;
     * onApprovalsLoaded decides when that view is visible.
     */
    protected void setEmptyView() {
        ImageView emptyImage = findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.empty_approval);

        TextView emptyTitle = findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无审批");

        TextView emptyHint = findViewById(R.id.tv_empty_hint);
        emptyHint.setVisibility(View.GONE);
    }
}
