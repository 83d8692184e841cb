/*
 * Fetches one level of a two-level region or industry list with a GET on clue/<type>/<id>. The
 * reply's items array is stored as raw JSON text, together with the request's type and the reply's
 * version, in a TwoLinkageModel.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.crm.model.TwoLinkageModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ClueTwoLinkageApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "clue/";

    public static final String TYPE_REGION = "region";
    public static final String TYPE_INDUSTRY = "industry";

    String mType;

    public ClueTwoLinkageApi(String type, int id) {
        // On Android, File.separator is a slash, so TYPE_REGION with id 3 gives clue/region/3.
        super(RELATIVE_URL + type + File.separator + id);
        mType = type;
    }

    @Override
    public ClueTwoLinkageResponse parseResponse(final JSONObject jsonObject) {
        ClueTwoLinkageResponse resp = null;
        try {
            resp = new ClueTwoLinkageResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class ClueTwoLinkageResponse extends BasicResponse {

        public TwoLinkageModel mTwoLinkageModel;

        public ClueTwoLinkageResponse(final JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            final JSONObject object = JsonUtils.getJsonObject(jsonObject, "data");

            mTwoLinkageModel = new TwoLinkageModel();

            // The type is copied from the enclosing request, because the reply itself is not read
            // for it.
            mTwoLinkageModel.type = ClueTwoLinkageApi.this.mType;
            // Items are kept as unparsed JSON text, so a reader has to parse them again later.
            mTwoLinkageModel.items = JsonUtils.getJsonArray(object, "items").toString();
            mTwoLinkageModel.version = JsonUtils.getInt(object, "version");

        }
    }
}
