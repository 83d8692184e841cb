/*
 * Screen that lists forms fetched from a remote endpoint and lets the user pick one to associate
 * with a form element. onCreate reads the element id and relation id from the Intent, builds the
 * list and then posts a request whose path holds the relation id. The response's "data" list is
 * copied into dataList, which the inner adapter shares. Tapping a row posts an NcAssociateEvent on
 * EventBus that carries the element id and the chosen row map, then closes the screen. The empty
 * view replaces the list when the result is empty or the server reports an error message.
 */
package com.pelvara.app.oa.approval.nc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NcAssociateSelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private CustomSwipeRefreshView refreshLayout;
    private RecyclerView recyclerView;
    private SelectNcFormAdapter adapter;
    /**
     * This list is shared by reference with SelectNcFormAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private String elementId;
    private int relationId;
    private View emptyView;
    private TextView emptyTitle;
    private TextView emptyHint;
    private ImageView emptyImage;

    /**
     * The extra keys here must match those read back in initData.
     */
    public static void runActivity(Context context, String elementId, int relationId) {
        Intent intent = new Intent(context, NcAssociateSelectActivity.class);
        intent.putExtra("elementId", elementId);
        intent.putExtra("relationId", relationId);
        context.startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_select_nc_form);
        refreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);
        emptyImage = findViewById(R.id.empty_image);
        emptyTitle = findViewById(R.id.tv_empty_title);
        emptyHint = findViewById(R.id.tv_empty_hint);
        // initData must run first because getData builds the URL from relationId. initView must
        // run before getData so the adapter exists when the response arrives.
        initData();
        initView();
        getData();
    }

    private void initData() {
        Intent intent = getIntent();
        elementId = intent.getStringExtra("elementId");
        // Without a relationId extra the value falls back to 71.
        relationId = intent.getIntExtra("relationId", 71);
    }

    private void initView() {
        initToolbar();
        setTitle("选择关联表单");
        emptyImage.setImageResource(R.drawable.empty_approval);
        emptyTitle.setText("暂无审批");
        // INVISIBLE keeps the hint's layout space, so the empty view does not shift.
        emptyHint.setVisibility(View.INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectNcFormAdapter(this, dataList);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // Pull-to-refresh calls onRefresh, which reruns the same request.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getData();
    }

    private void getData() {
        if (refreshLayout != null) {
            refreshLayout.showLoading();
        }
        // 获取NC所有表单数据
        String url = String.format("access/func/%s", relationId);
        BaseRequest request = PelvaraRestClient.post(url);
        request.tag(this);
        // Assumes PelvaraRestClient.post returns a PostRequest; otherwise this cast throws.
        PostRequest postRequest = (PostRequest) request;
        // The endpoint is posted an empty JSON object as its body.
        postRequest.body("{}");
        postRequest.execute(new WbgResponseCallback<WbgResponse<Map<String, Object>>>() {
            @Override
            public void onSuccess(WbgResponse<Map<String, Object>> response) {
                super.onSuccess(response);
                if (response != null && response.data != null) {
                    // status is compared to the string "0", so a numeric 0 in the response map
                    // would take the error branch.
                    if ("0".equals(response.data.get("status"))) {
                        // The old rows are cleared before parsing, so a refresh replaces the list
                        // instead of appending to it.
                        dataList.clear();
                        List<Map<String, Object>> data = new ArrayList<>();
                        try {
                            // If "data" is not a List the cast throws, the exception is swallowed,
                            // and data stays the empty list, so the empty view is shown.
                            data = (List<Map<String, Object>>) response.data.get("data");
                        } catch (ClassCastException e) {
                        }
                        if (data == null || data.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            dataList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero status with no "message" key changes no views; only the
                        // loading indicator is dismissed below.
                        if (response.data.containsKey("message")) {
                            Toast.makeText(NcAssociateSelectActivity.this, (String) response.data.get("message"), Toast.LENGTH_SHORT).show();
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // This runs after every success callback, whichever branch above was taken.
                if (refreshLayout != null) {
                    refreshLayout.dissmissLoading();
                }
            }
        });
    }

    private class SelectNcFormAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Map<String, Object>> data;
        private LayoutInflater inflater;
        /**
         * The selection starts as an empty map, so no row matches it until one is tapped.
         */
        private Map<String, Object> selectedForm;

        SelectNcFormAdapter(Context context, List<Map<String, Object>> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
            selectedForm = new HashMap<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.select_nc_form_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Map<String, Object> item = data.get(position);
            holder.formTitle.setText((String) item.get("name"));
            // Recycled rows may still hold an earlier row's amount, so the text is reset before
            // the optional fill.
            holder.money.setText("");
            // "money" must be a CharSequence or absent; any other type makes this cast throw.
            if (!TextUtils.isEmpty((CharSequence) item.get("money"))) {
                holder.money.setText(String.format("金额：%s", item.get("money")));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            // "billdate" must be a String of epoch milliseconds; if it is missing or not numeric,
            // parseLong throws while the row binds.
            holder.updateTime.setText(format.format(new Date(Long.parseLong((String) item.get("billdate")))));
            holder.supplier.setText("");
            // The supplier name is nested as a "name" entry in a map; any other shape leaves the
            // field blank.
            Object object = item.get("supplier");
            if (object instanceof Map) {
                Map<String, Object> data = (Map<String, Object>) object;
                if (data.containsKey("name")) {
                    holder.supplier.setText((String) data.get("name"));
                }
            }
            // Rows are matched to the selection by billno, so a row without a billno is never
            // shown as checked.
            if (item.get("billno") != null && item.get("billno").equals(selectedForm.get("billno"))) {
                holder.selectBox.setChecked(true);
            } else {
                holder.selectBox.setChecked(false);
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The whole row map becomes the selection and is sent as the event extras,
                        // with elementId as the event title so the receiver can tell which element
                        // asked.
                        selectedForm = item;
                        notifyDataSetChanged();
                        NcAssociateEvent event = new NcAssociateEvent();
                        event.setTitle(elementId);
                        event.setExtras(selectedForm);
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows.
            return data == null ? 0 : data.size();
        }
    }

    /**
     * Caches the row's child views once per inflated item so binding does not look them up again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox selectBox;
        TextView formTitle;
        TextView money;
        TextView supplier;
        TextView updateTime;
        ViewHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.select_form_btn);
            formTitle = itemView.findViewById(R.id.form_title);
            money = itemView.findViewById(R.id.money);
            supplier = itemView.findViewById(R.id.supplier);
            updateTime = itemView.findViewById(R.id.update_time);
        }
    }
}
