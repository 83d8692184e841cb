/*
 * Shows the approval history of a Reimburse passed serialized in the intent, drawn by an
 * ApproveStatusView under a fixed title.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.views.ApproveStatusView;

public class ApprovalHistoryActivity extends BaseActivity {
    private ApproveStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Reimburse reimburse = (Reimburse) getIntent().getSerializableExtra("reimburse");
        ((TextView) findViewById(R.id.tv_title_bar)).setText(R.string.approval_history);
        findViewById(R.id.back).setOnClickListener(new ApprovalHistoryBackListener(this));
        statusView = findViewById(R.id.view_status);

        // With no Reimburse, the status view stays as inflated. Otherwise it is cleared before the
        // new status is drawn, so views are not drawn twice.
        if (reimburse != null) {
            statusView.clearViews();
            statusView.setStatus(reimburse);
        }
    }

}
