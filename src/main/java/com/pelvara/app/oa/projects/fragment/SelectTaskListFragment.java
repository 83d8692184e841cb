/*
 * Loads the user's tasks from REST endpoints 20 at a time into a shared list that
 * TaskSelectAdapter displays, with pull-to-refresh and load-more. A refresh requests offset 0 and
 * replaces the list; a load-more requests at the current list size and appends. taskType, read
 * from the "type" argument or set through setTaskType, picks the endpoint, the type code and the
 * cache key. Cached data is used first and then the network result; a callback's offset decides
 * whether a result replaces or appends. The host activity must implement
 * TaskSelectAdapter.ItemCheckListener.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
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
import com.pelvara.app.oa.projects.adapter.TaskSelectAdapter;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务选择列表
 */

public class SelectTaskListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.recycler_view)
    RecyclerView mListView;
    TaskSelectAdapter adapter;
    View emptyView;
    /**
     * onCreateView overwrites this with getInt("type", 1) whenever an arguments bundle exists, so
     * setTaskType only holds when there is no bundle or it is called after the view is created.
     */
    int taskType = 1;
    /**
     * The list instance handed to the adapter in createAdapter; it is changed in place and never
     * replaced, so the adapter sees every change after notifyDataSetChanged.
     */
    List<TaskListItem> tasks = new ArrayList<>();
    private Context context;

    private String getTypeCode() {
        // The type code does not equal taskType: 1 gives "0", 2 gives "2", 3 gives "1", 4 gives
        // "3". Type 5 uses a separate endpoint that takes no type parameter.
        switch (taskType) {
            case 1:
                return "0";
            case 2:
                return "2";
            case 3:
                return "1";
            case 4:
                return "3";
            case 5:
            default:
                return null;
        }

    }

    private void initViews() {
        adapter = createAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // First load at offset 0, which counts as a refresh and clears the list.
        loadTasks(0);
    }

    public void loadTasks(final int offset) {
        // onFinish dismisses this loading indicator after both success and failure.
        mSwiperRefreshView.showLoading();
        BaseRequest request;
        if (taskType == 5) {
            request = PelvaraRestClient.get("project/employee/tasks")
                    .tag(this);
        } else {
            request = PelvaraRestClient.get("project/v2/tasks/myTasks")
                    .param("type", getTypeCode())
                    .tag(this);
        }
        // The cache key depends only on taskType, e.g. "task_list_cache_3", so every page of a
        // type shares one cache entry; type 5 uses key "task_list_cache_5".
        request.param("offset", String.valueOf(offset))
                .param("limit", String.valueOf(20))
                .cacheKey("task_list_cache_" + taskType)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        // On a refresh a cached result goes through the same path as a network
                        // result. The list is rebuilt twice, and the network result replaces the
                        // cached one because offset 0 clears first. Load-more ignores the cache.
                        if (offset == 0) {
                            onSuccess(response);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        // A response without data leaves the list as it was; the loading indicator
                        // is still dismissed in onFinish.
                        if (response.data != null) {
                            // Offset 0 is the only case treated as a refresh, whichever path
                            // started the load.
                            onTasksLoaded(offset == 0, response.data.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mSwiperRefreshView.dissmissLoading();
                    }
                });
    }

    /**
     * Assigns the field as well as returning the adapter; the host activity is cast to
     * ItemCheckListener here.
     */
    protected TaskSelectAdapter createAdapter() {
        adapter = new TaskSelectAdapter(tasks);
        adapter.setItemCheckListener((TaskSelectAdapter.ItemCheckListener) getActivity());
        return adapter;
    }

    /**
     * For callers that change task state outside a load and need the rows redrawn.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    protected void onTasksLoaded(boolean isRefresh, List<TaskListItem> data) {
        mSwiperRefreshView.setRefreshing(false);
        // Only an empty or null load-more sets state 2; a refresh always sets 1, even when it
        // returns no tasks.
        if (!isRefresh && (data == null || data.isEmpty())) {
            mSwiperRefreshView.setState(2);
        } else {
            mSwiperRefreshView.setState(1);
        }
        if (isRefresh) {
            // Refresh replaces the list: with 40 tasks shown, a refresh returning 20 leaves 20,
            // while a load-more returning 7 after 20 leaves 27.
            tasks.clear();
        }
        if (data != null) {
            tasks.addAll(data);
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_layout, container, false);
        context = getContext();
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Also resets taskType to 1 when the bundle lacks "type", overriding any earlier
            // setTaskType.
            taskType = bundle.getInt("type", 1);
        }
        initViews();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (emptyView != null) {
            // Reapplied when the fragment is shown or hidden, so the empty view matches the list
            // after loads that happened while hidden.
            emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoad() {
        // The current list size is the next offset: after pages of 20 and 7 tasks, the next
        // request asks from offset 27.
        loadTasks(tasks.size());
    }

    @Override
    public void onRefresh() {
        // Offset 0 clears the list once results arrive, and also lets the cached result for this
        // type show first.
        loadTasks(0);
    }
}
