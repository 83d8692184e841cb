/*
 * Collects key/value pairs in one JSON object, which subclasses fill in initPostJson and callers
 * extend through updateParams, and sends that object's text as the request body.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractUpdateEntityApi extends PelvaraServerAPI {

    protected JSONObject mPostJson = new JSONObject();

    public AbstractUpdateEntityApi(String relativeUrl) {
        super(relativeUrl);
    }

    abstract void initPostJson();

    @Override
    protected String getPostString() {
        return mPostJson.toString();
    }

    /**
     * A new value replaces any earlier value for the same key. If put throws, the error is only
     * printed and the object stays as it was.
     */
    public void updateParams(String key, String value) {
        try {
            mPostJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
