/*
 * The tapped position indexes fragment.plans directly, so it relies on the list showing the plans
 * in the same order. The contract id comes from the fragment's arguments under "contractId", and
 * the permission flag is fixed when the listener is built.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.ReceivableMoneyRecordActivity;
import com.pelvara.oa.model.CrmModel.ContractPlan;

/**
 * A receivable record of ContractRecordListFragment opens it in ReceivableMoneyRecordActivity,
 * editable only with permission.
 */
class RecordItemClickListener implements AdapterView.OnItemClickListener {
    private final ContractRecordListFragment fragment;
    private final boolean hasPermission;

    RecordItemClickListener(ContractRecordListFragment fragment, boolean hasPermission) {
        this.fragment = fragment;
        this.hasPermission = hasPermission;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside plans, such as after a reload shrank the list, and a detached fragment
        // are ignored instead of throwing.
        if (position < 0 || position >= fragment.plans.size() || fragment.getActivity() == null) {
            return;
        }
        ContractPlan record = fragment.plans.get(position);
        fragment.startActivity(ReceivableMoneyRecordActivity.createIntent(fragment.getActivity(),
                fragment.getArguments().getLong("contractId"), record, record.stage, hasPermission));
    }
}
