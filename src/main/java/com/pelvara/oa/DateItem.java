package com.pelvara.oa;

/**
 * The picked time of one date field of GeneralApprovalCreateActivity, keyed by the field's index
 * in dateItems; 0 while nothing was picked.
 */
class DateItem {
    long time;

    DateItem(long time) {
        this.time = time;
    }
}
