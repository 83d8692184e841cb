/*
 * Posts a filtered, paged query for clues and maps the reply's data.items array into ClueModel
 * objects with Gson. Each of the province, city and the two industry filters is written to the
 * body only when it is non-empty, so callers can pass null for any filter they do not use. The
 * offset is always sent, and the limit only when it is positive.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.oa.crm.model.ClueModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClueApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "clue";

    private final String mProvince;
    private final String mCity;
    private final String mFirstIndustry;
    private final String mSecondIndustry;

    /**
     * mOffset is filled from the constructor's pos argument.
     */
    private final int mOffset;
    private final int mLimit;

    public ClueApi(final String province, final String city,
                   final String firstIndustry, final String secondIndustry,
                   final int pos, final int limit) {
        super(RELATIVE_URL);
        mProvince = province;
        mCity = city;
        mFirstIndustry = firstIndustry;
        mSecondIndustry = secondIndustry;
        mOffset = pos;
        mLimit = limit;
    }

    @Override
    public String getPostString() {
        final JSONObject object = new JSONObject();
        try {
            // TextUtils.isEmpty is true for both null and "", so either value leaves the key out
            // of the body.
            if (!TextUtils.isEmpty(mProvince)) {
                object.put("province", mProvince);
            }

            if (!TextUtils.isEmpty(mCity)) {
                object.put("city", mCity);
            }

            if (!TextUtils.isEmpty(mFirstIndustry)) {
                object.put("firstIndustry", mFirstIndustry);
            }

            if (!TextUtils.isEmpty(mSecondIndustry)) {
                object.put("secondIndustry", mSecondIndustry);
            }

            // Example: pos 20 and limit 0 give {"offset":20} with no limit key. Limit 10 adds
            // "limit":10.
            object.put("offset", mOffset);
            if (mLimit > 0) {
                object.put("limit", mLimit);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    public ClueResponse parseResponse(final JSONObject jsonObject) {
        ClueResponse resp = null;
        try {
            resp = new ClueResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class ClueResponse  extends BasicResponse {

        public List<ClueModel> mClueModels = new ArrayList<>();

        public ClueResponse(final JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // Both lookups go through JsonUtils, not through has checks. When the items array
            // comes back null or holds no elements, mClueModels stays empty.
            final JSONObject object = JsonUtils.getJsonObject(jsonObject, "data");
            final JSONArray clueArray = JsonUtils.getJsonArray(object, "items");

            if (clueArray != null && clueArray.length() > 0) {
                // Each response creates its own Gson. Every element is turned back into JSON text
                // before it is mapped.
                Gson gson = new Gson();
                for (int idx = 0, len = clueArray.length(); idx < len; ++idx) {

                    final JSONObject clueJson = clueArray.getJSONObject(idx);
                    ClueModel model = gson.fromJson(clueJson.toString(), ClueModel.class);
                    mClueModels.add(model);
                }
            }

        }

    }

}
