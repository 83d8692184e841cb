/*
 * Builds the JSON envelope returned to page script: status 0 with a data object for success, or
 * status 1 with a message for errors.
 */
package com.pelvara.app.oa.hybrid.bridge;

import com.pelvara.lib.sdk.log.PelvaraLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeResponse {
    public static int defaultStatus = 0;
    public static int errorStatus = 1;
    private int status;
    private String msg;
    private JSONObject data;

    private NativeResponse(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public static NativeResponse withMessage(String message) {
        return new NativeResponse(errorStatus, message);
    }

    public static NativeResponse empty() {
        return withData(null);
    }

    public static NativeResponse withData(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        return new NativeResponse(data);
    }

    /**
     * org.json drops a key put with a null value, so a success response has no msg key and an
     * error has no data key; empty() serializes to {"status":0,"data":{}}.
     */
    public String toJson() {
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", status);
            resp.put("data", data);
            resp.put("msg", msg);
        } catch (JSONException e) {
            PelvaraLog.error(NativeResponse.class.getName(), e.getMessage());
        }
        return resp.toString();
    }

    private NativeResponse(JSONObject data) {
        status = defaultStatus;
        this.data = data;
    }
}
