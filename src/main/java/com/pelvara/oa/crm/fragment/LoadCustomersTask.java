package com.pelvara.oa.crm.fragment;

import android.app.Activity;

import com.pelvara.oa.crm.controller.CustomerListController;
import com.pelvara.oa.crm.event.SubCustomersUnkonwStatusEvent;
import com.pelvara.oa.crm.util.UserOrganizationsResolver;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.List;

/**
 * Reads the customers of the fragment's current mode off the UI thread and shows them in that
 * mode's list; whether some of them have a status unknown to the status dictionary is posted
 * for the header's filter (SubCustomersUnkonwStatusEvent).
 */
class LoadCustomersTask extends Thread {
    private final CustomerListFragment fragment;
    private final int mode;

    LoadCustomersTask(CustomerListFragment fragment) {
        this.fragment = fragment;
        this.mode = fragment.mode;
    }

    @Override
    public void run() {
        final List<CustomerModel> customers = CustomerManager.getInstance().getCustomers(mode);
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomerListController controller = fragment.controllers.get(mode);
                if (controller != null) {
                    controller.setModels(customers);
                }
                EventBus.getDefault().post(new SubCustomersUnkonwStatusEvent(mode,
                        UserOrganizationsResolver.usesOldStatus(customers)));
            }
        });
    }
}
