/*
 * Shows the list of registrations whose audit has passed, fetched from the pending-user endpoint
 * with status "1". onCreate builds the views, wraps an empty list in an adapter, attaches the
 * adapter and only then sends the request. The callback either shows the empty-state block or
 * hands the fetched list to the adapter. The items field is shared by the callback and the click
 * handler, so a tapped row is looked up in the same list the adapter shows, and that item is
 * passed to the detail screen.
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
import com.pelvara.app.oa.account.adapter.AuditResultAdapter;
import com.pelvara.app.oa.account.model.RegisterAuditItemModel;
import com.pelvara.app.oa.account.model.RegisterAuditListModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.RestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已经通过
 */
public class HasAuditPassedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Sent as the "status" query parameter to select passed audits.
     */
    public static final String HAS_AUDIT_PASSED_STATUS = "1";

    private ListView listView;
    private List<RegisterAuditItemModel> items;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AuditResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        setupToolbar();
        initViews();
        initData();
        initAdapter();
        initListeners();
        // Runs last because the callback uses the adapter and the empty-state views, which the
        // earlier calls in this sequence create.
        loadPassedList();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_pending_audit);
        emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
        emptyText = (TextView) findViewById(R.id.audit_null_tv);
        // A blank view is added as a list header, so adapter rows start at list position 1;
        // onItemClick relies on this offset.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(view);
        setTitle("已通过");
    }

    private void loadPassedList() {
        showDialog(getResources().getString(R.string.please_wait));
        RestClient.get(this, "user/pending", Collections.singletonMap("status", HAS_AUDIT_PASSED_STATUS),
                new HttpCallback<WbgResponse<RegisterAuditListModel>>() {
                    @Override
                    public void onError(String errCode, String errMsg) {
                        Toast.makeText(HasAuditPassedActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                        RegisterAuditListModel model = response.data;
                        // If the response has no data, items keeps its previous list, which after
                        // onCreate is the empty list from initData, so the empty state is shown.
                        if (model != null) {
                            items = model.getItems();
                        }
                        if (null == items || items.size() == 0) {
                            showEmptyState();
                        } else {
                            hideEmptyState();
                            // The adapter was built around the initial list; the fetched list
                            // replaces the items field and is pushed with setData, so rows and
                            // clicks use the same list.
                            adapter.setData(items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the wait dialog opened at the start of loadPassedList.
                        dismissDialog();
                    }
                });
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有审核记录");
    }

    private void hideEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }

    private void initData() {
        // Both null checks make initData safe to call more than once; initAdapter calls it again
        // when no adapter exists yet.
        if (items == null) {
            items = new ArrayList<RegisterAuditItemModel>();
        }
        if (adapter == null) {
            adapter = new AuditResultAdapter(this, items);
        }
    }

    private void initAdapter() {
        if (adapter == null) {
            initData();
        }
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 102);
        // position 0 is the header view
        intent.putExtra("userInfo", items.get(position - 1));
        startActivity(intent);
    }
}
