package com.pelvara.oa.approval.element;

import com.pelvara.oa.dialog.DateSetListener;

import java.util.Calendar;

/**
 * The moment set in a date or time element's wheel dialog becomes the element's value.
 */
public class DeleteListener implements DateSetListener {

    private final DateTimeElement element;

    public DeleteListener(DateTimeElement element) {
        this.element = element;
    }

    @Override
    public void onDateSet(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        element.setData(calendar.getTimeInMillis());
    }
}
