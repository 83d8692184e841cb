/*
 * Shows the registration requests that are waiting for review and lets the signed-in manager
 * reject or approve each one. The list comes from a GET to "user/pending" and is held in
 * pendingItems, the same list the adapter displays. Rejecting posts to "user/reject" at once.
 * Approving first opens a department picker (request 603), and its result (604, extra "deptid")
 * drives the post to "user/approve". Tapping a row opens a detail screen (request 100); when that
 * screen returns 200, the row is dropped locally. clickedPosition and selectedPosition carry the
 * row index across those round trips.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.app.oa.account.activity.ApproveNewWithDepartment;
import com.pelvara.app.oa.account.activity.AuditDetailActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.PendingAuditAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingAuditActivity extends BaseActivity implements PendingAuditAdapter.AuditCallBack, AdapterView.OnItemClickListener {

    public static final String PENDING_AUDIT_STATUS = "0";// 待审核的请求参数
    /**
     * Request code for the detail screen. Any other request code in onActivityResult is not
     * treated as a detail result.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Result code the detail screen must return for the tapped row to be removed from this list.
     */
    public static final int RESULT_CODE = 200;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private PendingAuditAdapter adapter;
    private List<RegisterAuditItemModel> pendingItems;
    /**
     * Set to -1 when no detail screen is pending. onActivityResult resets it to -1 after handling
     * a detail result.
     */
    private int clickedPosition = -1;
    /**
     * Written by selectDepartment before the picker opens, and read by approveItem after the
     * picker returns. It is never reset.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        initToolbar();
        initView();
        initAdapter();
        bindAdapter();
        setItemClickListener();
        loadPendingList();
    }

    private void initView() {
        listView = findViewById(R.id.listview_pending_audit);
        emptyLayout = findViewById(R.id.pending_audit_null_ll);
        emptyText = findViewById(R.id.audit_null_tv);
        // The empty header view shifts every ListView position by one, which is why onItemClick
        // subtracts 1. It is added here, before bindAdapter sets the adapter.
        View headerView = new View(this);
        headerView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(headerView);

        setTitle("待审核");
    }

    /**
     * The null checks make repeated calls harmless. The adapter is created around the pendingItems
     * list that exists at that moment, so later replacements of the list are passed in through
     * setData.
     */
    private void initAdapter() {
        if (pendingItems == null) {
            pendingItems = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new PendingAuditAdapter(this, pendingItems);
            adapter.setAuditCallBack(this);
        }
    }

    /**
     * Approval cannot be posted until a department is chosen. The row index is therefore parked in
     * selectedPosition, and the flow resumes in onActivityResult on request 603.
     */
    private void selectDepartment(int position) {
        selectedPosition = position;
        Intent intent = new Intent(this, ApproveNewWithDepartment.class);
        startActivityForResult(intent, 603);
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(this);
    }

    private void bindAdapter() {
        if (adapter == null) {
            initAdapter();
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes the header, so the first data row arrives as 1 and maps to index
        // 0.
        clickedPosition = (position - 1);
        Intent intent = new Intent(PendingAuditActivity.this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 101);
        intent.putExtra("userInfo", pendingItems.get(clickedPosition));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * With a non-empty list, the empty view is hidden and the list is pushed to the adapter. With
     * a null or empty list, only the empty view is shown and the adapter is not touched. For that
     * reason, the callers that remove rows call adapter.setData themselves first.
     */
    private void refreshData() {
        if (pendingItems != null && pendingItems.size() != 0) {
            hideEmptyView();
            adapter.setData(pendingItems);
        } else {
            showEmptyView();
        }
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有申请记录");
    }

    /**
     * 加载待审核列表
     */
    private void loadPendingList() {
        // The dialog is closed in onFinish, so it goes away on both success and error.
        showDialog(getResources().getString(R.string.please_wait));

        PelvaraRestClient.get(this,
                "user/pending", Collections.singletonMap("status", PENDING_AUDIT_STATUS),
                new WbgResponseCallback<WbgResponse<RegisterAuditListModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(PendingAuditActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                        RegisterAuditListModel pendingModel = response.data;
                        if (pendingModel != null) {
                            // This replaces the list reference. refreshData then hands the new
                            // list to the adapter. If the response has no data, the current list
                            // is kept and refreshed as is.
                            pendingItems = pendingModel.getItems();
                        }
                        refreshData();
                    }
                });
    }

    /**
     * 拒绝申请
     */
    private void rejectItem(final int position) {
        // Only indexes 0 to size-1 are accepted. With 3 rows, for example, 0, 1 and 2 pass and 3
        // returns without doing anything.
        if (position < 0 || position > pendingItems.size() - 1) {
            return;
        }
        // With no signed-in user id, or an item without an id, the reject is dropped silently,
        // before any dialog is shown.
        String managerUserId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(managerUserId)) {
            return;
        }
        String id = pendingItems.get(position).getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        showDialog(getResources().getString(R.string.please_wait));

        // The body is {"id": item id, "approverId": manager id}. A JSONException is only logged,
        // and the request is still sent.
        JSONObject pendingParams = new JSONObject();
        try {
            pendingParams.put("id", id);
            pendingParams.put("approverId", managerUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This callback has no onFinish, so each branch closes the dialog itself.
        PelvaraRestClient.post(this,
                "user/reject", null, pendingParams.toString(),
                new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        Toast.makeText(PendingAuditActivity.this, message, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                        dismissDialog();
                        // The row is removed by the position captured when the button was tapped.
                        // The same index is therefore assumed to still point at the rejected item
                        // when the response arrives.
                        CollectionUtils.removeAt(pendingItems, position);
                        if (adapter != null) {
                            adapter.setData(pendingItems);
                        }
                        refreshData();
                    }
                });

    }

    private void approveItem(String deptId) {

        showDialog(getResources().getString(R.string.please_wait));
        if (selectedPosition < 0 || selectedPosition > pendingItems.size() - 1) {
            return;
        }
        String managerUserId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(managerUserId)) {
            return;
        }
        String id = pendingItems.get(selectedPosition).getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        JSONObject pendingParams = new JSONObject();
        // The picker's "0" means that no department was chosen. It becomes an empty deptIds array,
        // while any other id becomes a one-element array: for example "12" is sent as ["12"] and
        // "0" is sent as [].
        if ("0".equals(deptId)) {
            deptId = "";
        }
        try {
            JSONArray arrDept = new JSONArray();
            pendingParams.put("id", id);
            pendingParams.put("approverId", managerUserId);
            if (!deptId.isEmpty()) {
                arrDept.put(deptId);
            }
            pendingParams.put("deptIds", arrDept);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // deptId is reassigned above, so an effectively final copy is needed for the anonymous
        // callback.
        final String finalDeptId = deptId;
        PelvaraRestClient.post(this,
                "user/approve", null, pendingParams.toString(),
                new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        Toast.makeText(PendingAuditActivity.this, message, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                        dismissDialog();
                        // When no department was sent, the toast asks the manager to set the new
                        // member's department in the admin backend.
                        if (finalDeptId.isEmpty()) {
                            Toast.makeText(PendingAuditActivity.this, "操作成功,请及时在管理后台设置新人所属部门", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PendingAuditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }

                        // This is index-based removal with the position saved by selectDepartment.
                        pendingItems.remove(selectedPosition);
                        if (adapter != null) {
                            adapter.setData(pendingItems);
                        }
                        refreshData();
                    }
                });

    }

    @Override
    public void rejectClick(View view) {
        // The adapter's button tag holds the row index as an Integer, which is unboxed here.
        rejectItem((int) view.getTag());
    }

    @Override
    public void approveClick(View view) {
        // Approve does not post directly. It goes through the department picker first.
        selectDepartment((int) view.getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This handles the detail screen's return. The bounds check skips the removal when no
        // valid row was recorded, but the list is still refreshed.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE && pendingItems != null) {
            if (clickedPosition > -1 && clickedPosition < pendingItems.size()) {
                pendingItems.remove(clickedPosition);
            }
            if (adapter != null) {
                adapter.setData(pendingItems);
            }
            refreshData();
            clickedPosition = -1;
        }
        // This handles the department picker's return. The chosen id is read from the "deptid"
        // extra, and the approve request is sent for the row in selectedPosition.
        if (requestCode == 603 && resultCode == 604) {
            Bundle bundle = data.getExtras();
            String deptId = bundle.getString("deptid");
            approveItem(deptId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



}
