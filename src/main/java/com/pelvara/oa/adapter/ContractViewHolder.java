package com.pelvara.oa.adapter;

import android.widget.TextView;

/**
 * Views of one row of ContractListAdapter.
 */
public class ContractViewHolder {

    public TextView nameView;
    public TextView customerView;
    public TextView ownerView;
    public TextView percentView;
    public TextView amountView;
}
