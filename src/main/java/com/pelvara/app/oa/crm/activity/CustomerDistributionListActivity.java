package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.ArrayList;
import java.util.List;

/**
 * The customers of one region of the distribution chart, for the chosen departments and people,
 * 20 per page.
 */
public class CustomerDistributionListActivity extends RootActivity
        implements RefreshRecyclerView.RecyclerViewRefreshListener, RecyclerViewOnItemClickListener {

    private RefreshRecyclerView mRecyclerView;
    private CrmCustomerAdapter mAdapter;
    private List<CustomerModel> mCustomers = new ArrayList<>();
    private PoiData mRegion;
    private ArrayList<Long> mScope;

    public static Intent getIntent(Context context, PoiData region, ArrayList<Long> scope, String title) {
        Intent intent = new Intent(context, CustomerDistributionListActivity.class);
        intent.putExtra("region", region);
        intent.putExtra("scope", scope);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_distribution_list);
        initToolbar();
        setTitle(getIntent().getStringExtra("title"));
        mRegion = (PoiData) getIntent().getSerializableExtra("region");
        mScope = (ArrayList<Long>) getIntent().getSerializableExtra("scope");

        mRecyclerView = findViewById(R.id.rv_list);
        mAdapter = new CrmCustomerAdapter(mCustomers, this, "updatedAt");
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setCanRefresh();
        mRecyclerView.setCanLoad();
        mRecyclerView.setRefreshListener(this);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.refresh();
    }

    private void loadCustomers() {
        // The offset is the number already loaded, so a refresh (which clears first) asks for 0.
        CustomerApiController.listCustomersInRegion(this, mScope, mRegion, mCustomers.size(), 20,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onError(String msg) {
                        Toast.makeText(CustomerDistributionListActivity.this, msg, Toast.LENGTH_SHORT).show();
                        mRecyclerView.stopRefresh(false);
                        mRecyclerView.stopLoadMore(false);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResult(Object... args) {
                        mRecyclerView.stopRefresh(true);
                        List<CustomerModel> list = (List<CustomerModel>) args[0];
                        mCustomers.addAll(list);
                        mRecyclerView.stopLoadMore(ArrayUtils.isNotEmpty(list));
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onRefresh() {
        mCustomers.clear();
        mAdapter.notifyDataSetChanged();
        loadCustomers();
    }

    @Override
    public void onLoadMore() {
        loadCustomers();
    }

    @Override
    public void onItemClick(View view, int position) {
        CustomerDetailActivity.navToCustomerDetail(this, mCustomers.get(position).getId());
    }
}
