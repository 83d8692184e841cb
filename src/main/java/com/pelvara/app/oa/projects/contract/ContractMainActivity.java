package com.pelvara.app.oa.projects.contract;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractHomeStatModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

/**
 * The contract tab of the project home: the counts of contracts, payment records and invoices, and
 * the entries to their lists, the approvals, the due payment terms and the create menu.
 */
public class ContractMainActivity extends BaseActivity {

    private TextView contractCountText;
    private TextView recordCountText;
    private TextView invoiceCountText;

    private final View.OnClickListener entryListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.layout_contract) {
                ContractListCustomActivity.startAction(ContractMainActivity.this);
            } else if (id == R.id.layout_receive_record) {
                ContractRecordListActivity.startAction(ContractMainActivity.this, 2, 3);
            } else if (id == R.id.layout_payment_record) {
                ContractRecordListActivity.startAction(ContractMainActivity.this, 1, 3);
            } else if (id == R.id.layout_receive_invoice) {
                ContractRecordListActivity.startAction(ContractMainActivity.this, 2, 4);
            } else if (id == R.id.layout_payment_invoice) {
                ContractRecordListActivity.startAction(ContractMainActivity.this, 1, 4);
            } else if (id == R.id.layout_approval) {
                ContractApplyListActivity.startAction(ContractMainActivity.this, 0);
            } else if (id == R.id.layout_receive_plan) {
                ContractPlanListActivity.startAction(ContractMainActivity.this, 2);
            } else if (id == R.id.layout_payment_plan) {
                ContractPlanListActivity.startAction(ContractMainActivity.this, 1);
            } else if (id == R.id.contract_create) {
                ContractCreateHelperActivity.startAction(ContractMainActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_main_activity);
        initToolbar();
        setTitle(getString(R.string.contract_title));
        contractCountText = findViewById(R.id.tv_contract_count);
        recordCountText = findViewById(R.id.tv_record_count);
        invoiceCountText = findViewById(R.id.tv_invoice_count);
        int[] entries = {R.id.layout_contract, R.id.layout_receive_record, R.id.layout_payment_record,
                R.id.layout_receive_invoice, R.id.layout_payment_invoice, R.id.layout_approval,
                R.id.layout_receive_plan, R.id.layout_payment_plan, R.id.contract_create};
        for (int id : entries) {
            findViewById(id).setOnClickListener(entryListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counts change whenever something is created or approved elsewhere.
        loadHomeStat();
    }

    private void loadHomeStat() {
        ContractsNetController.getHomeStat(new IResponseData<ContractHomeStatModel>() {
            @Override
            public void onSuccess(ContractHomeStatModel stat) {
                if (stat == null) {
                    return;
                }
                contractCountText.setText(String.valueOf(stat.contractCount));
                recordCountText.setText(String.valueOf(stat.payRecordCount));
                invoiceCountText.setText(String.valueOf(stat.invoiceCount));
            }
        });
    }
}
