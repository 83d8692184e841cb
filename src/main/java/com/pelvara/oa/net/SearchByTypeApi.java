package com.pelvara.oa.net;

import com.pelvara.oa.model.SearchResultGroupModel.Elements;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByTypeApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "search/type";

    /**
     * Every request parameter comes from this map. No URL type is overridden here, so the
     * inherited one applies.
     */
    public SearchByTypeApi(HashMap<String, Object> params) {
        super(RELATIVE_URL, params, null);
    }

    /**
     * Built from a fresh RequestParams rather than from super, so only map entries are sent. Null
     * values are skipped.
     */
    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        for (String key : mRequestParams.keySet()) {
            Object object = mRequestParams.get(key);
            if (object == null)
                continue;
            if (object instanceof String) {
                requestParams.put(key, (String) object);
            } else if (object instanceof File) {
                try {
                    requestParams.put(key, (File) object);
                } catch (FileNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            } else if (object instanceof InputStream) {
                requestParams.put(key, (InputStream) object);
            } else if (object instanceof ArrayList) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < ((ArrayList<?>) object).size(); i++) {
                    stringBuilder.append(((ArrayList<?>) object).get(i));
                    if (i < ((ArrayList<?>) object).size() - 1)
                        stringBuilder.append(" ");
                }
                requestParams.put(key, stringBuilder.toString());
            } else {
                // Any other type is sent as its String.valueOf. For example, Integer 3 becomes
                // "3".
                requestParams.put(key, String.valueOf(object));
            }
        }
        return requestParams;
    }

    @Override
    public SearchByTypeApiResponse parseResponse(JSONObject jsonObject) {
        SearchByTypeApiResponse response = null;
        try {
            response = new SearchByTypeApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public static class SearchByTypeApiResponse extends BasicResponse {

        public final List<Elements> mList = new ArrayList<Elements>();

        public SearchByTypeApiResponse(SearchByTypeApi owner,
                                       JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.owner = owner;

            // A missing "data" leaves mList empty rather than null.
            JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
            if (data != null) {
                JSONArray array = JsonUtils.getJsonArray(data, "elements");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject noticeObj = array.getJSONObject(i);
                    // Entries for which readStr returns null are skipped, so mList may be shorter
                    // than the array.
                    Elements detail = Elements.readStr(noticeObj);
                    if (detail != null)
                        mList.add(detail);
                }
            }

        }

        final SearchByTypeApi owner;

    }

}
