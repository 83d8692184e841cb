package com.pelvara.oa.sdk.net.http;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Callback that gets the server's reply as plain JSON.
 */
public abstract class JsonObjectHandler {

    public void onStart() {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
    }
}
