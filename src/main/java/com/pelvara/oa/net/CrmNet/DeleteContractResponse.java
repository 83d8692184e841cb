/*
 * Reply to a contract deletion; it keeps only the DeleteContractApi that produced it on top of
 * what BasicResponse parses.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContractResponse extends BasicResponse {
    public final DeleteContractApi api;

    public DeleteContractResponse(DeleteContractApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
    }
}
