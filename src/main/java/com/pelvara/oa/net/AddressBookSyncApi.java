/*
 * Posts the version string given to the constructor, as updatedAt in a JSON body, to
 * addressbook/sync. The response keeps the whole reply object in mResultJson, so callers read the
 * sync data from it themselves.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookSyncApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "addressbook/sync";

    private String mVersion;

    public AddressBookSyncApi(String version) {
        super(RELATIVE_URL);
        mVersion = version;
    }

    @Override
    public String getPostString() {
        JSONObject obj = new JSONObject();
        try {
            // A null version drops the updatedAt key, since org.json removes keys that are put
            // with null.
            obj.put("updatedAt", mVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public AddressBookSyncApiResponse parseResponse(JSONObject obj) {
        try {
            return new AddressBookSyncApiResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class AddressBookSyncApiResponse extends BasicResponse {
        public final JSONObject mResultJson;

        public AddressBookSyncApiResponse(JSONObject obj) throws JSONException {
            super(obj);
            // Holds the full reply object itself, not a copy and not just its data part.
            this.mResultJson = obj;
        }
    }
}
