/*
 * Screen where the user types a reason and rejects a CRM approval. onCreate reads the approval id
 * and type from the extras that buildIntent writes. The toolbar's send item runs validateReason,
 * and submitReject then routes by type to the deal call or the refund call. On success the page
 * shows a toast, then a runnable handed to App.post publishes a DealCrmApprovalEvent through
 * EventBus and closes the page. On error the page only shows a toast and stays open for another
 * try.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

/**
 * 驳回理由页面
 */
public class RejectReasonActivity extends RootActivity {

    /**
     * Bound by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.tv_reject_reason)
    EditText etRejectReason;
    /**
     * 审批 id
     */
    private long approvalId;
    /**
     * Holds the "type" extra. submitReject acts only on "DEAL" or "REFUND", so any other value, or
     * null, makes sending do nothing.
     */
    private String approvalType;

    /**
     * 驳回退款审批
     */
    private void rejectRefund(String reason) {
        // Sends the decision "REJECT" with the reason text. onResult ignores its results argument.
        CrmApprovalApiController.processRefund(this, approvalId, "REJECT", reason, new CrmApiCallback() {
            @Override
            public void onResult(Object... results) {
                Toast.makeText(RejectReasonActivity.this, "驳回成功", Toast.LENGTH_SHORT).show();
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        // The event is posted before finish, so subscribers hear of the rejection
                        // as this screen closes.
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                        RejectReasonActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                Toast.makeText(RejectReasonActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 驳回成交审批
     */
    private void rejectDeal(String reason) {
        // Same flow as rejectRefund, but for a deal approval.
        CrmApprovalApiController.processDeal(this, approvalId, "REJECT", reason, new CrmApiCallback() {
            @Override
            public void onResult(Object... results) {
                Toast.makeText(RejectReasonActivity.this, "驳回成功", Toast.LENGTH_SHORT).show();
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                        RejectReasonActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                Toast.makeText(RejectReasonActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Only an upper bound is checked: a trimmed reason of 501 characters is refused with a toast,
     * while an empty reason passes.
     */
    private boolean validateReason() {
        // Length is measured after trim, so surrounding spaces don't count: 498 letters plus 5
        // trailing spaces gives 498 and passes.
        String reason = String.valueOf(etRejectReason.getText()).trim();
        if (reason.length() > 500) {
            Toast.makeText(RejectReasonActivity.this, "驳回理由不能超过500个字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Writes the extras that onCreate reads back: "approvalId" as a long and "type" as a string.
     */
    public static Intent buildIntent(Context context, long approvalId, String type) {
        Intent intent = new Intent();
        intent.putExtra("approvalId", approvalId);
        intent.putExtra("type", type);
        intent.setClass(context, RejectReasonActivity.class);
        return intent;
    }


    private void submitReject(String reason) {
        // TextUtils.equals accepts null, so a missing type falls through both branches without an
        // exception.
        if (TextUtils.equals(approvalType, "DEAL")) {
            rejectDeal(reason);
        } else if (TextUtils.equals(approvalType, "REFUND")) {
            rejectRefund(reason);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_reason);

        ButterKnife.bind(this);
        initToolbar();
        setTitle("驳回理由");
        // Defaults to 0 when the extra is absent.
        approvalId = getIntent().getLongExtra("approvalId",0);
        approvalType = getIntent().getStringExtra("type");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem tvRight = menu.findItem(R.id.tv_right);
        // The title is set in code, so the shared crm_right_text menu reads "发送" on this page.
        tvRight.setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //发送
        if (item.getItemId() == R.id.tv_right) {
            if (validateReason()) {
                // The reason sent is the untrimmed text, while validateReason measured the trimmed
                // text.
                submitReject(String.valueOf(etRejectReason.getText()));
            }
        }

        // The super call runs for every item, send included, so the base class still sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }

}
