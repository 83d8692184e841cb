/*
 * Posts device and app details to the config endpoint and reads back the server configuration. The
 * constructor's map supplies ten known keys, and getPostString copies them into a flat JSON body.
 * The reply's "data" value is turned into a ServerConfig by the base class's Gson instance.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "config";

    private HashMap<String, String> mJsonParams;

    public ConfigApi(HashMap<String, String> jsonParams) {
        super(RELATIVE_URL);
        mJsonParams = jsonParams;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The map must be non-null. A key it lacks yields null from get, and put with a null
            // value leaves that key out, so a map holding only appName gives {"appName":...}.
            // Entries under any other keys are not sent.
            jsonObject.put("appName", mJsonParams.get("appName"));
            jsonObject.put("appVersion", mJsonParams.get("appVersion"));
            jsonObject.put("systemName", mJsonParams.get("systemName"));
            jsonObject.put("systemVersion", mJsonParams.get("systemVersion"));
            jsonObject.put("channel", mJsonParams.get("channel"));
            jsonObject.put("deviceId", mJsonParams.get("deviceId"));
            jsonObject.put("deviceType", mJsonParams.get("deviceType"));
            jsonObject.put("devToken", mJsonParams.get("devToken"));
            jsonObject.put("imei", mJsonParams.get("imei"));
            jsonObject.put("mac", mJsonParams.get("mac"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public ConfigApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned when the response constructor throws JSONException.
        ConfigApiResponse response = null;
        try {
            response = new ConfigApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }


    public static class ConfigApiResponse extends BasicResponse {
        final ConfigApi api;
        public ServerConfig mServerConfig;

        public ConfigApiResponse(ConfigApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
            // mServerConfig stays null when "data" is missing or its text is empty. getString
            // gives the JSON text of a nested object, and that text is what Gson parses.
            if (jsonObject != null && jsonObject.has("data")) {
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    mServerConfig = api.mGson.fromJson(data, ServerConfig.class);
                }
            }
        }
    }
}
