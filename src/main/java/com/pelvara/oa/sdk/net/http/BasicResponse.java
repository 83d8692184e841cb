package com.pelvara.oa.sdk.net.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one server call: the server's status (0 is success) and message. API classes extend
 * it with the fields they parse from the body.
 */
public class BasicResponse {

    /**
     * Gets the result of a finished call, whether it succeeded or failed.
     */
    public interface APIFinishCallback {
        void OnRemoteApiFinish(BasicResponse result);
    }

    public int status;
    public String msg;

    public BasicResponse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no response");
        }
        status = json.optInt("status", 0);
        msg = json.optString("message", json.optString("msg", null));
    }

    /**
     * A response that carries only a status and a message, for calls that failed before the
     * server's body could be read.
     */
    public BasicResponse(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
