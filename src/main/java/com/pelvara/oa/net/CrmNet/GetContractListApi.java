/*
 * Pages through contracts of one type with a GET request. The type appears in the path and again,
 * with offset and limit, as query parameters. Each reply page becomes a ContractListResponseApi.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContractListApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "contract/list/%s";

    private int type;
    private long offset;
    private long limit;

    public GetContractListApi(int type, int offset, int limit) {
        // Type 2 gives the path "contract/list/2".
        super(String.format(RELATIVE_URL, type));
        this.type = type;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected RequestParams getRequestParams() {
        // All three values are sent as strings; for type 2, offset 20 and limit 10 the query
        // carries type=2, offset=20 and limit=10.
        RequestParams params = new RequestParams();
        params.add("type", String.valueOf(type));
        params.add("offset", String.valueOf(offset));
        params.add("limit", String.valueOf(limit));
        return params;
    }

    @Override
    protected ContractListResponseApi parseResponse(JSONObject response) {
        try {
            return new ContractListResponseApi(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
