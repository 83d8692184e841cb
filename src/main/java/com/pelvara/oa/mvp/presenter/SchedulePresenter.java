package com.pelvara.oa.mvp.presenter;

public class SchedulePresenter {
}
