/*
 * Contact filter picker that reuses the report picker and only swaps the search box's touch
 * handler.
 */
package com.pelvara.oa;

/**
 * 用于筛选联系人
 * 
 */

public class ContactBookFilterChooseActivity extends ContactBookReportActivity {

    @Override
    protected final void initViews() {
        super.initViews();

        searchEdit.setOnTouchListener(new FilterChooseTouchListener(this));
    }
}
