package com.pelvara.oa.views.crm;

import android.view.View;

/**
 * The delete mark of a phone row removes the row (the last one is only cleared).
 */
public class PhoneDeleteListener implements View.OnClickListener {

    private final PhonesSet set;
    private final View row;

    public PhoneDeleteListener(PhonesSet set, View row) {
        this.set = set;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        set.deletePhoneItem(row);
    }
}
