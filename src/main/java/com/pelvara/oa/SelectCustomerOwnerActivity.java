/*
 * Reuses the single-pick contact book screen; after the base view setup it puts an
 * OwnerItemClickListener on the list.
 */
package com.pelvara.oa;

/**
 * 选择客户负责人
 */
public class SelectCustomerOwnerActivity extends ContactBookSelectOneActivity {
    @Override
    protected final void initViews() {
        super.initViews();
        listView.setOnItemClickListener(new OwnerItemClickListener(this));
        
    }
    
}
