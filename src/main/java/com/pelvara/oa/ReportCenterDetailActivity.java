package com.pelvara.oa;

import android.os.Bundle;

/**
 * A report of the report centre: the notice's object is the report, shown as ReportDetailActivity
 * shows it.
 */
public class ReportCenterDetailActivity extends ReportDetailActivity {

    public static final String REPORT_CENTER_ID = "reportCenterId";
    public static final String REPORT_CENTER_CONTENT_ID = "reportCenterContentId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("reportId", getIntent().getStringExtra(REPORT_CENTER_CONTENT_ID));
        super.onCreate(savedInstanceState);
    }
}
