/*
 * Fetches update messages for one user and message type by POSTing to updates on the OA server.
 * The two values go both into the RequestParams and into the JSON body. The reply is handed to
 * BasicResponse and also mapped as a whole into a DynamicMessages model.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.DynamicMessages;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMessagesApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "updates" ;

    /**
     * Both filters are final and fixed at construction, so each request object serves one user and
     * one type.
     */
    private final String mUserid;
    private final String mMessagetype;

    public DynamicMessagesApi(String userid,String messagetype) {
        super(RELATIVE_URL);
        this.mUserid = userid;
        this.mMessagetype = messagetype;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put("userid",mUserid);
        params.put("messagetype",mMessagetype);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("userid", mUserid);
            postJson.put("messagetype",mMessagetype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    public GetSongInfoAPIResponse parseResponse(JSONObject jsonData) {
        try {
            return new GetSongInfoAPIResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    /**
     * This is a non-static inner class so it can reach the enclosing API's mGson converter.
     */
    public class GetSongInfoAPIResponse extends BasicResponse {
        public final DynamicMessages mDynamicMessages;
        public GetSongInfoAPIResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);

            // The full reply, not a sub-object, is reserialized to text and handed to
            // mGson.fromJson, so DynamicMessages has to match the top-level reply fields.
            String temp = jsonData.toString();
            mDynamicMessages = DynamicMessagesApi.this.mGson.fromJson(temp,DynamicMessages.class);
        }

    }
}
