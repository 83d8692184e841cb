/*
 * Posts an integer type and a list of subordinate ids to reports/subordinates/addOrUpdate on the
 * OA URL type, with the list copied in order into a JSON array.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWhoToRepoertApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "reports/subordinates/addOrUpdate";
    private ArrayList<String> subordinates;
    private int type;

    public SetWhoToRepoertApi(int type, ArrayList<String> subordinates) {
        super(RELATIVE_URL);
        this.type = type;
        this.subordinates = subordinates;
    }

    @Override
    protected String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // type is written as a JSON number, not a string.
            object.put("type", type);
            JSONArray array = new JSONArray();
            // subordinates is not checked for null, so the constructor's list must be non-null; an
            // empty list sends subordinates as [].
            for (String target : subordinates) {
                array.put(target);
            }
            object.put("subordinates", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
