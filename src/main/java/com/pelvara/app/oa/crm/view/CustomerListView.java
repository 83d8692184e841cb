/*
 * Wraps a RecyclerView of customers. It owns the backing list shared with a CrmCustomerAdapter and
 * installs that adapter inside a HeaderAndFooterRecyclerViewAdapter. Callers replace or append
 * data with setCustomers and addCustomers, both of which notify the adapter. Sort field, score
 * display and click listeners are passed through to the adapter.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerListView {
    /**
     * The adapter receives this same list instance, so changes here are what it renders.
     * getCustomers exposes the list directly.
     */
    private List<CustomerModel> mCustomers = new ArrayList<>();
    private CrmCustomerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public CustomerListView(Context context, RecyclerView recyclerView, String sortField) {
        mAdapter = new CrmCustomerAdapter(mCustomers, context, sortField);
        mRecyclerView = recyclerView;
        init();
    }

    private void init() {
        HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(wrapperAdapter);
    }

    public void setCustomers(List<CustomerModel> customers) {
        mCustomers.clear();
        // Clears and then appends. A null or empty argument still triggers a notify, so the list
        // shows as empty.
        addCustomers(customers);
    }

    public void addCustomers(List<CustomerModel> customers) {
        if (customers != null && !customers.isEmpty()) {
            mCustomers.addAll(customers);
        }
        // The notify runs even when nothing was added.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Changes the sort field without notifying; refresh does both.
     */
    public void setSort(String sortField) {
        mAdapter.setSortField(sortField);
    }

    public void refresh(String sortField) {
        mAdapter.setSortField(sortField);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the adapter. A later setCustomers or addCustomers
     * triggers the redraw.
     */
    public void clear() {
        mCustomers.clear();
    }

    public void showDealIndex(boolean isShow) {
        mAdapter.setShowScore(isShow);
    }

    public CrmCustomerAdapter getAdapter() {
        return mAdapter;
    }

    public List<CustomerModel> getCustomers() {
        return mCustomers;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public boolean isEmpty() {
        return mCustomers.isEmpty();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener) {
        mAdapter.setOnItemLongClickListener(listener);
    }
}
