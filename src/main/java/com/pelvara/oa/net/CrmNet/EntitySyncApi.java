/*
 * Builds an incremental sync request for customers, contacts and opportunities. The caller passes
 * the last version it holds for each, and getPostString POSTs those versions under "syncReq". A
 * version of -1 leaves that entity out of the request. The reply is parsed into
 * EntitySyncResponse, which reads the same three entity keys back.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class EntitySyncApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "crm/entity/sync";

    /**
     * Version markers; -1 means the entity is not requested.
     */
    private int mCustomersVersion;
    private int mContactsVersion;
    private int mOpportunitiesVersion;

    public EntitySyncApi(int cu, int co, int op) {
        super(RELATIVE_URL);
        mCustomersVersion = cu;
        mContactsVersion = co;
        mOpportunitiesVersion = op;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // For versions (3, -1, 0) the body is
            // {"syncReq":{"customer":{"version":3},"opportunity":{"version":0}}}; 0 is still sent,
            // only -1 is skipped.
            JSONObject syncReq = new JSONObject();
            if (mCustomersVersion != -1) {
                JSONObject customer = new JSONObject();
                customer.put("version", mCustomersVersion);
                syncReq.put("customer", customer);
            }
            if (mContactsVersion != -1) {
                JSONObject contact = new JSONObject();
                contact.put("version", mContactsVersion);
                syncReq.put("contact", contact);
            }
            if (mOpportunitiesVersion != -1) {
                JSONObject opportunity = new JSONObject();
                opportunity.put("version", mOpportunitiesVersion);
                syncReq.put("opportunity", opportunity);
            }
            jsonObject.put("syncReq", syncReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public EntitySyncResponse parseResponse(JSONObject response) {
        try {
            return new EntitySyncResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
