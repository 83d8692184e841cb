package com.pelvara.oa.mvp.view;

public interface ScheduleView {
}
