/*
 * Reads the user's unread notification counts with a GET to "notifications/unreadcount". It fills
 * two ints from the reply's "data" object. If "data" is missing or is not an object, the
 * constructor throws and parseResponse returns null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsUnreadCountApi extends PelvaraServerAPI{
    private final static String RELATIVE_URL = "notifications/unreadcount";

    public GetNotificationsUnreadCountApi() {
        // RELATIVE_URL has no format specifiers, so it passes through unchanged.
        super(String.format(RELATIVE_URL));
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public GetNotificationsUnreadCountApiResponse parseResponse(JSONObject jsonObject) {
        GetNotificationsUnreadCountApiResponse response = null;
        try {
            response = new GetNotificationsUnreadCountApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetNotificationsUnreadCountApiResponse extends BasicResponse {

        /**
         * These zero initialisers are replaced by the constructor, so the counts come from
         * JsonUtils.getInt.
         */
        public int unread = 0;
        public int postUnread = 0;

        public GetNotificationsUnreadCountApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // Each count looks up "data" separately. Either lookup throws JSONException when
            // "data" is not an object.
            unread = JsonUtils.getInt(jsonObject.getJSONObject("data"), "unread");
            postUnread = JsonUtils.getInt(jsonObject.getJSONObject("data"),"postUnread");
        }
    }
}
