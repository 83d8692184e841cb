/*
 * Looks up mail server settings for one domain with a GET request to "mail/getInfo", sending the
 * domain as a query parameter. The response picks the entry for that same domain out of "data". It
 * builds mResultMap with empty "message" and "code", an optional "guideUrl", and a "result" map of
 * server entries. Each server entry holds an "addr" and a "ports" map.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMailInfoApi extends PelvaraServerAPI {

    public static final String CHATLIST_ACTION = "mail/getInfo";

    /**
     * mDomain has two uses: the query parameter and the key used to pick this domain's entry from
     * "data". Both must match for a result to be built.
     */
    String mDomain;

    public GetMailInfoApi(String domain){
        // The constant has no format specifiers, so String.format returns it unchanged.
        super(String.format(CHATLIST_ACTION));
        mDomain = domain;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put("domain", mDomain);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObj = new JSONObject();
        return jsonObj.toString();
    }

    @Override
    public GetMailInfoApiResponse parseResponse(JSONObject jsonObject) {
        GetMailInfoApiResponse response = null;
        try
        {
            response = new GetMailInfoApiResponse(jsonObject);
        }
        catch(JSONException exp)
        {
            exp.printStackTrace();
        }

        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetMailInfoApiResponse extends BasicResponse {

        public HashMap<String, Object> mResultMap = null;

        public GetMailInfoApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // "data" must be an object or getJSONObject throws and parseResponse returns null. If
            // JsonUtils.optJSONObject finds no object for the domain and returns null, mResultMap
            // stays null.
            JSONObject jsonObj = JsonUtils.optJSONObject(jsonObject.getJSONObject("data"), mDomain);
            if (jsonObj != null) {
                mResultMap = new HashMap<>();

                // "message" and "code" are always present as empty strings whenever a result is
                // built.
                mResultMap.put("message", "");
                mResultMap.put("code", "");

                String guideUrl = JsonUtils.getString(jsonObj,"guideUrl");
                // "guideUrl" is added only when it is non-empty, so consumers must handle the key
                // being absent.
                if(!TextUtils.isEmpty(guideUrl)) {
                    mResultMap.put("guideUrl", guideUrl);
                }

                // Only the protocols present in the reply get an entry. If none is present,
                // "result" is an empty map.
                HashMap<String, HashMap<String, Object>> serverList = new HashMap<String, HashMap<String, Object>>();
                JSONObject serverObj = JsonUtils.optJSONObject(jsonObj, "imap");
                if (serverObj != null) {
                    HashMap<String, Object> server = new HashMap<String, Object>();
                    //ports
                    HashMap<String, String> ports = new HashMap<String, String>();
                    getPorts(serverObj, ports);
                    server.put("ports", ports);
                    server.put("addr", JsonUtils.getString(serverObj, "addr"));
                    serverList.put("imap", server);
                }
                serverObj = JsonUtils.optJSONObject(jsonObj, "smtp");
                if (serverObj != null) {
                    HashMap<String, Object> server = new HashMap<String, Object>();
                    //ports
                    HashMap<String, String> ports = new HashMap<String, String>();
                    getPorts(serverObj, ports);
                    server.put("ports", ports);
                    server.put("addr", JsonUtils.getString(serverObj, "addr"));
                    serverList.put("smtp", server);
                }
                serverObj = JsonUtils.optJSONObject(jsonObj, "pop");
                if (serverObj != null) {
                    HashMap<String, Object> server = new HashMap<String, Object>();
                    //ports
                    HashMap<String, String> ports = new HashMap<String, String>();
                    getPorts(serverObj, ports);
                    server.put("ports", ports);
                    server.put("addr", JsonUtils.getString(serverObj, "addr"));
                    // The reply key "pop" is stored under "pop3", so readers of serverList must
                    // use "pop3".
                    serverList.put("pop3", server);
                }
                mResultMap.put("result", serverList);
            }
        }

        /**
         * This adds only the non-empty values among "ssl", "starttls", "plain" and "nossl". For
         * example, a server object with ssl "993" and an empty starttls gives ports {ssl=993}.
         */
        private void getPorts(JSONObject serverObj, HashMap<String, String> ports) {
            String ssl = JsonUtils.getString(serverObj, "ssl");
            String starttls = JsonUtils.getString(serverObj, "starttls");
            String plain = JsonUtils.getString(serverObj, "plain");
            String nossl = JsonUtils.getString(serverObj, "nossl");
            if (!TextUtils.isEmpty(ssl))
                ports.put("ssl", ssl);
            if (!TextUtils.isEmpty(starttls))
                ports.put("starttls", starttls);
            if (!TextUtils.isEmpty(plain))
                ports.put("plain", plain);
            if (!TextUtils.isEmpty(nossl))
                ports.put("nossl", nossl);
        }

    }
}
