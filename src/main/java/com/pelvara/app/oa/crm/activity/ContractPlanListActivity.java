/*
 * Shows a paged list of contract plans fetched through
 * CrmPlatformApiController.getUnpaidContractPlans, filtered by a day count and a list of contacts.
 * Callers build the launch intent with getIntent, which puts the day count and overdue flag in
 * extras and passes the contacts through App.putData; initData reads them back and wires the
 * adapter and swipe listeners. onCreate, pull-to-refresh and OnContractPlanChangedEvent clear the
 * list and load from offset 0, while load-more appends the next page of 20. Tapping a row opens
 * CrmPayPlanActivity for that plan's id.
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
import com.pelvara.app.oa.crm.adapter.ContractPlanAdapter;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 回款计划列表
 */
public class ContractPlanListActivity extends RootActivity
        implements RecyclerViewOnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Day window sent with every request, taken from the "days" extra and defaulting to 7.
     */
    private int days;
    /**
     * Shared with ContractPlanAdapter; its size is the offset of the next page, so a reload must
     * clear it first.
     */
    private List<ContractPlan> contractPlans = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    private View emptyView;
    /**
     * True while a swipe refresh or load-more is running, so loadContractPlans skips the blocking
     * loading dialog; both callbacks reset it.
     */
    private boolean loading = false;

    private void loadContractPlans() {
        if (!loading) {
            showLoading();
        }
        // The offset is the number of rows already held, e.g. 40 after two full pages, and the
        // page size is 20.
        CrmPlatformApiController.getUnpaidContractPlans(this, contacts, days,
                contractPlans.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        dismissLoading();
                        // On error the swipe view goes back to state 1 and stops spinning, so the
                        // user can pull again.
                        mSwipeRefreshView.setState(1);
                        mSwipeRefreshView.setRefreshing(false);
                        Toast.makeText(ContractPlanListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        loading = false;
                    }

                    @Override
                    public void onResult(Object... result) {
                        dismissLoading();
                        // This local list is the new page and hides the field of the same name;
                        // the field is reached through ContractPlanListActivity.this.
                        List<ContractPlan> contractPlans = (List<ContractPlan>) result[0];
                        if (!contractPlans.isEmpty()) {
                            // Pages are appended, not replaced.
                            ContractPlanListActivity.this.contractPlans.addAll(contractPlans);
                            mSwipeRefreshView.setState(1);
                        }
                        // An empty page after earlier rows sets state 2; an empty first page
                        // leaves the state alone and lets setEmptyView show the empty view.
                        if (contractPlans.isEmpty() && !ContractPlanListActivity.this.contractPlans.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        setEmptyView();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        loading = false;
                    }
                });
    }

    /**
     * Clearing first resets the offset to 0, so the next request fetches the first page.
     */
    private void reloadContractPlans() {
        contractPlans.clear();
        mSwipeRefreshView.setState(1);
        loadContractPlans();
    }

    /**
     * The contacts go through App.putData keyed by this class rather than through intent extras,
     * so the activity needs an intent built here to find them.
     */
    public static Intent getIntent(Context context, int days, boolean isOverdue, List<Contact> contacts) {
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra("days", days);
        intent.putExtra("overdue", isOverdue);
        App.putData(ContractPlanListActivity.class, contacts);
        return intent;
    }

    private void initData() {
        List<Contact> contacts = (List<Contact>) App.getData(ContractPlanListActivity.class);
        days = getIntent().getIntExtra("days", 7);
        // A missing entry leaves the contact filter empty instead of failing.
        if (contacts != null)
            ContractPlanListActivity.this.contacts.addAll(contacts);
        ContractPlanAdapter contractPlanAdapter = new ContractPlanAdapter(this, contractPlans);
        boolean isOverdue = getIntent().getBooleanExtra("overdue", false);
        // The overdue flag only turns on highlighting in the adapter; it is not sent with the
        // request.
        contractPlanAdapter.setShowPaidHighlight(isOverdue);
        contractPlanAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractPlanAdapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

    }

    private void initView() {
        this.initToolbar();
        setTitle("回款计划");
        setEmptyView();
    }

    /**
     * Looks up and fills in the empty view once, then on each call shows it only while the list is
     * empty.
     */
    private void setEmptyView() {
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_follow);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无回款计划");
            emptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        }
        if (contractPlans.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Views are bound before initView and initData use them, and initData must set the days,
     * contacts and adapter before the first reload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_plan_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        initData();
        reloadContractPlans();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any plan change reloads from the first page.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        reloadContractPlans();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes contractPlans directly.
        ContractPlan contractPlan = contractPlans.get(position);
        startActivity(CrmPayPlanActivity.buildIntent(ContractPlanListActivity.this, contractPlan.id));
    }

    @Override
    public void onLoad() {
        // Appends the next page without clearing.
        loading = true;
        loadContractPlans();
    }

    @Override
    public void onRefresh() {
        loading = true;
        reloadContractPlans();
    }
}
