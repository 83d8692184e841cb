/*
 * Lets the user choose one opportunity, paging 20 at a time through either a single customer's
 * opportunities or all of the user's opportunities sorted by name. The launch intent chooses the
 * source through SELECT_TYPE and can carry a preselected opportunity. Pull-to-refresh clears the
 * list and reloads, and loading more appends the next page using the list size as the offset.
 * Confirming returns the adapter's selection under OPPORTUNITY with result code 20 and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectOpportunityActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Values of the SELECT_TYPE extra; onCreate defaults to SELECT_FROM_ALL, and
     * getOpportunityList treats every other value as the per-customer source.
     */
    public static final int SELECT_FROM_A_CUSTOMER = 1;
    public static final int SELECT_FROM_ALL = 2;
    public static final String SELECT_TYPE = "selectType";
    private int selectType;

    public static final String OPPORTUNITY = "opportunity";
    /**
     * Needed for SELECT_FROM_A_CUSTOMER: loadCustomerOpportunities reads the id from
     * mustBeCustomer, which onCreate reads from this extra only for that type.
     */
    public static final String MUST_BE_THE_CUSTOMER = "must_be_the_customer";

    private SelectOpportunityAdapter opportunityAdapter;
    /**
     * Shared with the adapter; its size is the paging offset for both sources, so the second page
     * starts at 20.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();

    private CustomerModel mustBeCustomer;

    private OpportunityModel selectedOpportunity;

    private CustomSwipeRefreshView refreshLayout;

    private View emptyView;

    /**
     * Callback for the per-customer feed, whose reply is a map holding the page under
     * opportunityList; a nonempty page sets footer state 1, and an empty page after earlier pages
     * sets state 2.
     */
    private OpportunityApiController.OpportunityApiCallback callback1 = new OpportunityApiController.OpportunityApiCallback() {
        @Override
        public void onFailed(String errorMsg) {
            // On failure the footer goes back to state 1 and the spinner stops, while rows already
            // loaded stay in place.
            refreshLayout.setState(1);
            refreshLayout.setRefreshing(false);
            Toast.makeText(SelectOpportunityActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Object response) {
            Map<String, Object> map = (Map<String, Object>) response;
            List<OpportunityModel> opportunityList = (List<OpportunityModel>) map.get("opportunityList");
            if (!opportunityList.isEmpty()) {
                opportunities.addAll(opportunityList);
                refreshLayout.setState(1);
            }
            if (!opportunities.isEmpty() && opportunityList.isEmpty()) {
                refreshLayout.setState(2);
            }
            updateEmptyView();
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Callback for the all-opportunities feed, whose reply is the page list itself; footer, empty
     * view and failure handling match callback1.
     */
    private OpportunityApiController.OpportunityApiCallback callback2 = new OpportunityApiController.OpportunityApiCallback() {
        @Override
        public void onFailed(String errorMsg) {
            Toast.makeText(SelectOpportunityActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            refreshLayout.setState(1);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(Object response) {
            List<OpportunityModel> list = (List<OpportunityModel>) response;
            if (!list.isEmpty()) {
                opportunities.addAll(list);
                refreshLayout.setState(1);
            }
            if (!opportunities.isEmpty() && list.isEmpty()) {
                refreshLayout.setState(2);
            }
            updateEmptyView();
            refreshLayout.setRefreshing(false);
        }
    };

    private void loadCustomerOpportunities() {
        OpportunityApiController.getCustomerFeed(SelectOpportunityActivity.this, mustBeCustomer.getId(), opportunities.size(), 20, callback1);
    }

    /**
     * Sets the image and texts once; updateEmptyView only toggles visibility after each page.
     */
    private void initEmptyView() {
        ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_opportunity);
        TextView emptyTitle = emptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无商机");
        TextView emptyHint = emptyView.findViewById(R.id.tv_empty_hint);
        emptyHint.setText("这里还没有内容哦~");
    }

    /**
     * Orders all opportunities by name, ascending; only this source sends a filter condition.
     */
    private void loadAllOpportunities() {
        CrmFilterCondition filterCondition = new CrmFilterCondition();
        filterCondition.orderField = "name";
        filterCondition.orderDirection = "ASC";
        OpportunityApiController.getMyFeed(SelectOpportunityActivity.this, filterCondition,opportunities.size(), 20, callback2);
    }

    private void updateEmptyView(){
        if(opportunities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the list first so the following request starts at offset zero.
     */
    private void refreshView(){
        opportunities.clear();
        refreshLayout.setState(1);
        getOpportunityList();
    }

    public void getOpportunityList() {
        if(selectType == SELECT_FROM_ALL){
            loadAllOpportunities();
        } else {
            loadCustomerOpportunities();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_opportunity);
        initToolbar();
        Intent intent = getIntent();
        selectType = intent.getIntExtra(SelectOpportunityActivity.SELECT_TYPE, SelectOpportunityActivity.SELECT_FROM_ALL);
        // The customer is read only in per-customer mode, so it stays null for SELECT_FROM_ALL.
        if(selectType == SELECT_FROM_A_CUSTOMER) {
            mustBeCustomer = (CustomerModel) intent.getSerializableExtra(SelectOpportunityActivity.MUST_BE_THE_CUSTOMER);
        }
        // Preselected opportunity, handed to the adapter along with the list.
        selectedOpportunity = (OpportunityModel) intent.getSerializableExtra(OPPORTUNITY);

        refreshLayout = findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_view);
        setTitle("选择商机");
        initEmptyView();
        RecyclerView recyclerView = findViewById(R.id.pull_refresh_list);
        opportunityAdapter = new SelectOpportunityAdapter(this, opportunities, selectedOpportunity, mustBeCustomer);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(opportunityAdapter));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        // First load; the list is still empty, so it requests offset zero.
        getOpportunityList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        // Search is hidden on this screen, and its listener takes no action.
        item.setVisible(false);
        item.setTitle("搜索商机");
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // The returned opportunity is whatever the adapter holds as selected when ok is
            // pressed, sent with result code 20.
            selectedOpportunity =  opportunityAdapter.getSelectedOpportunity();
            Intent intent = new Intent();
            intent.putExtra(OPPORTUNITY, selectedOpportunity);
            setResult(20, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoad() {
        // Appends the next page from whichever source selectType chose.
        getOpportunityList();
    }

    @Override
    public void onRefresh() {
        refreshView();
    }
}
