/*
 * Lists registration audit items with status "4", the value that AuditDetailActivity maps to its
 * rejected mode 103, and opens the detail screen for a tapped row. onCreate sets up the list with
 * a header row and an adapter, then sends the request. handleAuditList parses the reply into
 * auditItems, passes it to the adapter, and switches between the list and the empty message.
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

/**
 * 已拒绝界面
 */
public class AuditRejectedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** 标题栏 */
    private TextView cancelButton;

    private ListView listView;
    LinearLayout emptyLayout;
    TextView emptyText;

    /**
     * Adapter that ensureData creates with no data and handleAuditList fills.
     */
    AuditResultAdapter resultAdapter;

    /**
     * Backing list for onItemClick; its indexes match list rows shifted by one because of the
     * header.
     */
    List<RegisterAuditItemModel> auditItems;
    Gson gson4 = new Gson();

    /** 处理已拒绝列表的返回数据 */
    static void handleAuditList(AuditRejectedActivity activity, JSONObject object) {
        String data = "";
        if (object.has("data")) {
            data = JsonUtils.getString(object, "data");
        }
        if (!TextUtils.isEmpty(data)) {
            // A null parse keeps the previous auditItems, which starts as the empty list from
            // ensureData.
            RegisterAuditListModel model = activity.gson4.fromJson(data, RegisterAuditListModel.class);
            if (model != null) {
                activity.auditItems = model.getItems();
            }
        }
        // An empty or missing list shows the empty layout with its message, and the adapter keeps
        // whatever data it already had.
        if (activity.auditItems != null && activity.auditItems.size() != 0) {
            activity.emptyLayout.setVisibility(View.GONE);
            activity.emptyText.setText("");
            activity.resultAdapter.setData(activity.auditItems);
        } else {
            activity.emptyLayout.setVisibility(View.VISIBLE);
            activity.emptyText.setText("没有审核记录");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903377);

        listView = findViewById(R.id.listView);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyText = findViewById(R.id.emptyText);

        // A plain coloured view serves as the list header; it is added before setAdapter, which
        // older ListView versions require.
        View headerView = new View(this);
        headerView.setBackgroundColor(getResources().getColor(2131361831));
        listView.addHeaderView(headerView);

        cancelButton = findViewById(R.id.closeView);
        cancelButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.titleView)).setText("已拒绝");
        cancelButton.setText("取消");

        ensureData();
        if (resultAdapter == null) {
            ensureData();
        }
        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(this);

        //请求数据
        showLoading(getResources().getString(2131231605));
        // Status "4" selects rejected items.
        GetPendingAuditInfoApi rejectInfoApi = new GetPendingAuditInfoApi("4");
        new PelvaraHttpResponseHandler(this, rejectInfoApi, new AuditListCallback(this));
        PelvaraRestClient.execute(rejectInfoApi);
    }

    private void ensureData() {
        // Creates the list and the adapter only when they are still null, so repeated calls are
        // harmless.
        if (auditItems == null) {
            auditItems = new ArrayList<RegisterAuditItemModel>();
        }
        if (resultAdapter == null) {
            resultAdapter = new AuditResultAdapter(this, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeView:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 103);
        // The header takes position 0, so row position 1 maps to auditItems.get(0); the detail
        // screen opens in mode 103, which hides the approve and reject buttons.
        intent.putExtra("userInfo", auditItems.get(position - 1));
        startActivity(intent);
    }
}
