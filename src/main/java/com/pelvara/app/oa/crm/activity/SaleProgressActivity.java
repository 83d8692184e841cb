/*
 * Paged list of sales opportunities at one funnel stage, for a set of scope ids and a time value.
 * buildIntent packs the scope ids, the FunnelModel and the time into a bundle; initData unpacks
 * them and takes the stage number from the funnel. getOpportunityList asks for 20 items starting
 * at the current list size, so each call appends the next page. Pull-to-refresh and an
 * OnOpportunityChangedEvent from EventBus clear the list first, so paging restarts at offset 0.
 * Tapping a row opens that opportunity's detail page.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SaleProgressActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener
        , CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener {
    /**
     * Replaced in initData by the list taken from the intent.
     */
    private List<Long> scopeIds = new ArrayList<>();
    private CustomSwipeRefreshView swipeRefreshView;
    private ArrayList<OpportunityModel> opportunities = new ArrayList<>();
    private CrmOpportunityAdapter adapter;
    private View emptyView;
    /**
     * Funnel stage sent with each request, taken from funnelModel.progress.
     */
    private int progress;
    private String time;
    private FunnelModel funnelModel;

    public static Intent buildIntent(Context context, ArrayList<Long> scopeIds, String time, FunnelModel funnelModel) {
        Intent intent = new Intent(context, SaleProgressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scope", scopeIds);
        bundle.putSerializable("sale_funnel_model", funnelModel);
        bundle.putString("time", time);
        intent.putExtras(bundle);
        return intent;
    }

    private void getOpportunityList() {
        showLoading();
        // The offset is opportunities.size(): with 40 rows loaded, the request asks for 20
        // starting at index 40. Clearing the list before a call is what makes the request start
        // from the first page.
        OpportunityApiController.getScopeProgressFeed(this, progress, scopeIds, time, opportunities.size(), 20,
                new OpportunityApiController.OpportunityApiCallback() {
                    @Override
                    public void onFailed(String description) {
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setState(1);
                        Toast.makeText(SaleProgressActivity.this, description, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result) {
                        List<OpportunityModel> models = (List<OpportunityModel>) result;
                        // A non-empty page sets state 1. setState(2) is reached only when a page
                        // comes back empty while earlier rows are already shown. An empty page on
                        // an empty list sets no state, and setEmptyView then shows the
                        // placeholder.
                        if (!models.isEmpty()) {
                            opportunities.addAll(models);
                            adapter.notifyDataSetChanged();
                            swipeRefreshView.setState(1);
                        }
                        if (models.isEmpty() && !opportunities.isEmpty())
                            swipeRefreshView.setState(2);
                        swipeRefreshView.setRefreshing(false);
                        setEmptyView();
                        dismissLoading();
                    }
                });
    }

    //初始化数据
    private void initData() {
        // Reads the keys that buildIntent wrote. funnelModel must be present, because its progress
        // and name are read right after this.
        Intent intent = getIntent();
        scopeIds = (List<Long>) intent.getSerializableExtra("scope");
        funnelModel = (FunnelModel) intent.getSerializableExtra("sale_funnel_model");
        time = intent.getStringExtra("time");
        progress = funnelModel.progress;
    }

    private void initView() {
        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // At this point the list is still empty, so the empty view starts visible until the first
        // page arrives.
        setEmptyView();
        setTitle(funnelModel.name);

        //设置adapter
        adapter = new CrmOpportunityAdapter(this, opportunities);
        // The adapter is wrapped for header and footer support. notifyDataSetChanged is called on
        // the inner adapter after each non-empty page.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Same steps as onRefresh; used when EventBus reports a changed opportunity.
     */
    private void refreshView() {
        opportunities.clear();
        swipeRefreshView.setState(1);
        getOpportunityList();
    }

    private void setEmptyView() {
        // The empty view is found and filled only once; later calls only toggle its visibility
        // based on whether the list has rows.
        if (emptyView == null) {
            emptyView = findView(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
        }
        emptyView.setVisibility(ArrayUtils.isNotEmpty(opportunities) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_progress);
        initToolbar();
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. Keep both calls together so the page is
        // not left registered.
        EventBus.getDefault().register(this);
        // initData must run before initView, which reads funnelModel.name for the title, and
        // before the first request, which needs the scope ids, time and progress.
        initData();
        initView();
        progress = funnelModel.progress;
        getOpportunityList();
    }


    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered by EventBus through its onEvent naming convention; it reloads the list from the
     * first page.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        refreshView();
    }

    @Override
    public void onItemClick(View view, int postion) {
        // The position indexes opportunities directly, which is the same list the adapter was
        // built over.
        startActivity(OpportunityDetailActivity.getIntent(this, opportunities.get(postion).getId()));
    }

    @Override
    public void onLoad() {
        // Loads the next page by offset without clearing the list.
        getOpportunityList();
    }

    @Override
    public void onRefresh() {
        opportunities.clear();
        swipeRefreshView.setState(1);
        getOpportunityList();
    }
}
