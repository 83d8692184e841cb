/*
 * Handles one page of ContractListFragment's contract list. The start and type given at
 * construction identify the request this response answers, with start 0 meaning the first page.
 * Success updates the fragment's shared contracts list and notifies its adapter; failure shows a
 * toast.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.R;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.ContractListResponseApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * A page of ContractListFragment's contracts: the first page (start 0) replaces the list and is
 * cached per user and type (preferences "&lt;userId&gt;contracts", key "contracts&lt;type&gt;"), later
 * pages are appended.
 */
class ContractListResponseHandler implements BasicResponse.APIFinishCallback {
    private final ContractListFragment fragment;
    private final int start;
    private final int type;

    /**
     * start and type must be the values the request was made with, since they decide replace or
     * append and the cache key.
     */
    ContractListResponseHandler(ContractListFragment fragment, int start, int type) {
        this.fragment = fragment;
        this.start = start;
        this.type = type;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Activity activity = fragment.getActivity();
        if (activity == null || fragment.adapter == null) {
            return;
        }
        // Pull-to-refresh is ended on both outcomes whenever the list view exists.
        if (fragment.listView != null) {
            fragment.listView.onRefreshComplete();
        }
        // On failure the method returns before any change, leaving the current list and the cache
        // untouched.
        if (!(response instanceof ContractListResponseApi) || response.status != 0) {
            Toast.makeText(activity, response != null && response.msg != null ? response.msg
                    : activity.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
            return;
        }
        ContractListResponseApi page = (ContractListResponseApi) response;
        if (start == 0) {
            fragment.contracts.clear();
            // Only the first page is cached. For example, type 2 for a user with id u1 is stored
            // in preferences "u1contracts" under key "contracts2".
            activity.getSharedPreferences(YXUser.currentUser(activity).getId() + "contracts", Context.MODE_PRIVATE)
                    .edit().putString("contracts" + type, new Gson().toJson(page.contracts)).apply();
        } else if (page.contracts.isEmpty()) {
            Toast.makeText(activity, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }
        // With start 0 the list was just cleared, so this replaces it; otherwise it appends.
        fragment.contracts.addAll(page.contracts);
        fragment.adapter.notifyDataSetChanged();
    }
}
