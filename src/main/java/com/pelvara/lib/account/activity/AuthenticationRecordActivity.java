/*
 * Shows the history of second-step verifications as a paged list with pull-to-refresh and
 * load-more. loadRecords fetches 20 entries starting at offset. A refresh resets offset to 0, so
 * the first reply replaces the list, while load-more appends and moves offset to the new list
 * size. RecordListAdapter reads the activity's records list directly, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.AuthRecordResponse;
import com.pelvara.lib.account.model.SecurityConstant;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 二次验证记录查询
 */

public class AuthenticationRecordActivity extends BaseActivity implements CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private CustomSwipeRefreshView swipeLayout;
    private EmptyView emptyView;
    private RecyclerView recordList;
    private RecordListAdapter adapter;

    private List<AuthRecordResponse.AuthRecord> records = new ArrayList<>();
    /**
     * Index of the first record the next request asks for; each non-empty reply sets it to
     * records.size().
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_authentication_record_activity);
        initToolbar();
        setTitle(R.string.auth_list);

        swipeLayout = findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_view);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setOnRefreshListener(this);

        recordList = findViewById(R.id.auth_record_list);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordListAdapter();
        HeaderAndFooterRecyclerViewAdapter recyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recordList.setAdapter(recyclerViewAdapter);

        swipeLayout.showLoading();
        loadRecords();
    }

    private void loadRecords() {
        GetRequest request = PelvaraRestClient.get("security/secondly/verification/history");
        request.tag(this)
                .param("source", String.valueOf(3))
                .param("offset", String.valueOf(offset))
                .param("limit", "20")
                .execute(new WbgResponseCallback<WbgResponse<AuthRecordResponse>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeLayout.dissmissLoading();
                    }

                    @Override
                    public void onSuccess(WbgResponse<AuthRecordResponse> response) {
                        super.onSuccess(response);
                        // A reply missing any level of data changes nothing: records, offset and
                        // the views stay as they were.
                        if (response != null && response.data != null && response.data.data != null) {
                            // Only an empty first page shows the empty view. records is not
                            // cleared in this branch, so a refresh that returns nothing keeps the
                            // old entries behind the hidden list. An empty later page goes to the
                            // else branch instead.
                            if (offset == 0 && response.data.data.isEmpty()) {
                                recordList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recordList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                if (offset == 0) {
                                    records.clear();
                                }
                                records.addAll(response.data.data);
                                adapter.notifyDataSetChanged();
                                // offset becomes the count already held, so with full pages of 20
                                // the second load asks from 20 and the third from 40.
                                offset = records.size();
                                // An empty page sets state 2 and a non-empty one state 1; an empty
                                // first page never reaches here, so it sets neither.
                                if (response.data.data.isEmpty()) {
                                    swipeLayout.setState(2);
                                } else {
                                    swipeLayout.setState(1);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoad() {
        loadRecords();
    }

    @Override
    public void onRefresh() {
        // With offset at 0 the reply clears records before adding, so the first page replaces the
        // list instead of being appended to it again.
        offset = 0;
        loadRecords();
    }

    private class RecordListAdapter extends BaseRecyclerAdapter<RecordListViewHolder> {
        @Override
        public void onBindViewHolder(RecordListViewHolder holder, int position) {
            AuthRecordResponse.AuthRecord record = records.get(position);
            holder.deviceNameView.setText(record.deviceName);
            // The content text comes from the record's source value through
            // SecurityConstant.source2Moudle, not from text stored in the record.
            holder.contentView.setText(SecurityConstant.source2Moudle(record.source));
        }

        @Override
        public RecordListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordListViewHolder(LayoutInflater.from(AuthenticationRecordActivity.this)
                    .inflate(R.layout.auth_record_list_item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }
    }

    private static class RecordListViewHolder extends RecyclerView.ViewHolder {
        private TextView deviceNameView;
        private TextView contentView;

        public RecordListViewHolder(View itemView) {
            super(itemView);
            deviceNameView = itemView.findViewById(R.id.auth_device_name);
            contentView = itemView.findViewById(R.id.auth_content);
        }
    }
}
