/*
 * Shows one day's records from the "outdoorTrace/all" endpoint in a list with pull-to-refresh and
 * load-more. The day comes first from the fragment arguments, then from setDate calls made by the
 * pager adapter and from DateChangeEvent posts received on the EventBus between onCreate and
 * onDestroy. Every day change, refresh or load-more goes through loadData, which numbers its
 * request so that a late reply for an older request is dropped. The paging flags decide whether a
 * reply replaces or extends the adapter's items. After each reply or error, the empty view follows
 * the adapter's item list.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event.DateChangeEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldMapActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外勤签到-全部外勤(有轨迹)
 */

public class AllFieldChildFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * The day whose records are shown. Only its calendar day reaches the server, because
     * buildParams formats it with compactDateFormat.
     */
    private Date date;
    private CustomSwipeRefreshView refreshView;
    private AllFieldAdapter adapter;
    private EmptyView emptyView;

    /**
     * The count of records received so far for the current day, sent as the next page's offset.
     * Each accepted reply adds its item count.
     */
    private int offset = 0;
    /**
     * This flag and isRefreshMode are set as a pair by resetPaging and onLoad. They stay as set
     * until the next such call, so every reply in between is handled the same way.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshMode = true;
    /**
     * The tab index taken from the arguments. Only index 0 sends offset and limit.
     */
    private int pageType;
    private final static int limit = 20;
    /**
     * Incremented for every request; only the response of the latest request is applied.
     */
    private int requestSeq = 0;

    /**
     * Sets the next reply to replace the list, starting from the first record. It must run before
     * loadData whenever the day changes or the list is refreshed; otherwise the old offset would
     * be sent for the new day.
     */
    private void resetPaging() {
        isRefreshMode = true;
        isLoadingMore = false;
        offset = 0;
    }

    /**
     * Uses the offset field, so the paging state must be set first. Example: on page type 0 after
     * two full pages, it sends traceDate, offset 40 and limit 20. Any other page type sends only
     * traceDate.
     */
    private Map<String, String> buildParams(int pageType, Date date) {
        String traceDate = ODDateUtils.formatDate(date, ODDateUtils.compactDateFormat);
        Map<String, String> params = new HashMap<>();
        params.put("traceDate", traceDate);

        if (pageType == 0) {
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(limit));
        }
        return params;
    }

    private void initViews(View root) {
        // Paging is reset before the list exists, so the first reply, requested from onCreateView,
        // replaces the rows.
        resetPaging();

        refreshView = root.findViewById(R.id.mSwipeRefreshView);
        refreshView.setOnLoadListener(this);
        refreshView.setOnRefreshListener(this);
        // 空数据显示
        emptyView = root.findViewById(R.id.mEmptyView);
        emptyView.setMessage("暂无轨迹");
        emptyView.setImage(R.drawable.empty_od_field);
        emptyView.setVisibility(View.GONE);

        RecyclerView mRecyclerView = root.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        adapter = new AllFieldAdapter(getActivity());
        // The RecyclerView sees the header/footer wrapper. Items, paging and clicks are still
        // handled on the inner AllFieldAdapter.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter's bind. A null item opens nothing.
                FieldInfo fieldInfo = adapter.getItem(position);
                if (fieldInfo != null) {
                    ODFieldMapActivity.runActivity(getActivity(), fieldInfo);
                }
            }
        });

    }

    private void loadData(Date date) {
        if (date == null) {
            return;
        }
        Map<String, String> params = buildParams(pageType, date);
        // The counter is raised before sending, and onSuccess compares against the field when the
        // reply arrives. Example: day A sends seq 3, then day B sends seq 4; A's late reply sees 3
        // != 4 and is ignored.
        final int seq = ++requestSeq;

        BaseRequest baseRequest = PelvaraRestClient.get("outdoorTrace/all");
        baseRequest.tag(getActivity());
        BaseRequest getRequest = (GetRequest) baseRequest;
        getRequest.params(params);
        ((GetRequest) getRequest).execute(
                new WbgResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // Errors are not checked against the sequence. The empty view is
                        // recomputed from the rows already shown, so a failed refresh keeps the
                        // old rows.
                        super.onError(errorCode, errorMessage);
                        if (adapter != null)
                            updateEmptyView(adapter.getItems());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // This runs for every request, including superseded ones. It stops both
                        // the load-more and the pull-to-refresh indicators.
                        refreshView.dissmissLoading();
                        refreshView.setRefreshing(false);
                        refreshView.setState(2);
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> wbgListModelWbgResponse) {
                        super.onSuccess(wbgListModelWbgResponse);
                        if (seq != requestSeq) {
                            return;
                        }
                        if (wbgListModelWbgResponse != null && wbgListModelWbgResponse.data != null) {
                            List<FieldInfo> fieldInfoList = wbgListModelWbgResponse.data.items;
                            if (fieldInfoList != null) {
                                // A null list leaves the offset unchanged. Example: offset 20 plus
                                // a reply of 20 items gives 40 for the next load-more.
                                offset += fieldInfoList.size();
                            }
                            // Load-more appends and refresh replaces. The load-more check comes
                            // first, so a reply after onLoad always appends.
                            if (isLoadingMore) {
                                adapter.addItems(fieldInfoList);
                            } else if (isRefreshMode) {
                                adapter.setItems(fieldInfoList);
                            }
                        }
                        if (adapter != null) {
                            updateEmptyView(adapter.getItems());
                        }
                    }
                });

    }


    /**
     * The index and time are stored as arguments, which onCreate reads back. Arguments are kept
     * when the system recreates the fragment.
     */
    public static AllFieldChildFragment newInstance(int index, long createTime) {
        PelvaraLog.log("AllFieldChildFragment","date:"+ODDateUtils.toDate(createTime));
        AllFieldChildFragment fragment = new AllFieldChildFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key", index);
        args.putLong("field_date", createTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty list shows the empty view; anything else hides it.
     */
    private void updateEmptyView(List<FieldInfo> list) {
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads only when the new timestamp falls on a different day. Example: 09:00 and 18:00 on
     * the same day give no reload. With no day set yet (a new page before onCreate) the day is
     * only kept; onCreateView loads it.
     */
    public void setDate(long createTime) {
        PelvaraLog.log(tag,"setDate"+ODDateUtils.toDate(createTime));
        if (this.date == null) {
            this.date = ODDateUtils.toDate(createTime);
        } else {
            String first = ODDateUtils.formatTimestamp(createTime, ODDateUtils.compactDateFormat);
            String second = ODDateUtils.formatDate(date, ODDateUtils.compactDateFormat);
            if (!first.equals(second)) {
                this.date = ODDateUtils.toDate(createTime);
                // The paging reset comes before the load, so the new day starts at offset 0 and
                // replaces the old day's rows.
                resetPaging();
                loadData(this.date);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the arguments set in newInstance. The day is converted from the stored
        // timestamp.
        date = ODDateUtils.toDate(getArguments().getLong("field_date"));
        pageType = getArguments().getInt("bundle_key");
        // Registration pairs with the unregister in onDestroy. EventBus delivers DateChangeEvent
        // on the main thread to the method named onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PelvaraLog.log(tag,"onCreateView");
        View root = inflater.inflate(R.layout.od_all_field_child_fragment, container, false);
        initViews(root);
        loadData(date);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A day picked in the calendar or month picker arrives here. Days are compared as dateFormat
     * strings, so a different time on the same day causes no reload. A null date is ignored.
     */
    public void onEventMainThread(DateChangeEvent event) {
        PelvaraLog.log(tag,"onEventMainThread:"+event.getDate());
        if (event.getDate() != null) {
            Date pickedDate = event.getDate();
            if (this.date == null) {
                this.date = pickedDate;
                isRefreshMode = true;
                isLoadingMore = false;
                resetPaging();
                loadData(this.date);
            } else {
                String target = ODDateUtils.formatDate(pickedDate, ODDateUtils.dateFormat);
                String curr = ODDateUtils.formatDate(this.date, ODDateUtils.dateFormat);
                if (!target.equals(curr)) {
                    this.date = pickedDate;
                    isRefreshMode = true;
                    isLoadingMore = false;
                    resetPaging();
                    loadData(this.date);
                }
            }
        }
    }

    @Override
    public void onLoad() {
        isRefreshMode = false;
        isLoadingMore = true;
        loadData(date);
    }

    @Override
    public void onRefresh() {
        // Goes back to the first page, and the reply replaces the list.
        resetPaging();
        loadData(date);
    }
}
