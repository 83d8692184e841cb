/*
 * Handles one clue-page response. It first closes the loading indicator and ends pull-to-refresh.
 * On success it merges the page into the fragment's clues and advances the fragment's page and
 * endReached fields, which drive the next request.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.crm.model.ClueModel;
import com.pelvara.oa.net.CrmNet.ClueApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

/**
 * A page of clues for SalesLeadsFragment: appended to the list; a page shorter than 20 marks the
 * end, otherwise the next pull-up asks for the following page.
 */
class ClueResponseListener implements BasicResponse.APIFinishCallback {
    private final SalesLeadsFragment fragment;

    ClueResponseListener(SalesLeadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Activity activity = fragment.getActivity();
        // A response arriving after the fragment detaches, or before its adapter exists, is
        // dropped without touching any view.
        if (activity == null || fragment.adapter == null) {
            return;
        }
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).dismissLoading();
        }
        fragment.listView.onRefreshComplete();
        if (response instanceof ClueApi.ClueResponse && response.status == 0) {
            List<ClueModel> page = ((ClueApi.ClueResponse) response).mClueModels;
            // page 0 means a fresh load, so old clues are cleared before the page is appended; at
            // page 2 the page is only appended.
            if (fragment.page == 0) {
                fragment.clues.clear();
            }
            fragment.clues.addAll(page);
            // 20 is the page size: a full page of 20 leaves endReached false, while a page of 7
            // sets it true.
            fragment.endReached = page.size() < 20;
            // page is advanced only on success; a failure leaves it unchanged.
            fragment.page++;
            fragment.adapter.notifyDataSetChanged();
        } else {
            // Shows the server's message, or the generic network error text when the response or
            // its message is null.
            Toast.makeText(activity, response != null && response.msg != null ? response.msg
                    : activity.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        }
    }
}
