/*
 * Stores the picked year, month and day on UserDetailsEditActivity, ignoring hour, minute and
 * second, and only then calls saveEntryDate, so the fields already hold the new date.
 */
package com.pelvara.oa;

import com.pelvara.oa.dialog.DateSetListener;

/**
 * The entry date picked on UserDetailsEditActivity (month from 0) is saved.
 */
class DateSetHandler implements DateSetListener {
    private final UserDetailsEditActivity activity;

    DateSetHandler(UserDetailsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(int year, int month, int day, int hour, int minute, int second) {
        activity.pickedYear = year;
        activity.pickedMonth = month;
        activity.pickedDay = day;
        activity.saveEntryDate();
    }
}
