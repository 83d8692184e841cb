/*
 * Screen where the user picks approvers for a new approval flow and saves it. The "type" extra
 * from createIntent is sent with the approver list to AddApprovalFlowApi. Approvers are added one
 * by one when a picker returns.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.net.AddApprovalFlowApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.AddApprovalFlowView;

public class AddApprovalFlowActivity extends BaseActivity {
    AddApprovalFlowView approvalFlowView;

    /**
     * With no approvers, only a toast is shown and no request is sent.
     */
    static void saveApprovalFlow(AddApprovalFlowActivity activity) {
        if (activity.approvalFlowView.getApprovers().isEmpty()) {
            Toast.makeText(activity, "请选择经办人", Toast.LENGTH_SHORT).show();
        } else {
            AddApprovalFlowApi api = new AddApprovalFlowApi(activity.getIntent().getStringExtra("type"),
                    activity.approvalFlowView.getApprovers());
            // The handler object is not kept. It is built from the api and the callback, and
            // execute runs after it.
            new PelvaraHttpResponseHandler(activity, api, new AddApprovalFlowCallback(activity));
            PelvaraRestClient.execute(api);
        }
    }

    public static Intent createIntent(Context context, String s) {
        Intent intent = new Intent(context, AddApprovalFlowActivity.class);
        // saveApprovalFlow reads this "type" extra back when it builds the request.
        intent.putExtra("type", s);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_approval_flow);
        findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.title)).setText("添加审批流");
        TextView textView = this.findViewById(R.id.rht_btn);
        textView.setVisibility(View.VISIBLE);
        textView.setText("保存");
        textView.setOnClickListener(new SaveClickListener(this));
        this.approvalFlowView = findViewById(R.id.layout_flow_view);
        this.approvalFlowView.setOnCreateClickListener(new CreateClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 16 with result 200 is handled. data must then hold a User under
        // "back_one_user", which is appended to the flow view.
        if (requestCode == 16 && resultCode == 200) {
            User user = (User) data.getSerializableExtra("back_one_user");
            this.approvalFlowView.addApprover(user);
        }
    }
}
