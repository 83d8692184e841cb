/*
 * Shows one member registration request and lets a pending one be approved or rejected. The caller
 * passes the request as "userInfo" and a mode as "fromPage": 101 means pending, 102 approved and
 * 103 rejected. fromPage is the shared state that decides which panels are visible and whether
 * approver details are filled in. Approval first runs ApproveNewWithDepartment (request 605,
 * result 604) and then posts user/approve. Rejection posts user/reject directly. On success, the
 * server's copy of the request replaces userInfo, refreshStatus maps its status to a mode,
 * redraws, and sets result 200 for the caller.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server status values that refreshStatus maps to modes 102 and 103.
     */
    public static final String AUDIT_STATUS_APPROVEED = "1";
    public static final String AUDIT_STATUS_REJECTED = "4";
    private TextView fullNameView;
    private TextView jobTitleView;
    private TextView mobileView;
    private TextView joinedAtView;
    private TextView approverView;
    private TextView approvalTimeView;
    /**
     * Display mode taken from the intent and later updated by refreshStatus: 101 pending, 102
     * approved, 103 rejected.
     */
    private int fromPage;


    /**
     * The request shown on screen. It is replaced by the server response after each successful
     * approve or reject.
     */
    private RegisterAuditItemModel userInfo;
    private ImageView resultImageView;
    private LinearLayout resultLayout;
    private LinearLayout pendingButtonsLayout;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audit_detail_layout);
        initToolbar();
        // Extras are read before views are built and drawn, because updateStatusViews uses
        // fromPage and userInfo.
        readIntentExtras();
        initViews();
        updateStatusViews();
    }

    private void bindUserInfo() {
        if (userInfo == null) {
            return;
        }
        String fullName = userInfo.getFullName();
        if (!TextUtils.isEmpty(fullName)) {
            fullNameView.setText(fullName);
        } else {
            fullNameView.setText("无");
        }
        String jobTitle = userInfo.getJobTitle();
        if (!TextUtils.isEmpty(jobTitle)) {
            jobTitleView.setText(jobTitle);
        } else {
            // A missing job title hides the line instead of showing a placeholder like the other
            // fields.
            jobTitleView.setVisibility(View.GONE);
        }

        String mobile = userInfo.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileView.setText("手机号码：" + mobile);
        } else {
            mobileView.setText("手机号码：无");
        }

        String joinedAt = DateUtils.formatTime(userInfo.getJoinedAt());
        if (!TextUtils.isEmpty(joinedAt)) {
            joinedAtView.setText("申请时间：" + joinedAt);
        } else {
            joinedAtView.setText("申请时间：无");
        }
        // Approver and approval time exist only after a decision, so in pending mode these views
        // keep their layout text.
        if (fromPage != 101) {
            String approverName = userInfo.getApproverFullname();
            if (!TextUtils.isEmpty(approverName)) {
                approverView.setText("审核人：" + approverName);
            } else {
                approverView.setText("审核人：无");
            }

            String approvalTime = DateUtils.formatTime(userInfo.getApprovalTime());
            if (!TextUtils.isEmpty(approvalTime)) {
                approvalTimeView.setText("审核日志：" + approvalTime);
            } else {
                approvalTimeView.setText("审核日志：无");
            }
        }
    }

    /**
     * Switches panels for the current mode. Mode 101 shows the approve and reject buttons. Modes
     * 102 and 103 show the result image and panel and hide the buttons. Any other code changes no
     * visibility. Each view is null-checked so a layout without it does not crash.
     */
    private void updateStatusViews() {
        switch (fromPage) {
            case 101:
                if (pendingButtonsLayout != null) {
                    pendingButtonsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 102:
                if (resultImageView != null) {
                    resultImageView.setImageResource(R.drawable.audit_has_passed_bg);
                    resultImageView.setVisibility(View.VISIBLE);
                }
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
                if (pendingButtonsLayout != null) {
                    pendingButtonsLayout.setVisibility(View.GONE);
                }
                break;
            case 103:
                if (resultImageView != null) {
                    resultImageView.setImageResource(R.drawable.audit_rejected_bg);
                    resultImageView.setVisibility(View.VISIBLE);
                }
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
                if (pendingButtonsLayout != null) {
                    pendingButtonsLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Text is rebound after every mode change, so approver details appear once a decision
        // switches the mode away from 101.
        bindUserInfo();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Without a "fromPage" extra, the screen opens in pending mode with the action
            // buttons.
            fromPage = getIntent().getIntExtra("fromPage", 101);
            userInfo = (RegisterAuditItemModel) getIntent().getSerializableExtra("userInfo");
        }
    }


    private void initViews() {
        fullNameView = findViewById(R.id.audit_detail_user_name);
        jobTitleView = findViewById(R.id.audit_detail_position);
        mobileView = findViewById(R.id.audit_detail_tel);
        joinedAtView = findViewById(R.id.audit_detail_apply_time);
        approverView = findViewById(R.id.audit_result_auditor);
        approvalTimeView = findViewById(R.id.audit_result_log);

        resultLayout = findViewById(R.id.ll_audit_result);
        resultImageView = findViewById(R.id.iv_audit_result);
        pendingButtonsLayout = findViewById(R.id.ll_pending_audit_btn);

        // Both buttons route to onClick, which tells them apart by view id.
        findViewById(R.id.audit_approve_btn).setOnClickListener(this);
        findViewById(R.id.audit_reject_btn).setOnClickListener(this);
        setTitle("审核详情");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audit_approve_btn:
                //审核通过按钮
                openApproveDeptPicker();
                break;
            case R.id.audit_reject_btn:
                //拒绝审核按钮
                rejectUser();
                break;
        }
    }

    /**
     * Stops silently when no operator is logged in or the request has no id. Otherwise it posts
     * {"id", "approverId"} while a wait dialog is shown.
     */
    private void rejectUser() {
        String operatorId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(operatorId)) {
            return;
        }
        String userId = userInfo.getId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject object = new JSONObject();
        try {
            object.put("id", userId);
            object.put("approverId", operatorId);
        } catch (JSONException e) {
            // If a put fails, the exception is only printed and whatever was built is still sent.
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, "user/reject", null, object.toString(), new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
            @Override
            public void onError(String s, String s1) {
                dismissDialog();
                // The second callback argument is the message shown to the user.
                Toast.makeText(AuditDetailActivity.this, s1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                dismissDialog();
                RegisterAuditItemModel newItem = response.data;
                // A success response without data leaves the screen in pending mode and sets no
                // result.
                if (newItem != null) {
                    userInfo = newItem;
                    refreshStatus();
                }
            }
        });

    }

    /**
     * The chosen department comes back in onActivityResult, which then calls approveUser.
     */
    private void openApproveDeptPicker() {
        Intent intent = new Intent(this, ApproveNewWithDepartment.class);
        startActivityForResult(intent, 605);
    }


    private void approveUser(String mdepartment, String mdepartmentid) {
        String operatorId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(operatorId)) {
            return;
        }
        String userId = userInfo.getId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject object = new JSONObject();
        // The picker's "0" means no department, so it is blanked to keep it out of deptIds.
        if (mdepartmentid.equals("0")) {
            mdepartmentid = "";
        }
        try {
            JSONArray deptIdsJsonArr = new JSONArray();

            object.put("id", userId);
            object.put("approverId", operatorId);
            // Example: deptid "12" sends "deptIds":["12"], while deptid "0" sends "deptIds":[], an
            // empty list rather than a missing key.
            if (!mdepartmentid.isEmpty()) {
                deptIdsJsonArr.put(mdepartmentid);
            }
            object.put("deptIds", deptIdsJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The anonymous callback needs an effectively final copy, because mdepartmentid was
        // reassigned above.
        final String finalMdepartmentid = mdepartmentid;
        PelvaraRestClient.post(this, "user/approve", null, object.toString(), new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
            @Override
            public void onError(String s, String s1) {
                dismissDialog();
                Toast.makeText(AuditDetailActivity.this, s1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                dismissDialog();
                // With no department sent, the toast reminds the approver to assign one later in
                // the admin console.
                if (finalMdepartmentid.isEmpty()) {
                    Toast.makeText(AuditDetailActivity.this, "操作成功,请及时在管理后台设置新人所属部门", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AuditDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                }
                RegisterAuditItemModel newItem = response.data;
                if (newItem != null) {
                    userInfo = newItem;
                    refreshStatus();
                }
            }

        });


    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // Only the department picker's accept result triggers approval. Backing out of the picker
        // leaves the request pending.
        if (requestcode == 605 && resultcode == 604) {
            String mdepartment = data.getExtras().getString("dept");
            String mdepartmentid = data.getExtras().getString("deptid");
            approveUser(mdepartment, mdepartmentid);
        }
        super.onActivityResult(requestcode, resultcode, data);
    }

    /**
     * Example: a returned status "1" sets mode 102, so the approved image shows, the buttons hide
     * and approver details are bound. A status other than "1" or "4" keeps the current mode but
     * still redraws.
     */
    private void refreshStatus() {
        if (userInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfo.getStatus())) {
            if (userInfo.getStatus().equals(AUDIT_STATUS_APPROVEED)) {
                fromPage = 102;
            } else if (userInfo.getStatus().equals(AUDIT_STATUS_REJECTED)) {
                fromPage = 103;
            }
        }
        updateStatusViews();
        // The result is set even when the mode did not change, so the caller reloads after any
        // successful action.
        setResultOk();
    }

    private void setResultOk() {
        Intent intent = new Intent();
        // The activity does not finish, so result 200 reaches the caller when the user leaves this
        // screen.
        setResult(200, intent);
    }

}
