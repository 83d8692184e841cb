/*
 * Loads the customer that a notification's related id points to and opens CustomerDetailActivity
 * with it. The three public entry points run the same request, so the kind of notification does
 * not change what happens. The loading indicator is shown only when the activity is a
 * RootActivity.
 */
package com.pelvara.oa.crm.controller;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.oa.CustomerDetailActivity;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.net.CrmNet.MsgCustomerDetailApi;
import com.pelvara.oa.net.CrmNet.MsgCustomerDetailApi.GetCustomerDetailByObjectId;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * Opens the customer that a CRM notification (customer warning 405, transfer 406, recall 407) is
 * about: the customer is loaded by the notification's related id and shown in
 * CustomerDetailActivity.
 */
public class CrmDetailController {
    private final Activity activity;

    public CrmDetailController(Activity activity) {
        this.activity = activity;
    }

    public void openCustomerWarning(String relatedId) {
        openCustomer(relatedId);
    }

    public void openCustomerTransfer(String relatedId) {
        openCustomer(relatedId);
    }

    public void openCustomerRecall(String relatedId) {
        openCustomer(relatedId);
    }

    private void openCustomer(String relatedId) {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        // The related id is converted to a number with ScreenTextUtils.parseInt before the
        // request.
        MsgCustomerDetailApi api = new MsgCustomerDetailApi(ScreenTextUtils.parseInt(relatedId));
        new PelvaraHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // Nothing is opened or shown once the activity is finishing. The loading indicator
                // has already been dismissed by then.
                if (activity.isFinishing()) {
                    return;
                }
                // A success without a customer model falls through to the toast and shows the
                // response message.
                if (response instanceof GetCustomerDetailByObjectId && response.status == 0
                        && ((GetCustomerDetailByObjectId) response).customerModel != null) {
                    Intent intent = new Intent(activity, CustomerDetailActivity.class);
                    // The "customerDetail" key is the same one that the customer row's
                    // ItemClickListener uses.
                    intent.putExtra("customerDetail", ((GetCustomerDetailByObjectId) response).customerModel);
                    activity.startActivity(intent);
                } else if (response != null) {
                    Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
