/*
 * Receives the answer to the customer-pool request started by a long press. On success it lists
 * the pool names in a dialog titled with the customer's name. Tapping any name starts
 * CustomerResourceActivity.
 */
package com.pelvara.oa.crm.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelvara.oa.CustomerResourceActivity;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.CustomerResourceModel;
import com.pelvara.oa.net.CrmNet.CustomerResourceListApi.GetCustomerResourceResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

/**
 * Shows the customer pools (open sea) after a long press on a customer row; choosing one opens the
 * pools screen.
 */
class ResourceListCallback implements BasicResponse.APIFinishCallback {
    private final CustomerListAdapter adapter;
    private final CustomerModel customer;

    ResourceListCallback(CustomerListAdapter adapter, CustomerModel customer) {
        this.adapter = adapter;
        this.customer = customer;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Covers a failed status, an answer of another type and a null response. Only a non-null
        // response has a message to show.
        if (!(response instanceof GetCustomerResourceResponse) || response.status != 0) {
            if (response != null) {
                Toast.makeText(adapter.mContext, response.msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        List<CustomerResourceModel> pools = ((GetCustomerResourceResponse) response).customerResourceList;
        // With no pools, no dialog is shown.
        if (pools.isEmpty()) {
            return;
        }
        String[] names = new String[pools.size()];
        for (int i = 0; i < names.length; i++) {
            // The names keep the server's order, so the dialog's index "which" would match
            // pools.get(which).
            names[i] = pools.get(i).getName();
        }
        try {
            new AlertDialog.Builder(adapter.mContext)
                    .setTitle(customer.getName())
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "which" is not read here, so every item starts the same screen.
                            adapter.mContext.startActivity(CustomerResourceActivity.createIntent(adapter.mContext));
                        }
                    })
                    .show();
        } catch (RuntimeException e) {
            // the list is not shown in an activity any more
        }
    }
}
