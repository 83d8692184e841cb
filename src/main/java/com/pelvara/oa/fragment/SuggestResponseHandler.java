/*
 * Handles the finished busy-time request for SuggestScheduleListFragment. It always hides the
 * loading view first; on status 0 with the expected response type it stores the data, clears the
 * day keys and calls showSuggestList, otherwise it shows a toast with the server message or a
 * network error.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.net.SuggestScheduleTimeApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of the busy-time request of SuggestScheduleListFragment: hides the loading view and
 * shows the days, or tells the failure.
 */
class SuggestResponseHandler implements BasicResponse.APIFinishCallback {
    private final SuggestScheduleListFragment fragment;

    SuggestResponseHandler(SuggestScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A fragment without an activity has nothing to show a toast in, so late answers are
        // dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
        }
        // Both a zero status and the ScheduleSuggestTimeResponse type are needed before the cast
        // below.
        if (response != null && response.status == 0
                && response instanceof SuggestScheduleTimeApi.ScheduleSuggestTimeResponse) {
            fragment.suggestData = ((SuggestScheduleTimeApi.ScheduleSuggestTimeResponse) response).mData;
            // Keys from an earlier answer are cleared before showSuggestList runs.
            fragment.timeKeys.clear();
            SuggestScheduleListFragment.showSuggestList(fragment);
        } else {
            // A null or empty server message falls back to the network_connect_error string.
            String msg = response != null && response.msg != null && response.msg.length() > 0
                    ? response.msg : fragment.getString(R.string.network_connect_error);
            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
