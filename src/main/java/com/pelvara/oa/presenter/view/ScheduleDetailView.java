package com.pelvara.oa.presenter.view;

public interface ScheduleDetailView {
}
