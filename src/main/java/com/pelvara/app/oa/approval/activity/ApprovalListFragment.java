/*
 * Shows a list of approval items fetched from a REST path that depends on the list type.
 * requestList reloads from offset 0, showing a cached copy first and then the network result.
 * onLoad appends the next 20 items after those already held. Both end in updateList, which
 * rewrites the items list the adapter was built on. EventBus status events and taps on the empty
 * view trigger reloads, and scrollPosition holds the last clicked row so a reload after a delete
 * can scroll back to it.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.ApprovalListAdapter;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批列表
 *
 */

public class ApprovalListFragment extends BaseFragment implements CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    protected BaseRecyclerAdapter adapter;
    protected RecyclerView recyclerView;
    protected CustomSwipeRefreshView swipeRefreshView;
    protected EmptyView emptyView;
    /**
     * Backing list handed to the adapter in setupList; updateList clears and refills this same
     * object and never reassigns it.
     */
    protected List<ApprovalListItem> items = new ArrayList<>();
    /**
     * Endpoint used by both requestList and onLoad; stays null until onCreateView reads the
     * arguments or switchListType sets it.
     */
    protected String requestPath;
    /**
     * Set as a side effect of getRequestPath and stamped onto every item in updateList.
     */
    protected int listType = 0;
    /**
     * Row to scroll to after the next list update; -1 means no scroll. Item clicks and requestList
     * set it, and onLoad resets it.
     */
    protected int scrollPosition = -1;
    /**
     * True once a reload has delivered cached data, so a later network error leaves that data on
     * screen instead of showing the error view.
     */
    protected boolean cacheLoaded;


    /**
     * Stores the type under "list_type" in the arguments; onCreateView turns it into requestPath.
     */
    public static ApprovalListFragment newInstance(int listType) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", listType);
        ApprovalListFragment fragment = new ApprovalListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.approval_list_fragment_layout, container, false);
        // Arguments are skipped when the listType field is already 2, so the path already held is
        // kept when the view is recreated.
        if (listType != 2 && getArguments() != null && getArguments().containsKey("list_type")) {
            requestPath = getRequestPath(getArguments().getInt("list_type"));
        }
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEvent receives StatusEvents for as long as
        // the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(StatusEvent event) {
        // After a delete, reload from the start and scroll back to the row that was clicked; the
        // other listed events reload without scrolling.
        if (event.isDeleteItemEvent()) {
            requestList(scrollPosition);
        } else if (event.isRefreshEvent() || event.isCloseDetailPageEvent() || event.isApprovalSubmitEvent()) {
            requestList(-1);
        }
    }

    @Override
    public void onLoad() {
        // Cleared so updateList does not jump back to an old clicked row after appending.
        scrollPosition = -1;
        // Paging request whose offset is the number of items already held, e.g. 40 loaded items
        // ask for offset 40 with limit 20; no cache is involved here.
        BaseRequest request = PelvaraRestClient.get(requestPath);
        request.tag(this);
        ((GetRequest) request.param("type", "approval").param("offset", String.valueOf(items.size()))
                .param("limit", String.valueOf(20)))
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        WbgListModel<ApprovalListItem> data = null;
                        if (response != null) {
                            data = response.data;
                        }
                        if (data != null) {
                            // false appends to the current items instead of replacing them.
                            updateList(false, data.items);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        requestList(-1);
    }

    protected void setupList() {
        adapter = new ApprovalListAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setPageSize(1);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Remembered so a reload after deleting this item can scroll back to the same
                // position.
                scrollPosition = position;
                // Id and type are read from tags on the clicked row view.
                String approval_id = (String) view.getTag(R.id.approval_id);
                String approval_type = (String) view.getTag(R.id.approval_type);
                //如果是报销就跳转到报销界面
                if ("reimburse".equals(approval_type)) {
                    ReimburseDetailActivity.navReimburseDetailActivity(getActivity(), approval_id, approval_type);
                } else {
                    ApprovalDetailActivity.navApprovalDetailActivity(getActivity(), approval_id, approval_type);
                }
                PelvaraAgent.trackEvent("M10104");
            }
        });
        // Wrapped for header and footer support; the rows still come from adapter over items.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    private void initViews() {
        // Nothing to bind if the layout has not been inflated.
        if (rootView == null) return;
        swipeRefreshView = rootView.findViewById(R.id.swipe_layout);
        recyclerView = rootView.findViewById(R.id.pull_refresh_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries a full reload and hides the empty view until updateList or onError shows
                // it again.
                onRefresh();
                emptyView.setVisibility(View.GONE);
            }
        });
        setupList();
    }

    /**
     * Reloads the first page (offset 0, limit 20) for requestPath. With FIRST_CACHE_THEN_REQUEST,
     * a copy cached under a key built from the path arrives first through onCacheSuccess, and the
     * network result then arrives through onSuccess. Both call updateList(true), so the list is
     * replaced twice and ends with the network data. scrollPosition is stored before the call so
     * both updates scroll to it.
     */
    protected void requestList(int scrollPosition) {
        if (swipeRefreshView != null) {
            swipeRefreshView.showLoading();
        }
        this.scrollPosition = scrollPosition;
        BaseRequest request = PelvaraRestClient.get(requestPath);
        request.tag(this);
        request.param("type", "approval").param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20));
        ((GetRequest) request.cacheKey("approval_list_cache_" + requestPath)
        .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST))
         .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
             @Override
             public void onCacheError() {
                 cacheLoaded = false;
             }

             @Override
             public void onCacheSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                 cacheLoaded = true;
                 onSuccess(response);
             }

             @Override
             public void onError(String errorCode, String errorMsg) {
                 // The error view appears only when no cached page was shown; otherwise the cached
                 // list stays visible.
                 if (!cacheLoaded) {
                     showNetworkErrorView();
                     emptyView.setVisibility(View.VISIBLE);
                 }
             }

             @Override
             public void onFinish() {
                 // Hides the loading indicator started at the top of requestList.
                 if (swipeRefreshView != null) {
                     swipeRefreshView.dissmissLoading();
                 }
             }

             @Override
             public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                 WbgListModel<ApprovalListItem> data = response.data;
                 if (data != null) {
                     updateList(true, data.items);
                 }
             }
         });
    }

    /**
     * Maps a list type to its endpoint and, for non-negative types, also stores the type in the
     * listType field. Each ternary below replaces path only when its constant matches, so the last
     * matching line wins, and a type that matches none keeps the default. Example:
     * LIST_TYPE_HISTORY_TO_ME gives "approval/inbox/complete", while a negative type returns
     * "approval/outbox/uncomplete" and leaves listType unchanged.
     */
    public String getRequestPath(int listType) {
        String path = "approval/outbox/uncomplete";
        if (listType >= 0) {
            this.listType = listType;
            // CURRENT_ALL starts from "approval/uncomplete"; every other type starts from the
            // outbox path, which MY_APPROVAL keeps on the next line.
            String defaultPath = listType == ApprovalListItem.LIST_TYPE_CURRENT_ALL ? "approval/uncomplete" : "approval/outbox/uncomplete";
            path = listType != ApprovalListItem.LIST_TYPE_CURRENT_MY_APPROVAL ? defaultPath : path;
            path = listType == ApprovalListItem.LIST_TYPE_CURRENT_TO_ME ? "approval/inbox/uncomplete" : path;
            path = listType == ApprovalListItem.LIST_TYPE_CURRENT_NOTIFY_ME ? "approval/informMe/processing" : path;
            path = listType == ApprovalListItem.LIST_TYPE_HISTORY_ALL ? "approval/complete" : path;
            path = listType == ApprovalListItem.LIST_TYPE_HISTORY_MY_APPROVAL ? "approval/outbox/complete" : path;
            path = listType == ApprovalListItem.LIST_TYPE_HISTORY_TO_ME ? "approval/inbox/complete" : path;
            path = listType == ApprovalListItem.LIST_TYPE_HISTORY_NOTIFY_ME ? "approval/remind" : path;
        }
        return path;
    }

    protected void showNetworkErrorView() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setTitle("网络错误");
            emptyView.setMessage("您当前的网络状况不佳或不可用");
        }
    }

    protected void showEmptyApprovalView() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_approval);
            emptyView.setTitle("暂无审批");
            emptyView.setMessage("暂时还没有审批哦，点击右下角发起吧~");
        }
    }


    /**
     * Changes the list type and reloads from offset 0 without scrolling.
     */
    public void switchListType(int listType) {
        this.listType = listType;
        requestPath = getRequestPath(listType);
        requestList(-1);
    }

    /**
     * isNew replaces the content and false appends to it. The parameter items shadows the field;
     * this.items is the list the adapter shows.
     */
    protected void updateList(boolean isNew, List<ApprovalListItem> items) {
        if (swipeRefreshView != null) {
            swipeRefreshView.setRefreshing(false);
        }

        if (isNew) {
            // Cleared before the null check, so a reload whose page has no items list empties the
            // list and returns without updating the empty view or load state.
            this.items.clear();
        }

        if (items == null) {
            return;
        }

        List<ApprovalListItem> tempList = new ArrayList<>();
        // Null entries are dropped, and each kept item is tagged with the current listType.
        for (ApprovalListItem item : items) {
            if (item == null) {
                continue;
            }
            item.setListType(listType);
            tempList.add(item);
        }
        this.items.addAll(tempList);

        // The state comes from the size of the received page with nulls counted, not from the
        // filtered count: an empty page sets 2 and any other page sets 1.
        if (items.isEmpty() && swipeRefreshView != null) {
            swipeRefreshView.setState(2);
        } else if (swipeRefreshView != null) {
            swipeRefreshView.setState(1);
        }

        if (scrollPosition >= 0 && recyclerView != null) {
            recyclerView.scrollToPosition(scrollPosition);
        }

        // The empty view text is reset to the no-approval message every time, replacing a
        // network-error message left by an earlier failure.
        showEmptyApprovalView();

        // Shown only when the whole list is empty, not just the latest page.
        if (emptyView != null)
            emptyView.setVisibility(
                    this.items.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
