/*
 * Lists pending registration applications and lets the user approve or reject each one, or open it
 * in a detail screen. onCreate builds the list with a one-row header, shows a loading indicator
 * and requests the pending list. handlePendingAudits parses the response's data field, and
 * refreshView switches between the list and an empty message. Approve and reject come back from
 * the adapter through AuditCallBack, check the row and the user, then send a request whose
 * callback receives the row position. Returning from the detail screen with a success code removes
 * the opened row locally.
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
import com.pelvara.oa.adapter.AuditCallBack;
import com.pelvara.oa.adapter.PendingAuditAdapter;
import com.pelvara.oa.model.RegisterAuditItemModel;
import com.pelvara.oa.model.RegisterAuditListModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.FreeRegisterApproveApi;
import com.pelvara.oa.net.FreeRegisterRejectApi;
import com.pelvara.oa.net.GetPendingAuditInfoApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendingAuditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AuditCallBack {
    private TextView cancelButton;

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private ListView listView;

    /**
     * A single Gson instance, reused for every parse.
     */
    Gson gson9 = new Gson();

    /**
     * Replaced as a whole by handlePendingAudits, and shrunk by index after an audit made in the
     * detail screen.
     */
    List<RegisterAuditItemModel> registerAuditItems;
    PendingAuditAdapter auditAdapter;

    /**
     * Index in registerAuditItems of the row last opened, or -1 when none; reset after it has been
     * handled.
     */
    private int selectedPosition = -1;

    // Parses the "data" field of the pending audit response and refreshes the list
    final void handlePendingAudits(JSONObject object) {
        // Missing or empty data leaves the current list as it is, and the view is refreshed in
        // every case.
        String data = "";
        if (object.has("data")) {
            data = JsonHelper.getString(object, "data");
        }
        if (!TextUtils.isEmpty(data)) {
            RegisterAuditListModel model = gson9.fromJson(data, RegisterAuditListModel.class);
            if (model != null) {
                // If getItems gives null, refreshView shows the empty message.
                registerAuditItems = model.getItems();
            }
        }
        refreshView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendingaudit);
        listView = findViewById(R.id.pendingaudit_listView);
        emptyLayout = findViewById(R.id.rootLayout);
        emptyText = findViewById(R.id.textView);

        // headview
        View header = new View(PendingAuditActivity.this);
        header.setBackgroundColor(getResources().getColor(R.color.newcalendar_divider_line));
        listView.addHeaderView(header);


        cancelButton = findViewById(R.id.addcustomer_back_btn);
        cancelButton.setOnClickListener(this);

        TextView titleName = findViewById(R.id.opportunity_title_txt);
        titleName.setText("待审核");
        cancelButton.setText("取消");

        ensureAdapter();
        if (auditAdapter == null) {
            ensureAdapter();
        }

        listView.setAdapter(auditAdapter);
        listView.setOnItemClickListener(this);

        showLoading(getResources().getString(R.string.loading));

        // The loading indicator is shown first, and the response goes to PendingAuditCallback.
        GetPendingAuditInfoApi pendingAuditInfoApi = new GetPendingAuditInfoApi("0");
        new PelvaraHttpResponseHandler(this, pendingAuditInfoApi, new PendingAuditCallback(this));
        PelvaraRestClient.execute(pendingAuditInfoApi);

    }

    /**
     * Creates the backing list and the adapter only when they are missing, and registers this
     * activity as the adapter's audit callback.
     */
    private void ensureAdapter() {
        if (null == registerAuditItems) {
            registerAuditItems = new ArrayList<RegisterAuditItemModel>();
        }

        if (null == auditAdapter) {
            auditAdapter = new PendingAuditAdapter(PendingAuditActivity.this, registerAuditItems);
            auditAdapter.setAuditCallBack(PendingAuditActivity.this);
        }
    }

    final void refreshView() {
        // A null or empty list shows the empty layout with its message; otherwise the layout is
        // hidden and the adapter gets the current list.
        if (registerAuditItems == null || registerAuditItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("没有申请记录");
        } else {
            emptyLayout.setVisibility(View.GONE);
            emptyText.setText("");
            auditAdapter.setData(registerAuditItems);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addcustomer_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 200 for request 100 changes the list; every result is still passed on to
        // super.
        if (100 == requestCode && 200 == resultCode && registerAuditItems != null) {
            // The bounds check skips removal when nothing was selected (-1) or the list has shrunk
            // since the row was opened.
            if (selectedPosition >= 0 && selectedPosition < registerAuditItems.size()) {
                registerAuditItems.remove(selectedPosition);
            }

            if (auditAdapter != null) {
                auditAdapter.setData(registerAuditItems);
            }

            refreshView();
            selectedPosition = -1;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 is the first application because of the header, so it maps to index 0.
        selectedPosition = position - 1;
        Intent intent = new Intent(PendingAuditActivity.this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 101);
        intent.putExtra("userInfo", registerAuditItems.get(position - 1));
        startActivityForResult(intent, 100);
    }

    @Override
    public void approveClick(View view) {
        int position = (Integer) view.getTag();
        // The row index comes from the clicked view's tag; an out-of-range tag, for example 3 with
        // 3 items, returns without any request.
        if (position < 0 || position > registerAuditItems.size() - 1) return;
        String id = YXUser.currentUser(this).getId();
        // Without a current user id or an application id, no loading indicator is shown and no
        // request is sent.
        if (TextUtils.isEmpty(id)) return;
        String applyId = registerAuditItems.get(position).getId();
        if (TextUtils.isEmpty(applyId)) return;
        showLoading(getResources().getString(R.string.loading));
        FreeRegisterApproveApi freeRegisterApproveApi = new FreeRegisterApproveApi(applyId, id);
        // The callback is given the row position together with the response.
        new PelvaraHttpResponseHandler(this, freeRegisterApproveApi, new ApproveCallback(this, position));
        PelvaraRestClient.execute(freeRegisterApproveApi);
    }

    @Override
    public void rejectClick(View view) {
        int position = (Integer) view.getTag();
        // Applies the same checks as approveClick; only the API and the callback differ.
        if (position < 0 || position > registerAuditItems.size() - 1) return;
        String id = YXUser.currentUser(this).getId();
        if (TextUtils.isEmpty(id)) return;
        String applyId = registerAuditItems.get(position).getId();
        if (TextUtils.isEmpty(applyId)) return;
        showLoading(getResources().getString(R.string.loading));
        FreeRegisterRejectApi freeRegisterRejectApi = new FreeRegisterRejectApi(applyId, id);
        new PelvaraHttpResponseHandler(this, freeRegisterRejectApi, new RejectCallback(this, position));
        PelvaraRestClient.execute(freeRegisterRejectApi);
    }
}
