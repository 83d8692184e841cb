/*
 * Gives ReportDetailActivity's shared detail response the JSON of a report-info answer.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetReportInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONObject;

/**
 * The report for ReportDetailActivity.
 */
class ReportDetailCallback extends DetailResponse {

    ReportDetailCallback(ReportDetailActivity activity) {
        super(activity);
    }

    @Override
    JSONObject json(BasicResponse response) {
        // Only a GetReportInfoApiResponse carries the report object; any other response type
        // yields null.
        return response instanceof GetReportInfoApi.GetReportInfoApiResponse ? ((GetReportInfoApi.GetReportInfoApiResponse) response).mJsonObj : null;
    }
}
