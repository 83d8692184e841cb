/*
 * Lets the user approve or reject an approval with a reason. onCreate reads the mode, category,
 * title and record id from the intent and sets up title, hint and button styling. onClick either
 * closes the screen or shows the loading dialog and sends an approval request built from those
 * values. Hiding the dialog is left to dismissLoadingDialog, which takes the activity as an
 * argument.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.oa.net.ApprovalApproveApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.AutoLineTextView;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

public class RejectApprovalActivity extends BaseActivity implements View.OnClickListener{
    private View backButton;
    private AutoLineTextView titleView;
    private TextView titleAction;
    private DeletableEditText reasonInput; // 审批编辑框
    private Button submitButton;
    /**
     * Package-visible so the static helper below can reach it; created in onCreate.
     */
    LoadingDialog loadingDialog;

    private boolean approve = false; // 默认为驳回
    private String reimburseId;
    private String category;
    private String title;

    // 隐藏加载框
    static void dismissLoadingDialog(RejectApprovalActivity activity) {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_reject_layout);

        Intent intent = getIntent();
        // Without the extra, approve stays false and the screen works as a rejection.
        if (intent.hasExtra("_intent_is_approve")) {
        	approve = intent.getBooleanExtra("_intent_is_approve", false);
        }
        
        if (intent.hasExtra("_intent_title")) {
        	title = intent.getStringExtra("_intent_title");
        }

        // Read without checks, so both may be null; a null category falls through to the title
        // extra below.
        reimburseId = intent.getStringExtra("reimburseId");
        category = intent.getStringExtra("mCategory");

        loadingDialog = new LoadingDialog(RejectApprovalActivity.this);

        reasonInput = findViewById(R.id.reason);
        
        backButton = findViewById(R.id.back_panel);
        titleAction = findViewById(R.id.title_action);
        titleView = findViewById(R.id.approval_title);
        titleAction.setVisibility(View.INVISIBLE);
        
        // 审批类型
        if ("reimburse".equals(category)) {
        	titleView.setTitleText("报销");
        } else if ("vacate".equals(category)) {
        	titleView.setTitleText("请假审批");
		} else {
			titleView.setTitleText(title);
		}

        backButton.setOnClickListener(this);
        
        submitButton = findViewById(R.id.set_btn);
        // 批准、驳回
        if (approve) {
        	submitButton.setText("批准该审批");
        	submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_green_btn));
        	reasonInput.setHint("请输入批准原因~");
		} else {
			submitButton.setText("驳回该审批");
			reasonInput.setHint("请输入驳回原因~");
			submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_red_btn));
		}
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch(id) {
            case R.id.back_panel:
                finish();
                break;

            case R.id.set_btn:
                // Showing only when not already visible avoids calling show on a dialog already on
                // screen after a repeated tap.
                if (null != loadingDialog && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                
                // The reason is sent as typed; an empty field is not blocked here.
                String reason = reasonInput.getText().toString();
                
                ApprovalApproveApi approvalApprove = new ApprovalApproveApi(
                		category, // 审批类型
                		reimburseId, // id
                		approve, // 批准
                		reason); // 原因
                PelvaraHttpResponseHandler approvalAgreeCallback
                        = new PelvaraHttpResponseHandler(this, approvalApprove, new ApprovalApproveCallback(this));
                PelvaraRestClient.execute(approvalApprove);
                break;
        }
    }

}
