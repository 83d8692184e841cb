package com.pelvara.oa;

import com.pelvara.oa.dialog.DateSetListener;

/**
 * The date picked on MeDetailAcitvity (birthday; month from 0) is written to the user and saved.
 */
class ProfileDateListener implements DateSetListener {
    private final MeDetailAcitvity activity;

    ProfileDateListener(MeDetailAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(int year, int month, int day, int hour, int minute, int second) {
        activity.pickedYear = year;
        activity.pickedMonth = month;
        activity.pickedDay = day;
        activity.applyPickedDate();
    }
}
