/*
 * Handles the customer-contracts response for ContractListFragment. Unlike the paged contract
 * handler, it does no paging or caching: each success clears fragment.contracts and refills it
 * with the whole set, then notifies the adapter.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.net.CrmNet.GetCustomerContractsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * All contracts of one customer for ContractListFragment (type 3): replace the list and close
 * the screen's loading indicator.
 */
class CustomerContractsResponseHandler implements BasicResponse.APIFinishCallback {
    private final ContractListFragment fragment;

    CustomerContractsResponseHandler(ContractListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Activity activity = fragment.getActivity();
        // A detached fragment or a missing adapter drops the response, and the loading indicator
        // is not closed then.
        if (activity == null || fragment.adapter == null) {
            return;
        }
        // Only a RootActivity host is asked to close the indicator.
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).dismissLoading();
        }
        if (response instanceof GetCustomerContractsApi.CustomerContractsResponse && response.status == 0) {
            // The list is refilled in place, so the list object shared with the adapter's fragment
            // stays the same.
            fragment.contracts.clear();
            fragment.contracts.addAll(((GetCustomerContractsApi.CustomerContractsResponse) response).contracts);
            fragment.adapter.notifyDataSetChanged();
        } else {
            // The server message is shown when present, otherwise the generic network error text.
            Toast.makeText(activity, response != null && response.msg != null ? response.msg
                    : activity.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        }
    }
}
