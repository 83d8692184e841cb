/*
 * Splits one request across the AsyncTask phases. onPreExecute decides whether to search and
 * builds the api on the UI thread, and doInBackground executes it synchronously. onPostExecute
 * replaces listData and updates the loading state, refresh, error toast and empty view. The api
 * and failed fields carry state between phases, and a null api means no request was made.
 */
package com.pelvara.oa;

import android.os.AsyncTask;
import android.view.View;

import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.net.SearchByTypeApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.List;

/**
 * A fresh search of SearchByTypeActivity (keyword and filters, first page) off the UI thread; the
 * results replace the list. Without a keyword or filter it only empties the list.
 */
class SearchTask extends AsyncTask<Void, Void, List<SearchResultGroupModel.Elements>> {
    private final SearchByTypeActivity activity;
    private boolean failed;
    private SearchByTypeApi api;

    SearchTask(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    /** A keyword or a filter is set. */
    static boolean canSearch(SearchByTypeActivity activity) {
        return activity.searchInput.getText().toString().trim().length() > 0 || activity.hasFilters();
    }

    @Override
    protected void onPreExecute() {
        if (canSearch(activity)) {
            activity.showDefaultLoading();
            // buildParams reads the screen's inputs, so it runs here on the UI thread rather than
            // in doInBackground.
            api = new SearchByTypeApi(activity.buildParams("0"));
        }
    }

    @Override
    protected List<SearchResultGroupModel.Elements> doInBackground(Void... params) {
        if (api == null) {
            // With no keyword and no filter, this returns null and leaves failed false, so
            // onPostExecute only empties the list and hides the empty view.
            return null;
        }
        BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
        if (ApiResults.ok(response) && response instanceof SearchByTypeApi.SearchByTypeApiResponse) {
            return ((SearchByTypeApi.SearchByTypeApiResponse) response).mList;
        }
        failed = true;
        return null;
    }

    @Override
    protected void onPostExecute(List<SearchResultGroupModel.Elements> result) {
        // Nothing on a closing activity is touched, and the results are dropped.
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgress();
        activity.refreshLayout.onRefreshComplete();
        activity.listData.clear();
        if (result != null) {
            activity.listData.addAll(result);
        }
        activity.adapter.notifyDataSetChanged();
        if (failed) {
            ApiResults.toast(activity, activity.getString(R.string.network_connect_error));
        }
        View empty = activity.findViewById(R.id.empty_view);
        if (empty != null) {
            // The empty view shows only after a successful search with no rows. A skipped or
            // failed search has a null result, so the view stays hidden.
            empty.setVisibility(activity.listData.isEmpty() && result != null ? View.VISIBLE : View.GONE);
        }
    }
}
