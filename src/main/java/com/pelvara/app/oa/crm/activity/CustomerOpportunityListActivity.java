/*
 * Shows the opportunities of the one customer passed in the intent, fetching them from the server
 * 20 at a time into a list that the adapter shares. Pull-to-refresh, pull-up loading and EventBus
 * events all end in getOpportunityList, which appends rows, advances the offset and replaces the
 * permission codes sent with each page. Those codes decide whether the add button shows, whether a
 * row can be opened or deleted, and what the empty view says. A successful delete posts a type-3
 * OnDeleteEvent, which this activity receives and answers by reloading from offset 0.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个客户下的所有商机
 */
public class CustomerOpportunityListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener, RecyclerViewOnItemLongClickListener {
    private CustomSwipeRefreshView swipeRefresh;
    private RecyclerView recyclerView;
    private View emptyView;
    private FloatingActionButton floatingActionButton;

    /**
     * Read from the intent extra "customerModel" in onCreate; its id goes into every fetch and its
     * owner's name fills the no-access hint.
     */
    private CustomerModel customer;
    /**
     * The adapter holds this same instance, so rows change by changing this list and then
     * notifying the adapter; refreshView clears it and each successful fetch appends to it.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    /**
     * Operation codes from the latest fetch; each success replaces them all, and until the first
     * success the list is empty, so every create, open or delete is refused.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * Offset for the next request, raised by the size of each non-empty page: after two full pages
     * it is 40, so the next request starts at 40; refreshView sets it back to 0.
     */
    private int loadedCount = 0;
    /**
     * True while a swipe gesture drives the fetch, so the loading dialog is skipped because the
     * swipe widget shows progress; both callbacks set it back to false.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_opportunity);
        // Paired with the unregister in onDestroy, so EventBus does not keep delivering to this
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
        customer = (CustomerModel) getIntent().getSerializableExtra("customerModel");
        // Order matters: views must be bound before initData attaches the adapter, and the adapter
        // must exist before the first fetch notifies it.
        initView();
        initData();
        getOpportunityList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any change reloads from offset 0; isRefreshing stays false on this path, so the loading
     * dialog is shown.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        refreshView();
    }

    public void onEvent(OnDeleteEvent event) {
        // Only type 3 reloads, which is the type deleteOpportunity posts.
        if (event.type == 3) {
            refreshView();
        }
    }

    private void initView() {
        initToolbar();
        setTitle("商机");

        swipeRefresh = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        floatingActionButton = findViewById(R.id.fab);
        //空视图
        initEmptyView();
    }

    /**
     * Default texts shown before any response; updateEmptyView replaces them according to the
     * permissions.
     */
    private void initEmptyView() {
        ImageView emptyIv = emptyView.findViewById(R.id.empty_image);
        emptyIv.setImageResource(R.drawable.crm_empty_opportunity);
        TextView emptyTv = emptyView.findViewById(R.id.tv_empty_title);
        emptyTv.setText("暂无商机");
        TextView hintTv = emptyView.findViewById(R.id.tv_empty_hint);
        hintTv.setText("这里还没有内容哦~");
    }

    /**
     * Three outcomes: access plus create invites adding, access alone says there is nothing yet,
     * and no access asks the owner for rights.
     */
    private void updateEmptyView() {
        if (opportunities.isEmpty()) {
            TextView emptyTv = emptyView.findViewById(R.id.tv_empty_title);
            TextView hintTv = emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);

            if (permissions.contains("OPPORTUNITY_ACCESS")) {
                if (permissions.contains("OPPORTUNITY_CREATE")) {
                    emptyTv.setText("暂无商机");
                    hintTv.setText("还没有商机,快去右下角添加吧~");
                } else {
                    emptyTv.setText("暂无商机");
                    hintTv.setText("暂时没有商机哦~");
                }
            } else {
                emptyTv.setText("您无权查看和编辑这个客户的商机信息");
                // Falls back to an empty name when the customer or its owner info is null, so the
                // text still formats.
                hintTv.setText(String.format("请联系客户的负责人%s授权", customer == null || customer.getOwnerInfo() == null ? "" : customer.getOwnerInfo().fullname));
            }

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        CrmOpportunityAdapter adapters = new CrmOpportunityAdapter(this, opportunities);
        // recyclerView.getAdapter() later returns this wrapper, and onSuccess notifies through it.
        HeaderAndFooterRecyclerViewAdapter recyclerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapters);
        recyclerView.setAdapter(recyclerAdapter);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setOnLoadListener(this);
        adapters.setOnItemClickListener(this);
        adapters.setOnItemLongClickListener(this);

        //添加商机
        floatingActionButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checked at click time against the latest permissions, not the ones in force when
                // the button appeared.
                if (permissions.contains("OPPORTUNITY_CREATE")) {
                    CrmPageUtils.openOpportunityFor(CustomerOpportunityListActivity.this, customer);
                } else {
                    Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_create_opportunity, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取商机列表
     */
    private void getOpportunityList() {
        if (!isRefreshing)
            showLoading();

        // Requests up to 20 items starting at loadedCount.
        OpportunityApiController.getCustomerFeed(CustomerOpportunityListActivity.this, customer.getId(), loadedCount, 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String errorMessage) {
                if (!isRefreshing)
                    dismissLoading();
                Toast.makeText(CustomerOpportunityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
                isRefreshing = false;
            }

            @Override
            public void onSuccess(Object obj) {
                if (!isRefreshing)
                    dismissLoading();
                // The response is a map with "operations" and "opportunityList" entries; the cast
                // is unchecked.
                Map<String, List> data = (Map<String, List>) obj;
                List<String> permissionsList = data.get("operations");
                List<OpportunityModel> opportunityList = data.get("opportunityList");
                permissions.clear();
                permissions.addAll(permissionsList);
                // An empty page leaves the offset unchanged, and state 1 is set only when items
                // arrived.
                if (!opportunityList.isEmpty()) {
                    opportunities.addAll(opportunityList);
                    loadedCount += opportunityList.size();
                    swipeRefresh.setState(1);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                // State 2 is set when the list already has rows but this page added none.
                if (!opportunities.isEmpty() && opportunityList.isEmpty()) {
                    swipeRefresh.setState(2);
                }
                // The add button is shown only with create permission.
                floatingActionButton.setVisibility(permissions.contains("OPPORTUNITY_CREATE") ? View.VISIBLE : View.GONE);

                updateEmptyView();
                // Both callbacks stop the spinner and clear the flag, so the next fetch decides
                // afresh whether to show the dialog.
                swipeRefresh.setRefreshing(false);
                isRefreshing = false;
            }
        });
    }

    @Override
    public void onLoad() {
        // Keeps the existing rows and asks for the next page at the current offset.
        isRefreshing = true;
        getOpportunityList();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        refreshView();
    }

    public void refreshView() {
        // Resetting the offset and list before the fetch makes the response replace the rows
        // instead of adding to them.
        loadedCount = 0;
        opportunities.clear();
        swipeRefresh.setState(1);
        getOpportunityList();
    }

    /**
     * 跳转到商机详情页
     */
    @Override
    public void onItemClick(View view, int position) {
        // Without access permission a toast is shown and nothing opens; position indexes
        // opportunities directly.
        if (permissions.contains("OPPORTUNITY_ACCESS")) {
            Intent intent;
            intent = OpportunityDetailActivity.getIntent(this, opportunities.get(position).getId());
            startActivity(intent);
        } else {
            Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Fetched before the permission check; the dialog title is empty if the entry is null.
        final OpportunityModel opportunity = opportunities.get(position);
        if (permissions.contains("OPPORTUNITY_DELETE")) {
            PelvaraAgent.trackEvent("M10260");
            new MaterialDialog.Builder(this)
                    .title(opportunity == null ? "" : opportunity.getName())
                    .items("确定删除该商机")
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The dialog has a single entry, so index 0 is the confirmation;
                            // closing it without a choice deletes nothing.
                            switch (which) {
                                case 0:
                                    deleteOpportunity(opportunity.getId());
                                    break;
                            }
                        }
                    })
                    .build().show();
        } else {
            Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
        }
        // Returns true in both branches, so a refused long press is also reported as handled.
        return true;
    }

    /**
     * 删除商机
     */
    private void deleteOpportunity(final long oppId) {
        // Nothing is removed locally; the list changes only through the reload the posted event
        // triggers.
        OpportunityApiController.delete(CustomerOpportunityListActivity.this, oppId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String errorMessage) {
                Toast.makeText(CustomerOpportunityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object obj) {
                // The result is read as an Integer, and only 0 counts as success; other codes show
                // no message and post no event.
                int code = (Integer) obj;
                if (code == 0) {
                    Toast.makeText(CustomerOpportunityListActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
                    // The event is posted through App.post, and this activity's type-3 handler
                    // then reloads the list.
                    App.post(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent event = new OnDeleteEvent(3);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }
        });
    }
}
