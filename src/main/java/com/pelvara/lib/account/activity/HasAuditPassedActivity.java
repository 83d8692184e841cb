/*
 * Shows registrations whose audit status is "1", loaded from "user/pending" into an
 * AuditResultAdapter; tapping a row opens AuditDetailActivity for that entry. onCreate builds the
 * views and a header, creates the list and adapter, attaches them, then starts the request. On
 * success the response list replaces items and goes to the adapter, or an empty message shows when
 * nothing came back. A please-wait dialog stays up until the request finishes, whether it succeeds
 * or fails.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.app.oa.account.activity.AuditDetailActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.AuditResultAdapter;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 已经审核通过
 */
public class HasAuditPassedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Created once in initData and reused; bindAdapter and the success callback both expect it to
     * be non-null.
     */
    private AuditResultAdapter adapter;
    public static final String HAS_AUDIT_PASSED_STATUS = "1";
    /**
     * Starts as an empty list and is replaced by the server's list on success. onItemClick indexes
     * it, so it must match what the adapter shows.
     */
    private List<RegisterAuditItemModel> items;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;
    private ListView listView;

    /**
     * Calls initData if no adapter exists yet; in onCreate initData has already run, so only
     * setAdapter has an effect.
     */
    private void bindAdapter() {
        if (adapter == null) {
            initData();
        }
        listView.setAdapter(adapter);
    }

    /**
     * 查询状态为已经审核通过的uri
     */
    private void loadPassedAudits() {
        // The only query parameter is status; singletonMap gives an immutable one-entry map.
        Map<String, String> paramMap = Collections.singletonMap("status", HAS_AUDIT_PASSED_STATUS);
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.get(this, "user/pending", paramMap, new WbgResponseCallback<WbgResponse<RegisterAuditListModel>>() {
            @Override
            public void onError(String code, String msg) {
                Toast.makeText(HasAuditPassedActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                // When data is null, items keeps its previous value. On the first load that is the
                // empty list, which leads to the empty state.
                if (response.data != null) {
                    items = response.data.getItems();
                }
                if (null == items || items.size() == 0) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                    // From here items refers to the server's list, the same list onItemClick
                    // reads.
                    adapter.setData(items);
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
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
            adapter = new AuditResultAdapter(this, items);
        }
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(this);
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTextView.setText("没有审核记录");
    }

    private void initView() {
        listView = findViewById(R.id.listview_pending_audit);
        emptyLayout = findViewById(R.id.pending_audit_null_ll);
        emptyTextView = findViewById(R.id.audit_null_tv);
        // A blank header view is added before bindAdapter sets the adapter. This shifts list
        // positions one ahead of indexes in items.
        View topView = new View(this);
        topView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(topView);
        setTitle("已通过");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        initToolbar();
        initView();
        initData();
        bindAdapter();
        setItemClickListener();
        loadPassedAudits();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AuditDetailActivity.class);
        // Passes fromPage 102 and the tapped entry as userInfo extras.
        intent.putExtra("fromPage", 102);
        // skip the header view
        position -= 1;
        // Example: tapping the first real row gives position 1, which becomes index 0.
        intent.putExtra("userInfo", items.get(position));
        startActivity(intent);
    }
}
