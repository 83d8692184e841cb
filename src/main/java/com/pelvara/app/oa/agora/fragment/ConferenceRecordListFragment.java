/*
 * Shows the user's call records as a paged, pull-to-refresh list backed by the agora/record
 * endpoint, 20 records per page. A refresh fetches offset 0, cache first and then the network, and
 * replaces the list. It runs on create, on pull, and one second after a call result event of type
 * 3. A load-more fetches from offset records.size() and appends. Both routes end in
 * onRecordsLoaded, which updates the adapter, the footer state, the hasNoMore flag and the
 * empty-data view. The records list is given to the adapter by reference, so it is changed in
 * place rather than replaced.
 */
package com.pelvara.app.oa.agora.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.ConferenceRecordActivity;
import com.pelvara.app.oa.agora.adapter.ConferenceListAdapter;
import com.pelvara.app.oa.agora.event.CallResultEvent;
import com.pelvara.app.oa.agora.model.CallingRecordModel;
import com.lanritor.contact.OnContactBookChanged;
import com.pelvara.app.oa.core.adapter.BaseRecyclerAdapter;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：通话记录页面
 */
public class ConferenceRecordListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,CustomSwipeRefreshView.OnLoadListener {
    private static final String logTag = ConferenceRecordListFragment.class.getSimpleName();
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_info)
    RelativeLayout infoLayout;
    @BindView(R.id.iv_info)
    ImageView infoImageView;
    @BindView(R.id.tv_info)
    TextView infoTextView;
    BaseRecyclerAdapter adapter;
    /**
     * The same list object is handed to ConferenceListAdapter and read by the click listener, so
     * reassigning it would detach the adapter.
     */
    List<CallingRecordModel> records = new ArrayList<>();

    /**
     * Message what=1 is posted with a 1 s delay by the CallResultEvent handler and triggers a full
     * refresh; the no-argument Handler runs on the thread that creates the fragment.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshAfterEvent();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conference_record_list, container, false);
        // Binding must precede initViews, which uses the bound fields.
        ButterKnife.bind(this, rootView);
        // The check avoids registering twice if onCreateView runs again for the same instance,
        // since registration lasts until onDestroy and EventBus rejects a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        refreshRecords();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新数据
     */
    private void refreshRecords() {
        loadRecords(-1);
    }

    /**
     * 初始化列表和空数据提示
     */
    private void initViews() {
        initAdapter();
        // The empty hint shows until the first load arrives and onRecordsLoaded decides from the
        // real count.
        setEmptyViewVisible(true);
    }

    /**
     * Hides the whole list; only a later successful load makes it visible again.
     */
    private void showNetworkError() {
        mSwipeRefreshView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_network_error));
        infoTextView.setText("网络不给力，请检查网络设置");
    }

    /**
     * 设置空数据提示View的显示或隐藏
     */
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            infoLayout.setVisibility(View.VISIBLE);
            infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_agora_chat));
            infoTextView.setText("暂无通话记录");
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        adapter = new ConferenceListAdapter(getContext(), records);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // A tap opens the record screen with the fields of the tapped record.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CallingRecordModel model = records.get(position);
                ConferenceRecordActivity.navConferenceRecordActivity(getContext(),model.channelId,model.createdById,model.type,model.createdAt,model.talkSeconds,model.principals);
            }
        });
        // Wrapped so the swipe view can drive a loading footer under the rows.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }

    /**
     * Set when a page comes back empty; while true onLoad sends no request; each loadRecords call
     * clears it.
     */
    private boolean hasNoMore = false;
    /**
     * Row to scroll to after a load; -1 means no scrolling.
     */
    private int scrollPosition = -1;

    /**
     * The parameter shadows the field: the end check uses the fetched page, the empty-view check
     * uses the accumulated this.records. A load-more that returns 0 rows after 40 shown sets
     * TheEnd and hasNoMore, and the empty hint stays hidden. A refresh that returns 0 clears the
     * list and shows the hint. A short but non-empty page leaves the footer Normal, so the end is
     * noticed only once a request returns nothing.
     */
    private void onRecordsLoaded(boolean refresh, List<CallingRecordModel> records) {
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setVisibility(View.VISIBLE);
        if (refresh) {
            this.records.clear();
        }
        //拼接
        this.records.addAll(records);
        adapter.notifyDataSetChanged();
        //判断没有数据了
        if (records.isEmpty()) {
            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
            hasNoMore = true;
        } else {
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        }
        if (scrollPosition >= 0) mRecyclerView.scrollToPosition(scrollPosition);
        //没有数据了
        setEmptyViewVisible(this.records.size() != 0 ? false : true);

    }

    @Override
    public void onRefresh() {
        loadRecords(-1);
    }

    @Override
    public void onLoad() {
        // With 40 records held the request asks for offset 40, limit 20; unlike refresh it uses no
        // cache and has no error or finish handling.
        if (!hasNoMore) {
            // Cleared so an appended page does not move the scroll position.
            scrollPosition = -1;
            PelvaraRestClient.get("agora/record").tag(this).params("offset", records.size() + "").params("limit", "20")
                    .execute(new WbgResponseCallback<WbgResponse<List<CallingRecordModel>>>() {
                        @Override
                        public void onSuccess(WbgResponse<List<CallingRecordModel>> result) {
                            super.onSuccess(result);
                            List<CallingRecordModel> recordInfos = result.data;
                            // A null data field leaves the list and footer as they are.
                            if (recordInfos != null) {
                                onRecordsLoaded(false, recordInfos);
                            }
                        }
                    });
        } else {
            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
        }
    }

    private void refreshAfterEvent() {
        onRefresh();
    }

    /**
     * 加载通话记录数据
     *
     * @param position 加载后滚动到的位置，小于0时不滚动
     */
    private void loadRecords(int position) {
        // Reset here so load-more works again after any refresh.
        hasNoMore = false;
        mSwipeRefreshView.showLoading();
        scrollPosition = position;
        // Only the first page is cached, under a fixed key; since refresh is true, every result
        // delivered here replaces the list instead of appending.
        PelvaraRestClient.get("agora/record").tag(this).params("offset", 0 + "").params("limit", 20 + "")
                .cacheKey("agora_record_list_cache_agora/record").cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<List<CallingRecordModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<CallingRecordModel>> result) {
                        super.onSuccess(result);
                        List<CallingRecordModel> recordInfos = result.data;
                        if (recordInfos != null) {
                            onRecordsLoaded(true, recordInfos);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the indicator raised by showLoading, whatever the outcome.
                        mSwipeRefreshView.dissmissLoading();
                    }

                    @Override
                    public void onError(String code,String msg) {
                        super.onError(code,msg);
                        PelvaraLog.error(logTag, msg);
                        // The list is hidden and the network error hint shown in its place.
                        showNetworkError();
                    }

                });
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(final CallResultEvent callResultEvent) {
        // Only type 3 triggers a refresh; each such event queues its own delayed message, so two
        // events give two refreshes.
        if (callResultEvent.type == 3) {
            messageHandler.sendEmptyMessageDelayed(1, 1 * 1000);
        }
    }

    /**
     * 通讯清单更改需要刷新列表
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OnContactBookChanged event) {
        // Redraws the rows without fetching; the record data stays the same.
        adapter.notifyDataSetChanged();
    }

}
