/*
 * Binds the two clickable entries of KaoqinDayStatistcActivity with findRequiredView and nulls
 * them on unbind, so a missing id fails at bind time with the named field.
 */
package com.pelvara.app.oa.attendance.activity;

import android.view.View;

public class KaoqinDayStatistcActivity$$ViewBinder<T extends com.pelvara.app.oa.attendance.activity.KaoqinDayStatistcActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both targets are plain View fields, so each lookup is assigned without castView.
        view = finder.findRequiredView(source, com.pelvara.app.oa.R.id.exception, "field 'mExceptionView'");
        target.mExceptionView = view;
        view = finder.findRequiredView(source, com.pelvara.app.oa.R.id.day_statistic, "field 'mDayStatistic'");
        target.mDayStatistic = view;
    }

    @Override
    public void unbind(T target) {
        target.mExceptionView = null;
        target.mDayStatistic = null;
    }
}
