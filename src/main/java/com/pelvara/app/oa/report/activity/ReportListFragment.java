/*
 * Shows one report type's list in a swipe-refresh RecyclerView, paging through the "reports"
 * endpoint twenty items at a time. onCreateView reads the type from the arguments and starts the
 * first load. A refresh reloads from offset 0, showing a per-type cached copy first and then the
 * network result; a load-more request fetches the next page at the current item count. Both paths
 * go through onDataLoaded, which replaces or extends the items list the adapter wraps and sets the
 * shared empty view from whether that list is empty.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.ReportAdapter;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇报列表
 */

public class ReportListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Inner adapter over items; the RecyclerView gets it wrapped in a header/footer adapter, but
     * change notices go to this inner one.
     */
    RecyclerView.Adapter adapter;
    private Context context;
    @BindView(R.id.recycler_view)
    RecyclerView mListView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;

    /**
     * Report type sent with every request and used in the cache key; read from the arguments in
     * onCreateView.
     */
    int type = 0;
    /**
     * The same list instance the adapter was built with, so changes here appear after
     * notifyDataSetChanged.
     */
    List<ReportListItem> items = new ArrayList<>();
    /**
     * Shared with the other tabs and set by the host activity; it may be null.
     */
    View emptyView;

    /**
     * The type goes into the arguments, which the framework restores when the fragment is
     * recreated, instead of only into the field.
     */
    public static ReportListFragment newInstance(int type) {
        ReportListFragment fragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupViews() {
        adapter = createAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // The first page is requested as soon as the views are wired.
        loadData();
    }

    public void loadData() {
        mSwiperRefreshView.showLoading();
        PelvaraRestClient.get("reports")
                .tag(this)
                .param("type", String.valueOf(type))
                .param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20))
                .cacheKey("report_list_cache_" + type)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ReportListItem>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ReportListItem>> response) {
                        // Null data leaves the list as it was; otherwise the page replaces the
                        // current items.
                        WbgListModel<ReportListItem> data = response.data;
                        if (data != null) {
                            ReportListFragment.this.onDataLoaded(true, data.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ReportListItem>> response) {
                        // The cached page takes the same path, so the network page that follows
                        // replaces it instead of doubling it.
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator; onLoad has no onFinish, so paging never
                        // touches it.
                        mSwiperRefreshView.dissmissLoading();
                    }
                });
    }

    protected RecyclerView.Adapter createAdapter() {
        BaseRecyclerAdapter<ReportAdapter.ViewHolder> adapter = new ReportAdapter(context, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Click positions index straight into items; a null entry is ignored.
                ReportListItem entity = items.get(position);
                if (entity == null) {
                    return;
                }
                Intent intent = new Intent(context, ReportDetailActivity.class);
                intent.putExtra("reportId", String.valueOf(entity.id));
                getActivity().startActivity(intent);
            }
        });
        return adapter;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Only affects later requests; onCreateView overwrites the field from the arguments when they
     * exist.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Called by both loaders. With 20 items loaded, a next page of 5 gives 25, while a refresh
     * clears the list first and leaves only the new page.
     */
    protected void onDataLoaded(boolean isRefreshOperation, List<ReportListItem> data) {
        mSwiperRefreshView.setRefreshing(false);
        mSwiperRefreshView.setState(1);
        if (isRefreshOperation) {
            items.clear();
        }
        items.addAll(data);
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            // The empty view follows the whole list, not just the latest page.
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_layout, container, false);
        // context and the bound views must be ready before setupViews, which uses both.
        context = getContext();
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read before setupViews so that the first request carries the right type.
            type = bundle.getInt("type", 0);
        }
        setupViews();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies this fragment's state to the shared empty view. switchType commits the hide
        // before the show, so the tab being shown runs this last.
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoad() {
        // The next page starts at the current item count, for example offset 20 after one full
        // page; no cache is used here.
        PelvaraRestClient.get("reports")
                .tag(this)
                .param("type", String.valueOf(type))
                .param("offset", String.valueOf(items.size()))
                .param("limit", String.valueOf(20))
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ReportListItem>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ReportListItem>> response) {
                        WbgListModel<ReportListItem> data = response.data;
                        if (data != null) {
                            ReportListFragment.this.onDataLoaded(false, data.items);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A refresh is a plain first-page reload, cache first and then network.
        loadData();
    }

}
