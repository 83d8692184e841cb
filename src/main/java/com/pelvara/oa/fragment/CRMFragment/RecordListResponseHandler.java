/*
 * Runs when the record request returns. It stops early when the fragment is detached or its
 * adapter is not yet built. Otherwise it closes the loading indicator and then either swaps in the
 * new records or shows a toast with the server message or a network-error text.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.crm.api.ContractRecordListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Receivable records of ContractRecordListFragment's contract: replace the list and close the
 * screen's loading indicator.
 */
class RecordListResponseHandler implements BasicResponse.APIFinishCallback {
    private final ContractRecordListFragment fragment;

    RecordListResponseHandler(ContractRecordListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Activity activity = fragment.getActivity();
        if (activity == null || fragment.adapter == null) {
            return;
        }
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).dismissLoading();
        }
        // Success needs status 0 and the record response type. plans is cleared and refilled in
        // place, then notifyDataSetChanged redraws, and RecordItemClickListener indexes that same
        // list.
        if (response instanceof ContractRecordListApi.ContractRecordListResponse && response.status == 0) {
            fragment.plans.clear();
            fragment.plans.addAll(((ContractRecordListApi.ContractRecordListResponse) response).records);
            fragment.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, response != null && response.msg != null ? response.msg
                    : activity.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        }
    }
}
