/*
 * Fills in DetailResponse's json hook with the raw JSON of the field-visit response; a response of
 * any other type yields null instead of a failed cast.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetAttendancesOutSideInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONObject;

/**
 * The field visit for AttendanceOutsideDetailActivity.
 */
class AttendanceDetailCallback extends DetailResponse {

    AttendanceDetailCallback(AttendanceOutsideDetailActivity activity) {
        super(activity);
    }

    @Override
    JSONObject json(BasicResponse response) {
        return response instanceof GetAttendancesOutSideInfoApi.GetAttendancesOutSideInfoApiResponse ? ((GetAttendancesOutSideInfoApi.GetAttendancesOutSideInfoApiResponse) response).mJsonObj : null;
    }
}
