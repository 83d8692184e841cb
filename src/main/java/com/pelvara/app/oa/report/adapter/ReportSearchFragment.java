/*
 * Runs a paged search on the search/type endpoint and shows the hits in a pull-to-refresh list
 * whose rows can be checked. loadResults fetches one page of up to 15 results at a given offset;
 * an offset of 0 starts a new search that replaces dataList, while onLoad asks for the next page
 * with the current list size as offset. The host activity must implement both
 * ReportSelectAdapter.ItemCheckListener and SearchListener, and is told after each first page
 * whether anything was found.
 */
package com.pelvara.app.oa.report.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.data.SelectDataWrapper;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class ReportSearchFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    protected ReportSelectAdapter adapter;
    private CustomSwipeRefreshView refreshLayout;
    protected String query;
    /**
     * Shared with the adapter, which reads it directly; only loadResults changes it, and it then
     * notifies the adapter.
     */
    protected List<SelectDataWrapper> dataList = new ArrayList<>();

    protected SearchListener listener;

    public void loadResults(String query, final int offset) {
        // Kept so onLoad and onRefresh can repeat the query; refreshLayout is used in onFinish, so
        // this must run after onCreateView.
        this.query = query;

        GetRequest request = PelvaraRestClient.get("search/type");
        request.tag(this);
        request.param("query", query);
        request.param("type", String.valueOf(1));
        request.param("offset", String.valueOf(offset));
        request.param("limit", "15");
        request.execute(new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {

            @Override
            public void onError(String error, String response) {
                super.onError(error, response);
                App.showToast(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the refresh spinner stops either way.
                refreshLayout.setRefreshing(false);
                refreshLayout.setState(2);
            }

            @Override
            public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                if (null == response.data) {
                    // Only the first page reports to the listener; an empty later page is ignored
                    // without changing the list.
                    if (offset == 0 && listener != null) {
                        listener.onResultArrived(false);
                    }
                    return;
                }
                List models = response.data.elements;
                if (null == models || models.isEmpty()) {
                    if (offset == 0 && listener != null) {
                        listener.onResultArrived(false);
                    }
                    return;
                }
                if (offset == 0 && listener != null) {
                    listener.onResultArrived(true);
                }
                // The list is cleared only once a first page has results, so a new search with no
                // hits leaves the old rows in dataList.
                if (offset == 0) {
                    dataList.clear();
                }
                // Example: with 15 rows loaded, onLoad asks for offset 15, and the converted hits
                // are appended after them.
                dataList.addAll(SelectDataWrapper.fromSearchElements(models));
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.list_fragment_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = view.findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new ReportSelectAdapter(dataList);
        // Both casts throw ClassCastException if the host activity lacks the interface.
        adapter.setItemCheckListener((ReportSelectAdapter.ItemCheckListener) getActivity());
        // The list adapter is wrapped here, but onSuccess notifies the inner adapter directly.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        listener = (SearchListener) getActivity();
        return view;
    }



    @Override
    public void onLoad() {
        loadResults(query, dataList.size());
    }


    @Override
    public void onRefresh() {
        // Restarts at offset 0 with the last query, which is null if no search has run yet.
        refreshLayout.showLoading();
        loadResults(query, 0);
    }

    public interface SearchListener {
        void onResultArrived(boolean hasResult);
    }
}
