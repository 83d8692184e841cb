/*
 * Shows the history of an advanced approval flow: when its view is created it inflates the layout,
 * binds the status view, and fills it from an approval record and a contract-status flag kept in
 * App's shared data.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.view.ContractHighApproveStatusView;
import com.pelvara.lib.sdk.utils.App;

/**
 * FileName: ContractHighApprHistFragment
 * Description: 高级审批流历史记录
 */

public class ContractHighApprHistFragment extends ContractBaseFragment {
    @BindView(R.id.approve_status)
    ContractHighApproveStatusView mApproveStatusView;

    /**
     * The status view is cleared before it is set, so calling this again replaces the earlier rows
     * instead of adding to them.
     */
    private void showApprovalStatus(ApprovalModel record, Boolean contractStatus) {
        mApproveStatusView.clearViews();
        mApproveStatusView.setStatus(record, contractStatus);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_high_approval_history, container, false);
        ButterKnife.bind(this, rootView);
        // Boolean.TRUE.equals turns a missing or non-Boolean CONTRACT_STATUS into false, and a
        // missing record is cast and passed on as null.
        showApprovalStatus((ApprovalModel) App.getData("CONTRACT_APPROVAL_RECORD_DATA"),
                Boolean.TRUE.equals(App.getData("CONTRACT_STATUS")));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
