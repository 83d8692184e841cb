/*
 * Reports the URL of an uploaded xlog file to the "feedback" endpoint and records success per
 * user. uploadFeedback posts a JSON body, and when the post succeeds it marks the previous day's
 * log file name as uploaded in SecurePref.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class XLogManager {

    /**
     * Stores true as a user-scoped boolean, using the file name as the key.
     */
    public static void markUploaded(String fileName) {
        SecurePref.getInstance().putUserBoolean(fileName, true);
    }

    /**
     * Builds "<userId>_<yyyyMMdd>.xlog" for the moment 24 hours before now, in the default time
     * zone.
     */
    private static String getUploadFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long timeMillis = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
        timeMillis = timeMillis - (1000 * 60 * 60 * 24);
        Date date = new Date(timeMillis);
        return Account.getInstance().getUserId() + "_" + sdf.format(date) + ".xlog";
    }

    static void uploadFeedback(Context mContext, String xlogUrl) {
        // A JSONException is only printed, and the post still goes out with whatever fields were
        // already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", xlogUrl);
            jsonObject.put("type", "101");
            jsonObject.put("module", "xlog");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithAbsCallback(mContext,
                "feedback", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        PelvaraLog.debug("XLogManager", "xlog upload filed,errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> data) {
                        // The name is computed when the response arrives, not when the upload
                        // started.
                        markUploaded(getUploadFileName());
                        PelvaraLog.debug("XLogManager", "xlog upload success");
                    }
                });
    }

}
