/*
 * Shows one self-registration audit item and lets the user approve or reject it. The item and a
 * fromPage code (101 pending, 102 approved, 103 rejected) arrive through the intent. refreshView
 * picks which status and action views to show from fromPage, then fills the text fields from
 * auditItem. Approve and reject each send a request with the item id and the current user's id.
 * handleAuditResponse takes the returned item, maps its status to a new fromPage, redraws the
 * screen and sets a result for the caller.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvara.oa.model.RegisterAuditItemModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.FreeRegisterApproveApi;
import com.pelvara.oa.net.FreeRegisterRejectApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.util.TimeUtils;

import org.json.JSONObject;

/**
 * 审核详情
 */
public class AuditDetailActivity extends BaseActivity implements View.OnClickListener {
    /** 标题栏 */
    private TextView closeView;

    /** 详情信息 */
    private TextView nameView, jobTitleView, mobileView, joinedAtView, approverView, approvalTimeView;
    private LinearLayout statusLayout, actionLayout;
    private ImageView statusImage;

    /** 操作 */
    private Button approveButton, rejectButton;

    /**
     * Launching intent, kept from onCreate.
     */
    private Intent intent;
    /**
     * Parser that handleAuditResponse uses to read the returned item.
     */
    Gson gson3 = new Gson();

    /**
     * 页面来源
     * 101: 待审核界面
     * 102: 已通过界面
     * 103: 已拒绝界面
     */
    int fromPage;

    /** 待审核信息 */
    RegisterAuditItemModel auditItem;

    /** 处理通过/拒绝请求的返回数据，并刷新界面 */
    static void handleAuditResponse(AuditDetailActivity activity, JSONObject object) {
        String data = "";
        if (object.has("data")) {
            data = JsonUtils.getString(object, "data");
        }
        if (!TextUtils.isEmpty(data)) {
            // If the "data" field is missing or empty, or the parse gives null, the screen and the
            // result are left untouched.
            RegisterAuditItemModel model = activity.gson3.fromJson(data, RegisterAuditItemModel.class);
            if (model != null) {
                activity.auditItem = model;
                if (!TextUtils.isEmpty(activity.auditItem.getStatus())) {
                    // Status "1" becomes 102 and "4" becomes 103; any other status, or an empty
                    // one, keeps the current fromPage, so refreshView redraws in the same mode.
                    if (activity.auditItem.getStatus().equals("1")) {
                        activity.fromPage = 102;
                    } else if (activity.auditItem.getStatus().equals("4")) {
                        activity.fromPage = 103;
                    }
                }
                activity.refreshView();
                // Result code 200 with an empty intent is set after each redraw from a non-null
                // item, so the caller receives it when this screen finishes.
                activity.setResult(200, new Intent());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903135);

        intent = getIntent();
        if (intent != null) {
            // Without a "fromPage" extra the screen opens in pending mode 101, which shows the
            // approve and reject buttons.
            fromPage = intent.getIntExtra("fromPage", 101);
            // "userInfo" carries a serializable item, which AuditRejectedActivity sends; if the
            // extra is missing, auditItem stays null and refreshView skips filling the text
            // fields.
            auditItem = (RegisterAuditItemModel) intent.getSerializableExtra("userInfo");
        }

        nameView = findViewById(R.id.nameView);
        jobTitleView = findViewById(R.id.jobTitleView);
        mobileView = findViewById(R.id.mobileView);
        joinedAtView = findViewById(R.id.joinedAtView);
        approverView = findViewById(R.id.approverView);
        approvalTimeView = findViewById(R.id.approvalTimeView);
        statusLayout = findViewById(R.id.statusLayout);
        statusImage = findViewById(R.id.statusImage);
        actionLayout = findViewById(R.id.actionLayout);
        approveButton = findViewById(R.id.approveButton);
        approveButton.setOnClickListener(this);
        rejectButton = findViewById(R.id.rejectButton);
        rejectButton.setOnClickListener(this);
        closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);

        ((TextView) findViewById(R.id.titleView)).setText("审核详情");

        // refreshView runs only after every view has been looked up, because it writes into them.
        refreshView();
    }

    final void refreshView() {
        // Only the three known codes change visibility; any other value leaves the status and
        // action views as the layout set them.
        switch (fromPage) {
            case 101: //待审核界面
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 102: //已通过界面
                // Approved and rejected modes show the same status row with different images, and
                // both hide the action buttons.
                if (statusImage != null) {
                    statusImage.setImageResource(2130837537);
                    statusImage.setVisibility(View.VISIBLE);
                }
                if (statusLayout != null) {
                    statusLayout.setVisibility(View.VISIBLE);
                }
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.GONE);
                }
                break;
            case 103: //已拒绝界面
                if (statusImage != null) {
                    statusImage.setImageResource(2130837538);
                    statusImage.setVisibility(View.VISIBLE);
                }
                if (statusLayout != null) {
                    statusLayout.setVisibility(View.VISIBLE);
                }
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        if (auditItem != null) {
            String name = auditItem.getFullName();
            if (TextUtils.isEmpty(name)) {
                // Each field falls back to a "无" placeholder when empty, except the job title.
                nameView.setText("无");
            } else {
                nameView.setText(name);
            }

            String jobTitle = auditItem.getJobTitle();
            if (TextUtils.isEmpty(jobTitle)) {
                // An empty job title hides its view instead of showing a placeholder.
                jobTitleView.setVisibility(View.GONE);
            } else {
                jobTitleView.setText(jobTitle);
            }

            String mobile = auditItem.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobileView.setText("手机号码：无");
            } else {
                mobileView.setText("手机号码：" + mobile);
            }

            // The time passes through TimeUtils.formatTime first; an empty formatted result shows
            // the placeholder text.
            String applyTime = TimeUtils.formatTime(auditItem.getJoinedAt());
            if (TextUtils.isEmpty(applyTime)) {
                joinedAtView.setText("申请时间：无");
            } else {
                joinedAtView.setText("申请时间：" + applyTime);
            }

            // Approver and approval time are filled only outside pending mode; for example,
            // fromPage 103 with no approver name shows "审核人：无".
            if (fromPage != 101) {
                String approver = auditItem.getApproverFullname();
                if (TextUtils.isEmpty(approver)) {
                    approverView.setText("审核人：无");
                } else {
                    approverView.setText("审核人：" + approver);
                }

                String auditTime = TimeUtils.formatTime(auditItem.getApprovalTime());
                if (TextUtils.isEmpty(auditTime)) {
                    approvalTimeView.setText("审核日志：无");
                } else {
                    approvalTimeView.setText("审核日志：" + auditTime);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approveButton: { //通过
                String id = YXUser.currentUser(this).getId();
                // Both requests need a non-empty current user id and a non-empty item id; if
                // either is empty the tap does nothing, with no loading dialog and no request.
                if (!TextUtils.isEmpty(id)) {
                    String auditId = auditItem.getId();
                    if (!TextUtils.isEmpty(auditId)) {
                        showLoading(getResources().getString(2131231605));

                        // The audit item id goes first and the approver's id second; the reject
                        // branch passes them in the same order.
                        FreeRegisterApproveApi approveApi = new FreeRegisterApproveApi(auditId, id);
                        new PelvaraHttpResponseHandler(this, approveApi, new ApproveCallback(this));
                        PelvaraRestClient.execute(approveApi);
                    }
                }
                break;
            }
            case R.id.rejectButton: { //拒绝
                String approverId = YXUser.currentUser(this).getId();
                if (!TextUtils.isEmpty(approverId)) {
                    String auditId = auditItem.getId();
                    if (!TextUtils.isEmpty(auditId)) {
                        showLoading(getResources().getString(2131231605));

                        FreeRegisterRejectApi rejectApi = new FreeRegisterRejectApi(auditId, approverId);
                        new PelvaraHttpResponseHandler(this, rejectApi, new RejectCallback(this));
                        PelvaraRestClient.execute(rejectApi);
                    }
                }
                break;
            }
            case R.id.closeView:
                // Closing here sets no result; any result comes from handleAuditResponse.
                finish();
                break;
            default:
                break;
        }
    }
}
