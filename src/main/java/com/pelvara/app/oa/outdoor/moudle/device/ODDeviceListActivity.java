/*
 * Shows the device records for the uuid passed in the intent, paging them from the outdoor/device
 * endpoint into ODDeviceAdapter as one flat list: a count header, then the records, then the uuid
 * as footer. onCreate reads the uuid and createAt and loads the first page. Pull-to-refresh
 * restarts from offset zero, and load-more continues from the number of records already held.
 * Every answered request rebuilds adapterItems, the list given to the adapter, and then notifies
 * the adapter, with offset kept equal to the size of items.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.DeviceInfo;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ODDeviceListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    private ODDeviceAdapter adapter;
    /**
     * Index of the next record to request; it is set to items.size() after every response and
     * reset to 0 only by onRefresh.
     */
    private int offset;
    private String uuid;
    private long createAt;
    /**
     * items holds only the records loaded so far, while adapterItems wraps them with the header
     * and footer entries the adapter expects.
     */
    private List<OutdoorListItem> items = new ArrayList<>();
    private List<Object> adapterItems = new ArrayList<>();
    private static final int PAGE_SIZE = 30;
    private int personCount = 0;

    private void updateEmptyState() {
        // Emptiness is judged only by the loaded records, ignoring the header and footer entries.
        if (items.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void loadDevices(final boolean refresh) {
        // Without a uuid no request is made; initView has already left only the empty view showing
        // in that case.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(PAGE_SIZE));
        params.put("uuid", uuid);
        // The date parameter is derived from createAt through ODDateUtils.getDayStartMillis
        // instead of being sent as is.
        params.put("date", String.valueOf(ODDateUtils.getDayStartMillis(createAt)));
        BaseRequest request = PelvaraRestClient.get("outdoor/device");
        request.params(params);
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<DeviceInfo>>() {
            @Override
            public void onSuccess(WbgResponse<DeviceInfo> response) {
                super.onSuccess(response);
                if (response != null && response.data != null) {
                    DeviceInfo deviceInfo = response.data;
                    bindDeviceInfo(deviceInfo, refresh);
                }
                updateEmptyState();
            }

            @Override
            public void onError(String message, String errorCode) {
                super.onError(message, errorCode);
                // On error bindDeviceInfo receives null, which keeps the current rows but still
                // resets offset and redraws.
                bindDeviceInfo(null, refresh);
                updateEmptyState();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mSwipeRefreshView.dissmissLoading();
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(2);
            }
        });
    }

    /**
     * Rebuilds the whole adapter list on every answered request; a failed one (null info) leaves
     * the list as shown. A refresh takes the new person count and drops the old records, while
     * load-more appends to them. The header always shows the count from the last refresh.
     */
    private void bindDeviceInfo(DeviceInfo info, boolean refresh) {
        if (info != null) {
            adapterItems.clear();
            if (refresh) {
                personCount = info.personCount;
                items.clear();
            }
            // Entry order matters to ODDeviceAdapter: an Integer comes first for the header, then
            // the records, then the uuid String as the footer.
            adapterItems.add(Integer.parseInt(String.valueOf(personCount)));
            List<OutdoorListItem> newItems = info.items;
            if (newItems != null) {
                items.addAll(newItems);
            }
            adapterItems.addAll(items);
            adapterItems.add(uuid);
        }
        // offset becomes the number of records held, so after a refresh returning 30 records the
        // next load-more asks for offset 30; after an error it stays at the current count.
        offset = items.size();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // offset is reset before loading so the refresh asks for the first page; loadDevices(true)
        // then drops the old records when the answer arrives.
        offset = 0;
        loadDevices(true);
    }

    @Override
    public void onLoad() {
        // Load-more keeps the current offset, and bindDeviceInfo appends the answer to items.
        loadDevices(false);
    }

    private void initView() {
        initToolbar();
        setTitle("设备信息");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ODDeviceAdapter(this, adapterItems);
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mEmptyView.setMessage("未获取设备信息");
        mEmptyView.setImage(R.drawable.empty_device_info);
        // Without a uuid the list and refresh layout are hidden and only the empty view shows,
        // since loadDevices will never request data.
        if (TextUtils.isEmpty(uuid)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mSwipeRefreshView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public static void runActivity(Context context, String uuid, long createAt) {
        // A null context is ignored; createAt travels as a long extra and is read back with 0 as
        // its default.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODDeviceListActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("createAt", createAt);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_device_list_activity);
        ButterKnife.bind(this);
        uuid = getIntent().getStringExtra("uuid");
        createAt = getIntent().getLongExtra("createAt", 0);
        initView();
        // The first load is a refresh, so it sets personCount and starts from offset 0.
        mSwipeRefreshView.showLoading();
        loadDevices(true);
    }
}
