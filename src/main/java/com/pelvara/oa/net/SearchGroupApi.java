package com.pelvara.oa.net;

import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupApi extends PelvaraServerAPI {

    /**
     * The path is fixed, so only mQuery varies between requests.
     */
    private static final String RELATIVE_URL = "search/group/approval";

    private String mQuery;

    public SearchGroupApi(String query) {
        super(RELATIVE_URL);
        mQuery = query;
    }

    @Override
    protected RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();

        // put replaces any "query" value that super already added, where the schedule requests use
        // add.
        params.put("query", mQuery);

        return params;
    }

    @Override
    public SearchGroupApiResponse parseResponse(JSONObject jsonObject) {
        SearchGroupApiResponse response = null;
        try {
            response = new SearchGroupApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public static class SearchGroupApiResponse extends BasicResponse {

        /**
         * Stays empty, never null, when "data" is missing.
         */
        public final List<SearchResultGroupModel> mList = new ArrayList<SearchResultGroupModel>();

        public SearchGroupApiResponse(SearchGroupApi owner,
                                      JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.owner = owner;

            JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
            if (data != null) {
                JSONArray array = JsonUtils.getJsonArray(data, "groupElements");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject noticeObj = array.getJSONObject(i);
                    // Each group is turned back into a string before readStr parses it. Null
                    // results are skipped, so mList may be shorter than the array.
                    SearchResultGroupModel detail = SearchResultGroupModel.readStr(noticeObj.toString());
                    if (detail != null)
                        mList.add(detail);
                }
            }

        }

        final SearchGroupApi owner;

    }

}
