/*
 * Lists member registration requests that were rejected and opens one in detail on tap. onCreate
 * builds views, creates the list and adapter, attaches them, installs the item listener and then
 * loads data. The load queries user/pending with status "4", stores the returned list in items,
 * and hands it to the adapter or shows the empty-state panel. items is shared with onItemClick,
 * which indexes it to pick the request passed to AuditDetailActivity.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.lib.account.adapter.AuditResultAdapter;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuditRejectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String AUDIT_REJECTED_STATUS = "4";
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;
    private List<RegisterAuditItemModel> items;
    private AuditResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        initToolbar();
        initViews();
        initData();
        bindAdapter();
        bindItemClickListener();
        loadRejectedItems();
    }


    private void initViews() {
        listView = findViewById(R.id.listview_pending_audit);
        emptyLayout = findViewById(R.id.pending_audit_null_ll);
        emptyTextView = findViewById(R.id.audit_null_tv);
        // A blank header row shifts every list position by one, which onItemClick compensates for.
        View header = new View(this);
        header.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(header);
        setTitle("已拒绝");
    }

    private void loadRejectedItems() {
        showDialog(getResources().getString(R.string.please_wait));
        // The status value "4" matches AuditDetailActivity.AUDIT_STATUS_REJECTED, so only rejected
        // requests are returned.
        Map<String, String> params = Collections.singletonMap("status", AUDIT_REJECTED_STATUS);
        PelvaraRestClient.get(this, "user/pending", params, new WbgResponseCallback<WbgResponse<RegisterAuditListModel>>() {
            @Override
            public void onError(String s, String s1) {
                // An error leaves the list as it was; the wait dialog is closed in onFinish.
                Toast.makeText(AuditRejectedActivity.this, s1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                RegisterAuditListModel result = response.data;
                // A response without data keeps the current items, which start as an empty list,
                // so the empty state is shown.
                if (result != null) {
                    items = result.getItems();
                }
                if (items == null || items.size() == 0) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                    // The adapter receives the same list that onItemClick indexes, so rows and
                    // clicked items stay aligned.
                    adapter.setData(items);
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the wait dialog never stays open.
                dismissDialog();
            }
        });
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTextView.setText("没有审核记录");
    }

    private void hideEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        emptyTextView.setText("");
    }

    private void initData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (adapter == null) {
            // The adapter starts without data until loadRejectedItems fills it.
            adapter = new AuditResultAdapter(this, null);
        }
    }

    private void bindAdapter() {
        // Recreates the adapter if it is missing, so setAdapter never receives null.
        if (adapter == null) {
            initData();
        }
        listView.setAdapter(adapter);
    }

    private void bindItemClickListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AuditDetailActivity.class);
        // Mode 103 makes the detail screen show the rejected image and hide the approve and reject
        // buttons.
        intent.putExtra("fromPage", 103);
        // position 0 is the list header
        intent.putExtra("userInfo", items.get(position - 1));
        startActivity(intent);
    }


}
