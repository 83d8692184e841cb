package com.pelvara.oa;

/**
 * The picked time of one date field of GeneralCreateAddOneActivity, keyed by the field's index in
 * dateValues; 0 while nothing was picked.
 */
class DateValueHolder {
    long time;

    DateValueHolder(long time) {
        this.time = time;
    }
}
