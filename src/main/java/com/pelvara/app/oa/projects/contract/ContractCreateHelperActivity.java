package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.app.oa.projects.contract.utils.CreateContractViewHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * Hosts the create-contract menu built by CreateContractViewHelper. A chosen option opens its
 * create screen and this screen finishes 300 ms later; closing the menu finishes at once.
 */
public class ContractCreateHelperActivity extends BaseActivity {

    private String customId;
    private int type;
    CreateContractViewHelper viewHelper;

    /**
     * A chosen option finishes 300 ms later, while closing finishes at once.
     */
    private void finishDelayed() {
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContractCreateHelperActivity.this.finish();
            }
        }, 300);
    }

    /**
     * A contract starts from the type list, seeded with the customer when one came with a deep
     * link.
     */
    private void openContract() {
        if (!TextUtils.isEmpty(customId)) {
            ContractTypeActivity.toContractTypeFromCustomer(this, customId, null);
        } else {
            ContractTypeActivity.toContractType(this, false);
        }
        overridePendingTransition(0, 0);
        finishDelayed();
    }

    /**
     * Type 2 is a receipt record and 1 a payment record.
     */
    private void openRecord(int recordType) {
        RecordCreateActivity.startActionWithProject(this, recordType, null);
        overridePendingTransition(0, 0);
        finishDelayed();
    }

    /**
     * Direction 2 is a receipt invoice and 1 a payment invoice.
     */
    private void openInvoice(int direct) {
        InvoiceCreateActivity.startActionWithProject(this, direct, null);
        overridePendingTransition(0, 0);
        finishDelayed();
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The transition is
     * set to none both ways.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, ContractCreateHelperActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewHelper = new CreateContractViewHelper();
        // Extras are read only for deep links. Otherwise type stays 0 and falls back to 8 below.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            customId = getIntent().getStringExtra("customId");
            // The value is read but not kept.
            getIntent().getStringExtra("customName");
            String contractType = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(contractType)) {
                type = StringUtils.toInt(contractType);
            }
        }
        // Only 8, 10, 12 and 13 are accepted. Anything else, including 0 or an unparsed string,
        // becomes 8; for example "9" gives 8.
        if (type == 0 || (type != 8 && type != 10 && type != 12 && type != 13)) {
            type = 8;
        }
        View view = viewHelper.createView(this, new OnCreateDialogListener() {
            @Override
            public void onContractReceive() {
                // For 12 and 13 the first option is an apply record; otherwise a contract.
                if (type == 12) {
                    openRecord(1);
                } else if (type == 13) {
                    openRecord(2);
                } else {
                    openContract();
                }
            }

            @Override
            public void onContractPayment() {
                // For 12 and 13 the second option is an invoice; otherwise a contract.
                if (type == 12) {
                    openInvoice(1);
                } else if (type == 13) {
                    openInvoice(2);
                } else {
                    openContract();
                }
            }

            @Override
            public void onRecordReceive() {
                openRecord(2);
            }

            @Override
            public void onRecordPayment() {
                openRecord(1);
            }

            @Override
            public void onInvoiceReceive() {
                openInvoice(2);
            }

            @Override
            public void onInvoicePayment() {
                openInvoice(1);
            }

            @Override
            public void onClose() {
                ContractCreateHelperActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        }, type);

        // The title is changed only when a customId arrived through a deep link.
        if (!TextUtils.isEmpty(customId)) {
            viewHelper.setTitle("添加项目合同");
        }

        setContentView(view);
        // animateIn runs 100 ms after the view is set as content.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHelper.animateIn();
            }
        }, 100);
    }


}
