/*
 * Runs when the subordinates' statistics request returns. It is skipped if the fragment is
 * detached or has no adapter; otherwise the progress bar is hidden whatever the outcome.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.net.CrmNet.GetSubOpportunityStatics;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Subordinates' funnel counts for SaleFunnelFragment (mode 4): hides the progress bar and shows
 * the counts per stage.
 */
class SubOpportunityStaticsListener implements BasicResponse.APIFinishCallback {
    private final SaleFunnelFragment fragment;

    SubOpportunityStaticsListener(SaleFunnelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (fragment.getActivity() == null || fragment.adapter == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        // On success the response's map becomes the fragment's counts, which SaleFunnelAdapter
        // reads per stage on redraw. On failure the old counts stay and a toast shows the server
        // message or a network-error text.
        if (response instanceof GetSubOpportunityStatics.GetOpportunityStaticsResponse && response.status == 0) {
            fragment.counts = ((GetSubOpportunityStatics.GetOpportunityStaticsResponse) response).map;
            fragment.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(fragment.getActivity(), response != null && response.msg != null ? response.msg
                    : fragment.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        }
    }
}
