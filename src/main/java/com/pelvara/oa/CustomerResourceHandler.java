package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.List;

/**
 * Shows a loaded page of CustomerResourceActivity on the main thread (what MSG_PAGE): its customers
 * are appended; a first page without customers shows the empty view.
 */
class CustomerResourceHandler extends Handler {
    static final int MSG_PAGE = 1;

    private final CustomerResourceActivity activity;

    CustomerResourceHandler(CustomerResourceActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != MSG_PAGE || activity.isFinishing()) {
            return;
        }
        activity.refreshableListView.onRefreshComplete();
        List<CustomerModel> page = (List<CustomerModel>) msg.obj;
        if ((page == null || page.isEmpty()) && activity.customers.isEmpty()) {
            CustomerResourceActivity.showEmptyList(activity);
            return;
        }
        if (page != null) {
            activity.customers.addAll(page);
        }
        activity.resourceAdapter.notifyDataSetChanged();
    }
}
