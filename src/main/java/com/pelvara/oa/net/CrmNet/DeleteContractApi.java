/*
 * POST request with an empty body that deletes the contract whose id is placed in the path, and
 * wraps the reply in a DeleteContractResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContractApi extends PelvaraServerAPI {
    private final static String RELATVIE_URL = "contract/%s/delete";

    public DeleteContractApi(long id) {
        // The id fills the %s slot, so id 42 gives "contract/42/delete".
        super(String.format(RELATVIE_URL, id));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected String getPostString() {
        return "";
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        try {
            return new DeleteContractResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
