package com.pelvara.oa.crm.adapter;

import android.widget.TextView;

/**
 * Views of one row of ContractRecordListAdapter.
 */
class ContractRecordViewHolder {
    TextView stageView;
    TextView dateView;
    TextView amountView;
    TextView invoiceView;
    TextView payTypeView;
}
