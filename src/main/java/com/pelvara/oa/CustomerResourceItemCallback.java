/*
 * Reacts to a tap on a pool customer with a two-item dialog titled with the customer's name. Item
 * 0 opens CustomerDetailActivity with the customer in the "customerDetail" extra, and any other
 * item acquires it. Acquiring sends AcquireCustomerFromOpenseaApi with the customer's id and the
 * id of the pool in the screen's query. On success the customer is removed from the screen's
 * customers list, the adapter redraws and CustomerManager refreshes in the background; a failure
 * shows the server's message.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvara.oa.adapter.CustomerResourceCallback;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.AcquireCustomerFromOpenseaApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * A customer tapped in a pool of CustomerResourceActivity: "查看" opens the customer, "领取" takes it
 * from the pool (the customer leaves the list and the CRM data is synced).
 */
class CustomerResourceItemCallback implements CustomerResourceCallback {
    private final CustomerResourceActivity activity;

    CustomerResourceItemCallback(CustomerResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomerClick(final CustomerModel customer) {
        new AlertDialog.Builder(activity)
                .setTitle(customer.getName())
                .setItems(new String[]{"查看", "领取"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array, so 0 is the first entry and 1
                        // the second.
                        if (which == 0) {
                            Intent intent = new Intent(activity, CustomerDetailActivity.class);
                            intent.putExtra("customerDetail", customer);
                            activity.startActivity(intent);
                        } else {
                            acquire(customer);
                        }
                    }
                }).show();
    }

    private void acquire(final CustomerModel customer) {
        activity.showLoading();
        AcquireCustomerFromOpenseaApi api = new AcquireCustomerFromOpenseaApi(customer.getId(), activity.query.getId());
        // The loading indicator shown above is dismissed in this callback whatever the result.
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                activity.dismissLoading();
                if (ApiResults.ok(response)) {
                    ApiResults.toast(activity, "领取成功");
                    // Removes the tapped object from the shared list, so its row disappears
                    // without reloading the page.
                    activity.customers.remove(customer);
                    activity.resourceAdapter.notifyDataSetChanged();
                    CustomerManager.getInstance().refreshAsync();
                } else {
                    ApiResults.toastFailure(activity, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
