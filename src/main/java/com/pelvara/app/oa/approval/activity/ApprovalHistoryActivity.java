/*
 * Shows an approval's review history on an ApproveStatusView. The model goes through the App data
 * cache rather than the intent. navApprovalHistoryActivity stores it and starts the screen only
 * when it has at least one review. onCreate reads it back and shows nothing when the cache returns
 * null.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.view.ApproveStatusView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

/**
 * 描述 审批历史
 */
public class ApprovalHistoryActivity extends BaseActivity {
    private ApproveStatusView statusView;

    public static final String INTENT_DETAIL = "_intent_detail";

    private void initStatusView() {
        setTitle(R.string.approval_detail_title);
        statusView = findViewById(R.id.approve_status);
    }

    private void showStatus(ApprovalDetailModel model) {
        // Clearing first keeps views from an earlier call from staying next to the new ones.
        statusView.clearViews();
        statusView.setStatus(model);
    }

    public static void navApprovalHistoryActivity(Context context, ApprovalDetailModel model) {
        if (model.reviews != null && model.reviews.size() > 0) {
            Intent intent = new Intent(context, ApprovalHistoryActivity.class);
            App.putData(ApprovalHistoryActivity.class, model);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_history_layout);
        initToolbar();

        ApprovalDetailModel model = (ApprovalDetailModel) App.getData(ApprovalHistoryActivity.class);
        // Must run before showStatus, because it is where statusView is looked up.
        initStatusView();
        if (model != null) {
            showStatus(model);
        }
    }
}
