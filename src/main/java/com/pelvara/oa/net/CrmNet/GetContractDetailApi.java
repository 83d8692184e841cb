/*
 * GET request for one contract, addressed as "contract/<id>", whose JSON reply is turned into a
 * ContractDetailResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContractDetailApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "contract/%s";

    private long id;

    public GetContractDetailApi(long contractId) {
        super(String.format(RELATIVE_URL, contractId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public ContractDetailResponse parseResponseBase(JSONObject response) {
        try {
            return new ContractDetailResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
