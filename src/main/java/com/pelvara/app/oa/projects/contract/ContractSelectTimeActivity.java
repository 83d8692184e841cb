package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

/**
 * The sign date range picker of the contract filters. It is the CRM time range screen, answering
 * with a result instead of a callback: request 1000, extras "select_begin_date" and
 * "select_end_date" (0 for an open end).
 */
public class ContractSelectTimeActivity extends SelectTimeActivity implements SelectTimeActivity.OnTimeSelectedCallback {

    public static void startSelectTime(BaseActivity activity, long startTime, long endTime) {
        Intent intent = SelectTimeActivity.getIntent(activity, "签订日期", startTime, endTime, null);
        intent.setClass(activity, ContractSelectTimeActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen reads its callback in onCreate, so this instance is parked there first.
        App.putData(SelectTimeActivity.class, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTimeSelected(long startTime, long endTime) {
        Intent data = new Intent();
        data.putExtra("select_begin_date", startTime);
        data.putExtra("select_end_date", endTime);
        setResult(Activity.RESULT_OK, data);
    }
}
