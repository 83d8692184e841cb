/*
 * Lists account registrations waiting for audit and lets the user approve or reject each one. The
 * list is fetched with status "0", and tapping a row opens AuditDetailActivity for a result.
 * Rejecting posts at once. Approving first opens the department picker (request 603), and its
 * result (604) runs approveWithDept using the pendingPosition saved before the picker opened.
 * After each successful action the item is removed from auditItems, the adapter gets the list
 * again through setData, and refreshList switches between the list and the empty view.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.adapter.PendingAuditAdapter;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.model.RegisterAuditItemModel;
import com.pelvara.app.oa.account.model.RegisterAuditListModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingAuditActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PendingAuditAdapter.AuditActionListener {

    /**
     * REQUEST_CODE is used when opening the detail screen; a reply carrying RESULT_CODE removes
     * the opened row from the list.
     */
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE = 200;

    public static final String PENDING_AUDIT_STATUS = "0";
    /**
     * Index into auditItems of the row opened in the detail screen, not the ListView position; -1
     * means no row is waiting for a result.
     */
    private int clickedPosition = -1;

    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private List<RegisterAuditItemModel> auditItems;
    private PendingAuditAdapter adapter;
    /**
     * Index of the row whose approve button was tapped. It is kept here because the picker result
     * carries only department data. Its starting value is 0.
     */
    private int pendingPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        setupToolbar();
        initViews();
        initAdapter();
        bindAdapter();
        bindListeners();
        // Runs after the adapter is bound, so refreshList can hand the fetched items to an adapter
        // that is already attached.
        loadPendingAudits();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_pending_audit);
        emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
        emptyText = (TextView) findViewById(R.id.audit_null_tv);
        // This blank header takes ListView position 0, which shifts every data row down by one;
        // onItemClick subtracts that one.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(view);
        setTitle("待审核");
    }

    private void initAdapter() {
        // Created lazily, so initAdapter and bindAdapter can both call this in any order without
        // making a second list or adapter.
        if (auditItems == null)
            auditItems = new ArrayList<>();

        if (adapter == null) {
            adapter = new PendingAuditAdapter(this, auditItems);
            // The adapter sends approve and reject button taps back to approveClick and
            // rejectClick.
            adapter.setAuditCallBack(this);
        }
    }

    private void loadPendingAudits() {
        showDialog(getResources().getString(R.string.please_wait));
        Map<String, String> map = Collections.singletonMap(
                "status", PENDING_AUDIT_STATUS);
        HttpClient.get(this, "user/pending", map, new ResponseCallback<WbgResponse<RegisterAuditListModel>>() {
            @Override
            public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                RegisterAuditListModel auditListModel = response.data;
                // If the response has no data, auditItems keeps its previous list (empty at
                // first), so refreshList shows the empty view.
                if (auditListModel != null) {
                    // This replaces the list reference; the adapter only sees the new list through
                    // the setData call in refreshList.
                    auditItems = auditListModel.getItems();
                }
                refreshList();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onError(String errorCode, String hint) {
                Toast.makeText(PendingAuditActivity.this, hint, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When the list is empty the adapter is not updated here. Callers that remove items call
     * setData themselves before this, so an emptied list also reaches the adapter.
     */
    private void refreshList() {
        if (auditItems == null || auditItems.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
            adapter.setData(auditItems);
        }
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有申请记录");
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }

    private void bindAdapter() {
        if (adapter == null) {
            initAdapter();
        }

        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            if (auditItems != null) {
                // Removes only an index inside the list. For example, tapping ListView position 3
                // sets clickedPosition to 2, and a RESULT_CODE reply removes auditItems[2].
                if (clickedPosition > -1
                        && clickedPosition < auditItems.size()) {
                    auditItems.remove(clickedPosition);
                }
                if (adapter != null) {
                    adapter.setData(auditItems);
                }
                refreshList();
                // Reset so a later result cannot remove a second row.
                clickedPosition = -1;
            }
        }
        // result of the department picker
        if (requestCode == 603 && resultCode == 604) {
            // The picker returns the department name in "dept" and its id in "deptid".
            approveWithDept(data.getExtras().getString("dept"),data.getExtras().getString("deptid"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the header view: the first data row arrives as position 1 and maps to
        // index 0.
        clickedPosition = position - 1;
        Intent intent = new Intent(this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 101);
        intent.putExtra("userInfo", auditItems.get(position - 1));
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void approveClick(View view) {
        // The tapped button's tag is read as the row index and must be an Integer.
        openDepartmentPicker((Integer) view.getTag());
    }

    @Override
    public void rejectClick(View view) {
        rejectAt((Integer) view.getTag());
    }

    private void rejectAt(final int position) {
        // Accepts indices 0 to size-1; with three items, only 0, 1 or 2 go ahead.
        if (position < 0 || position > auditItems.size() - 1) return;
        String approverId = Account.getInstance().getUserId();
        // Returns without any request or dialog when the approver id or the item id is empty.
        if (TextUtils.isEmpty(approverId)) return;
        String id = auditItems.get(position).getId();
        if (TextUtils.isEmpty(id)) return;
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("approverId", approverId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpClient.post(this, "user/reject", null, json.toString(),
                new ResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                        dismissDialog();
                        // Removes by the index captured when the request was sent.
                        auditItems.remove(position);
                        if (adapter != null) {
                            adapter.setData(auditItems);
                        }
                        refreshList();
                    }

                    @Override
                    public void onError(String errorCode, String hint) {
                        dismissDialog();
                        Toast.makeText(PendingAuditActivity.this, hint, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openDepartmentPicker(int position) {
        this.pendingPosition = position;
        Intent intent = new Intent(this, ApproveNewWithDepartment.class);
        startActivityForResult(intent, 603);
    }

    private void approveWithDept(String department, String deptIds) {
        showDialog(getResources().getString(R.string.please_wait));
        // Same range check as rejectAt, applied to the index saved in openDepartmentPicker.
        if(pendingPosition<0 || pendingPosition>auditItems.size()-1) return;
        String approverId = Account.getInstance().getUserId();
        if(TextUtils.isEmpty(approverId)) return;
        String id = auditItems.get(pendingPosition).getId();
        if(TextUtils.isEmpty(id)) return;
        JSONObject json = new JSONObject();
        // "0" means no department was chosen
        if(deptIds.equals("0")) deptIds = "";
        // Effectively final copy, so the callback can choose between the two success messages.
        final String finalDeptIds = deptIds;
        try {
            JSONArray deptId = new JSONArray();
            json.put("id",id);
            json.put("approverId",approverId);
            // deptIds is sent as a JSON array with at most one element: "12" becomes ["12"], and
            // "0" becomes [].
            if(!deptIds.isEmpty())
                deptId.put(deptIds);
            json.put("deptIds",deptId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpClient.post(this, "user/approve", null, json.toString(), new ResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
            @Override
            public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                dismissDialog();
                // With no department chosen, the success message tells the user to set the new
                // member's department in the admin backend.
                if(finalDeptIds.isEmpty()) {
                    Toast.makeText(PendingAuditActivity.this,"操作成功,请及时在管理后台设置新人所属部门",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PendingAuditActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                }
                // Removes the approved row using the index saved when the picker was opened.
                auditItems.remove(pendingPosition);
                if(adapter!=null){
                    adapter.setData(auditItems);
                }
                refreshList();
            }
            @Override
            public void onError(String errorCode, String hint) {
                dismissDialog();
                Toast.makeText(PendingAuditActivity.this, hint, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
