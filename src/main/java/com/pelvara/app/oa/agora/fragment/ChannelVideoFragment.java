/*
 * Shows a paged, pull-to-refresh list of video broadcast records loaded from the
 * agora/broadcast/broadcast_list endpoint. onCreateView binds the views, registers with EventBus
 * if not yet registered and calls initViews, which sets up the adapter and listeners and starts
 * the first refresh. onRefresh reloads from offset 0 and replaces the list, while onLoad appends
 * the next page of 20 at the current list size. Both pass their results through updateChannels,
 * which keeps the shared channelList, the reachedEnd flag and the empty-state views in step.
 * Leaving a channel reloads the list, and a contact-book change only redraws the rows.
 */
package com.pelvara.app.oa.agora.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;
import com.pelvara.app.oa.agora.adapter.VideoChannelListAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView refreshView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.layout_empty)
    LinearLayout empty_layout;
    @BindView(R.id.iv_info)
    ImageView empty_iv;
    @BindView(R.id.tv_info)
    TextView empty_tv;

    /**
     * The adapter is built on this same list object, so it is only changed in place; its size also
     * serves as the offset for the next page.
     */
    private List<VideoChannelInfo> channelList = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    /**
     * Set once a page comes back empty; onLoad then sends no requests until onRefresh clears it.
     */
    private boolean reachedEnd = false;

    private void initViews() {
        adapter = new VideoChannelListAdapter(getContext(), channelList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChannelDetailActivity.runActivity(getContext(), channelList.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);

        // Shown before the first refresh so the screen is not blank while it runs; updateChannels
        // hides it once any rows exist.
        showEmptyState(true);
        onRefresh();
    }

    private void showEmptyState(boolean show) {
        if (show) {
            empty_layout.setVisibility(View.VISIBLE);
            empty_iv.setImageResource(R.drawable.empty_agora_chat);
            empty_tv.setText("暂无通话记录");
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole refresh view; only a later updateChannels call makes it visible again.
     */
    private void showErrorState() {
        refreshView.setVisibility(View.GONE);
        empty_layout.setVisibility(View.VISIBLE);
        empty_iv.setImageResource(R.drawable.empty_network_error);
        empty_tv.setText("网络不给力，请检查网络设置");
    }

    /**
     * clear is true for a refresh and false for a load-more page. Example: 20 rows and a 20-item
     * page give 40 rows and state 1; an empty page next sets state 2 and reachedEnd.
     */
    private void updateChannels(boolean clear, List<VideoChannelInfo> channels) {
        if (clear) {
            channelList.clear();
        }
        channelList.addAll(channels);
        adapter.notifyDataSetChanged();
        refreshView.setVisibility(View.VISIBLE);
        // A short page, say 7 items, still sets state 1; the end is only found by the next, empty
        // response.
        if (channels.isEmpty()) {
            // no more pages
            refreshView.setState(2);
            reachedEnd = true;
        } else {
            refreshView.setState(1);
        }
        // Tests the whole list, so an empty load-more page after earlier rows keeps them visible.
        showEmptyState(channelList.size() == 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_record_list, container, false);
        ButterKnife.bind(this, view);
        // The check is needed because unregistering happens only in onDestroy: if the view is
        // rebuilt while the fragment lives on, onCreateView runs again while still registered, and
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription lasts for the fragment's whole life, across any rebuilds of its view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread; posting to refreshView defers the reload to the
     * view's message queue.
     */
    public void onEventMainThread(LeaveChannelEvent leaveEvent) {
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    @Override
    public void onLoad() {
        // At the end, only the end state is shown again and no request is sent.
        if (reachedEnd) {
            refreshView.setState(2);
            return;
        }

        // With 40 rows loaded this asks for offset 40 and limit 20; only success is handled, and
        // null data changes nothing.
        PelvaraRestClient.get("agora/broadcast/broadcast_list")
                .tag(this)
                .params("offset", String.valueOf(channelList.size()))
                .params("limit", String.valueOf(20))
                .execute(new WbgResponseCallback<WbgResponse<List<VideoChannelInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<VideoChannelInfo>> response) {
                        List<VideoChannelInfo> channels = response.data;
                        if (channels != null) {
                            updateChannels(false, channels);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Cleared first so that load-more works again after a refresh.
        reachedEnd = false;
        refreshView.showLoading();

        PelvaraRestClient.get("agora/broadcast/broadcast_list")
                .tag(this)
                .params("offset", String.valueOf(0))
                .params("limit", String.valueOf(20))
                .cacheKey("agora_video_record_list_cache")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<List<VideoChannelInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<VideoChannelInfo>> response) {
                        List<VideoChannelInfo> channels = response.data;
                        if (channels != null) {
                            updateChannels(true, channels);
                        }
                        // Sends a local broadcast with an amount of 0 after a successful refresh;
                        // getContext is checked because the fragment may be detached by the time
                        // the response arrives.
                        Intent intent = new Intent("com.pelvara.oa.action.agora.missed");
                        intent.putExtra("amount", 0);
                        if (getContext() != null) {
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Only a failed refresh shows the error state; a failed load-more leaves
                        // the current rows in place.
                        showErrorState();
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading indicator that showLoading opened at the start of
                        // this method.
                        refreshView.dissmissLoading();
                    }
                });
    }

    public void onEventMainThread(OnContactBookChanged changed) {
        // Redraws the existing rows without fetching again.
        adapter.notifyDataSetChanged();
    }
}
