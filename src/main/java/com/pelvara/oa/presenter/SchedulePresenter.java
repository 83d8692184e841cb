package com.pelvara.oa.presenter;

public class SchedulePresenter {
}
