/*
 * Maps a report type code to its localized name; codes 1, 2 and 3 each have their own string.
 */
package com.pelvara.app.oa.report;

import android.content.Context;

import com.pelvara.app.oa.R;

/**
 * 报告工具
 */
public class ReportUtils {

    /**
     * 报告类型名称: 1 日报, 2 周报, 3 月报, 其他为报告
     */
    public static String getReportTypeName(Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.report_type_day);
            case 2:
                return context.getString(R.string.report_type_week);
            case 3:
                return context.getString(R.string.report_type_month);
            // Every other code, including 0 and negative ones, gets the general name.
            default:
                return context.getString(R.string.report_type_other);
        }
    }
}
