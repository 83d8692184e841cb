package com.pelvara.oa;

import com.pelvara.oa.crm.dialog.CustomerUpdateDialog;

/**
 * "更新" in the customer update dialog of CrmContactActivity saves the chosen values.
 */
class CustomerUpdateListener implements CustomerUpdateDialog.OnUpdateListener {
    private final CrmContactActivity activity;

    CustomerUpdateListener(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(String fax, String address, String url, String zipcode) {
        activity.updateCustomerInfo(fax, address, url, zipcode);
    }
}
