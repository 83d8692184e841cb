/*
 * Shows the list of audit records returned by the server, with an empty-state view when there are
 * none. onCreate builds the list, binds an adapter to the shared items list, shows a loading
 * indicator and sends a GetPendingAuditInfoApi request with an AuditPassedResponseHandler
 * attached. showAuditResult takes a response JSON object, parses its "data" field into items, and
 * either hands them to the adapter or shows the empty view. Tapping a row opens
 * AuditDetailActivity with that record.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvara.oa.adapter.AuditResultAdapter;
import com.pelvara.oa.model.RegisterAuditItemModel;
import com.pelvara.oa.model.RegisterAuditListModel;
import com.pelvara.oa.net.GetPendingAuditInfoApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HasAuditPassedActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ListView lv_data;
    private TextView tv_cancel;

    LinearLayout ll_emptyView;
    TextView tv_emptyView;

    AuditResultAdapter adapter;
    /**
     * Backs the adapter from initAdapter on; showAuditResult may replace the reference, and the
     * adapter only sees the new list through setData.
     */
    List<RegisterAuditItemModel> items;
    Gson gson7 = new Gson();

    // 解析审核记录并刷新列表，没有记录时显示空视图
    static void showAuditResult(HasAuditPassedActivity activity, JSONObject response) {
        // Starts empty so that a response without a "data" key skips parsing and keeps the current
        // items.
        String data = "";
        if (response.has("data")) {
            data = JsonUtils.getString(response, "data");
        }
        if (!TextUtils.isEmpty(data)) {
            RegisterAuditListModel model = activity.gson7.fromJson(data, RegisterAuditListModel.class);
            // A null parse result leaves items as they were, which at first is the empty list from
            // initAdapter.
            if (model != null) {
                activity.items = model.getItems();
            }
        }
        // Both a null and an empty list take the empty-view branch.
        if (activity.items != null && activity.items.size() != 0) {
            activity.ll_emptyView.setVisibility(View.GONE);
            activity.tv_emptyView.setText("");
            activity.adapter.setData(activity.items);
        } else {
            activity.ll_emptyView.setVisibility(View.VISIBLE);
            activity.tv_emptyView.setText("没有审核记录");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_with_empty);
        lv_data = findViewById(R.id.lv_data);

        ll_emptyView = findViewById(R.id.ll_emptyView);
        tv_emptyView = findViewById(R.id.tv_emptyView);

        View blankView = new View(this);
        blankView.setBackgroundColor(getResources().getColor(R.color.background5));
        // The header occupies list position 0, so every data row is shifted down by one.
        lv_data.addHeaderView(blankView);

        tv_cancel = findViewById(R.id.tv_left_txt);
        TextView tv_title = findViewById(R.id.tv_title_txt);
        tv_title.setText("已通过");
        tv_cancel.setText("取消");
        tv_cancel.setOnClickListener(this);
        initAdapter();
        if (adapter == null) initAdapter();
        lv_data.setAdapter(adapter);
        lv_data.setOnItemClickListener(this);

        this.showLoading(getResources().getString(R.string.loading));
        GetPendingAuditInfoApi apiRequest = new GetPendingAuditInfoApi("1");
        AuditPassedResponseHandler apiHandler = new AuditPassedResponseHandler(this);
        new PelvaraHttpResponseHandler(this,
                apiRequest, apiHandler);
        PelvaraRestClient.execute(apiRequest);
    }



    /**
     * Creates the list and the adapter only when they are still null, so a repeat call changes
     * nothing.
     */
    private void initAdapter() {
        if (items == null)
            items = new ArrayList<RegisterAuditItemModel>();
        if (adapter == null)
            adapter = new AuditResultAdapter(this, items);
    }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.tv_left_txt) {
                this.finish();
            }
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(HasAuditPassedActivity.this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 102);
        // Subtracts one for the header view: tapping position 1 opens items.get(0).
        intent.putExtra("userInfo",items.get(position-1));
        startActivity(intent);
    }
}
