/*
 * Callback for a hang-up request that shows a short 已挂断 toast only when the inner responseCode
 * equals ALMeetingResponse.SUCCESS; errors are ignored.
 */
package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.agora.model.ALMeetingResponse;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

final class HangUpToastCallback extends WbgResponseCallback<WbgResponse<ALMeetingResponse>> {
    /**
     * The toast is built with this field, so it has to be assigned before onSuccess runs.
     */
    Context context;
    @Override
    public void onSuccess(WbgResponse<ALMeetingResponse> response) {
        if (response.data.responseCode == ALMeetingResponse.SUCCESS) {
            Toast.makeText(context, "已挂断", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {

    }
}
