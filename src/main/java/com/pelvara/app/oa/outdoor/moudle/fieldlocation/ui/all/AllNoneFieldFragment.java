/*
 * Shows a paged list of FieldInfo records for one selected day, fetched from
 * "outdoorTrace/all/notrace" in pages of 20. onCreate takes the initial day from the arguments and
 * registers with EventBus, and onCreateView builds the list and runs the first refresh. Later days
 * arrive through onDateChanged or a DateChangeEvent and trigger a reload only when the calendar
 * day changes. A refresh resets offset to 0 and replaces the list, while a load-more sends the
 * current offset and appends. After each successful page, offset becomes the adapter's item count.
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
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event.DateChangeEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部外勤记录中未记录外勤部分
 */
public class AllNoneFieldFragment extends BaseFragment implements CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private AllFieldAdapter adapter;
    private CustomSwipeRefreshView refreshView;
    /**
     * Count of records already shown, sent as the request offset; for example, it is 40 after two
     * full pages of 20 and back to 0 on refresh.
     */
    private int offset = 0;
    /**
     * Day whose records are listed; loadData returns without a request while it is null.
     */
    private Date date;

    /**
     * Shows the empty view only when the list has no items; it does nothing until initViews has
     * created the adapter.
     */
    private void updateEmptyView() {
        if (adapter == null) return;
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void initViews(View view) {
        refreshView = view.findViewById(R.id.swipe_layout);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        emptyView = view.findViewById(R.id.mEmptyView);

        emptyView.setImage(R.drawable.empty_od_field);
        emptyView.setMessage("暂无数据");
        refreshView.setOnLoadListener(this);
        refreshView.setOnRefreshListener(this);
        adapter = new AllFieldAdapter(getActivity());
        // The item adapter is wrapped for header and footer support, and counts are always read
        // from the inner adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * refresh true replaces the current items and false appends to them; the request always asks
     * for 20 records starting at the current offset.
     */
    private void loadData(final boolean refresh, Date date) {
        if (null == date) {
            return;
        }

        // The day sent to the server uses compactDateFormat, while day comparisons elsewhere use
        // dateFormat.
        String dateStr = ODDateUtils.formatDate(date, ODDateUtils.compactDateFormat);

        Map<String, String> params = new HashMap<>();
        params.put("traceDate", dateStr);
        params.put("limit", String.valueOf(20));
        params.put("offset", String.valueOf(offset));

        GetRequest baseRequest = PelvaraRestClient.get("outdoorTrace/all/notrace");
        baseRequest.tag(this);
        baseRequest.params(params);
        baseRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                updateEmptyView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshView.dissmissLoading();
                refreshView.setRefreshing(false);
                refreshView.setState(2);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> response) {
                super.onSuccess(response);
                // A null response or null data leaves the list as it was, though the empty view is
                // still re-evaluated.
                if (null != response) {
                    WbgListModel<FieldInfo> listModel = response.data;
                    if (null != listModel) {
                        List<FieldInfo> items = listModel.items;
                        setItems(refresh, items);
                    }
                }
                updateEmptyView();
            }
        });
    }

    /**
     * Only the timestamp stored under "field_date" is read back, by onCreate, as the initial day.
     */
    public static AllNoneFieldFragment newInstance(int mType, long timeMills) {
        AllNoneFieldFragment fragment = new AllNoneFieldFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key", mType);
        args.putLong("field_date", timeMills);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recreates the adapter if it is missing, then derives offset from the resulting item count so
     * the next onLoad continues after the last shown record.
     */
    private void setItems(boolean refresh, List<FieldInfo> items) {
        if (adapter == null) {
            adapter = new AllFieldAdapter(getActivity());
            recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        }
        if (refresh) {
            adapter.clearItems();
            adapter.setItems(items);
        } else {
            adapter.addItems(items);
        }
        offset = adapter.getItemCount();
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        // The list is visible only while it has items and the empty view otherwise, so a refresh
        // returning an empty page swaps the list for the empty view.
        refreshView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads only when the new date's dateFormat text differs from the current one, so repeating
     * the same day keeps the list. The first date (a new page before onCreate) is only kept;
     * onCreateView loads it.
     */
    public void onDateChanged(long selectDate) {
        PelvaraLog.debug(tag, "date:" + ODDateUtils.toDate(selectDate));
        if (null == date) {
            date = ODDateUtils.toDate(selectDate);
            return;
        }
        // Comparing dateFormat text treats two timestamps on the same day, such as 09:00 and
        // 17:00, as equal, so no reload happens.
        String oldDate = ODDateUtils.formatDate(date, ODDateUtils.dateFormat);
        String selectedDate = ODDateUtils.formatTimestamp(selectDate, ODDateUtils.dateFormat);
        if (!selectedDate.equals(oldDate)) {
            date = ODDateUtils.toDate(selectDate);
            onRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; without them getArguments() is null and this line
        // throws.
        date = ODDateUtils.toDate(getArguments().getLong("field_date"));
        // Lets onEventMainThread receive DateChangeEvent posts, and the unregister in onDestroy
        // balances it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_all_none_field_fragment, container, false);
        initViews(view);
        // The first load runs only after initViews, because the callbacks touch refreshView,
        // emptyView and the adapter.
        onRefresh();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers DateChangeEvent here on the main thread; unlike onDateChanged, a first
     * date arriving while none is set loads at once instead of waiting for onCreateView.
     */
    public void onEventMainThread(DateChangeEvent event) {
        if (event == null) return;
        if (event.getDate() == null) return;
        if (null == this.date) {
            this.date = ODDateUtils.toDate(event.getDate().getTime());
            onRefresh();
            return;
        }
        String oldDate = ODDateUtils.formatDate(this.date, ODDateUtils.dateFormat);
        String selectedDate = ODDateUtils.formatTimestamp(event.getDate().getTime(), ODDateUtils.dateFormat);
        if (!selectedDate.equals(oldDate)) {
            this.date = ODDateUtils.toDate(event.getDate().getTime());
            onRefresh();
        }
    }

    @Override
    public void onLoad() {
        loadData(false, date);
    }

    @Override
    public void onRefresh() {
        // The offset is reset before the request so the server returns the first page, which
        // setItems then uses to replace the list.
        offset = 0;
        loadData(true, date);
    }
}
