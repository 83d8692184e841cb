/*
 * Updates a department on the OA server with a JSON PUT to organizations/<depId>. Each constructor
 * sets a different subset of name, manager and member ids. getPostString writes only the parts
 * that were set, so a partial edit leaves the other department fields out of the body.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
修改部门
    */
public class EditDepartmentApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "organizations/%s";
    private String fullname;
    private String managerId;
    private ArrayList<String> contactIds;


    public EditDepartmentApi(String depId, String fullname, String managerId) {
        super(String.format(RELATIVE_URL, depId));
        this.fullname = fullname;
        this.managerId = managerId;
    }

    /**
     * This is a members-only edit; fullname and managerId stay null and are left out of the body.
     */
    public EditDepartmentApi(String depId, ArrayList<String> memebIds) {
        super(String.format(RELATIVE_URL, depId));
        this.contactIds = memebIds;
    }

    public EditDepartmentApi(String depId, String fullname, String managerId, ArrayList<String> memebIds) {
        super(String.format(RELATIVE_URL, depId));
        this.fullname = fullname;
        this.managerId = managerId;
        this.contactIds = memebIds;
    }


    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            // Null and empty strings are both skipped, so an empty name cannot be sent to clear a
            // field.
            if (!TextUtils.isEmpty(fullname)) {
                postJson.put("fullname", fullname);
            }
            if (!TextUtils.isEmpty(managerId)) {
                postJson.put("managerId", managerId);
            }
            // Only null skips the members; an empty list is still sent as "contactIds":[]. For
            // example, the two-argument constructor with ids a and b yields
            // {"contactIds":["a","b"]}.
            if (contactIds != null) {
                JSONArray memebjs = new JSONArray();
                for (String id : contactIds)
                    memebjs.put(id);
                postJson.put("contactIds", memebjs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
