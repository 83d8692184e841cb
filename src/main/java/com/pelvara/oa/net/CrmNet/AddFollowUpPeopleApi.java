/*
 * Posts the ids of users to be added as joint followers of one customer, whose id goes into the
 * URL path. The constructor copies the given users into a list of its own. The body is built from
 * their ids turned into integers, and the integers in the reply's data.items array are read back
 * into a list.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFollowUpPeopleApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "customer/%s/joint";
    /**
     * Holds its own copy, so later changes to the caller's list do not change the request. It
     * stays empty when the constructor gets null, and the body then carries an empty principalIds
     * array.
     */
    private List<User> mPrincipals = new ArrayList<>();

    public AddFollowUpPeopleApi(String customerId, List<User> principals) {
        // Example: customerId "42" gives the path customer/42/joint.
        super(String.format(RELATIVE_URL, customerId));
        if (principals != null) {
            mPrincipals.addAll(principals);
        }
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();

        JSONArray principalIdList = new JSONArray();

        try {
            final int len = mPrincipals.size();
            for (int i = 0; i < len; i++) {
                // User ids are held as strings but sent as JSON numbers, so each must parse as an
                // int.
                int principalId = Integer.parseInt(mPrincipals.get(i).getUserId());
                principalIdList.put(principalId);
            }

            jsonObject.put("principalIds", principalIdList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected AddFollowUpPeopleResponse parseResponse(JSONObject jsonObject) {
        AddFollowUpPeopleResponse response = null;
        try {
            response = new AddFollowUpPeopleResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class AddFollowUpPeopleResponse extends BasicResponse {

        public List<Integer> mPrincipalIds = new ArrayList<>();

        public AddFollowUpPeopleResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // A reply without data leaves mPrincipalIds empty and does not fail.
            if (jsonObject == null || !jsonObject.has("data")) {
                return;
            }
            JSONObject object = jsonObject.getJSONObject("data");
            // Once data is present, it must hold an items array. Otherwise getJSONArray throws,
            // and parseResponse returns null.
            JSONArray idsJson = object.getJSONArray("items");
            final int len = idsJson.length();
            for (int idx = 0; idx < len; ++idx) {
                mPrincipalIds.add(idsJson.getInt(idx));
            }
        }
    }
}
