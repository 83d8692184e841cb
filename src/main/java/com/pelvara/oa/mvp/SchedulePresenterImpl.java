package com.pelvara.oa.mvp;

public class SchedulePresenterImpl {
}
