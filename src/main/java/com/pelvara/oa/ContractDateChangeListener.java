package com.pelvara.oa;

import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * The date wheel of a date row (signed, start, end) on CrmContractActivity: each turn stores the
 * time on the contract and shows it in the row. For a contract's info (with permission) the
 * contract is saved once the wheel rests for a moment.
 */
class ContractDateChangeListener implements com.pelvara.oa.views.DateTimeChangeListener {
    private static final long SAVE_DELAY_MILLIS = 800;

    private final CrmContractActivity activity;
    private final CrmCustomSelectItemView item;
    private final Runnable save = new Runnable() {
        @Override
        public void run() {
            if (!activity.isFinishing()) {
                CrmContractActivity.requestUpdate(activity, activity.contract);
            }
        }
    };

    ContractDateChangeListener(CrmContractActivity activity, CrmCustomSelectItemView item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onDateTimeChanged(String millis) {
        long time;
        try {
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return;
        }
        int id = item.getId();
        if (id == R.id.crm_contract_signed_date_view) {
            activity.contract.signedDate = time;
        } else if (id == R.id.crm_contract_start_date_view) {
            activity.contract.startDate = time;
        } else if (id == R.id.crm_contract_end_date_view) {
            activity.contract.endDate = time;
        } else {
            return;
        }
        item.setContent(ScreenTextUtils.formatDate(millis));
        if (activity.operationType == 1 && activity.hasPermission) {
            activity.uiHandler.removeCallbacks(save);
            activity.uiHandler.postDelayed(save, SAVE_DELAY_MILLIS);
        }
    }
}
