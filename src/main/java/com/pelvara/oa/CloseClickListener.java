package com.pelvara.oa;

/**
 * The back button of CustomerDictsActivity closes it without a pick.
 */
class CloseClickListener extends FinishClickListener {

    CloseClickListener(CustomerDictsActivity activity) {
        super(activity);
    }
}
