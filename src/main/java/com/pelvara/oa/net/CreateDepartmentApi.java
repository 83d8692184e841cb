/*
 * POSTs a new organization unit to the OA server, with its full name, manager, parent and member
 * contact ids as a JSON body. getPostString serializes the four constructor values. parseResponse
 * maps the reply's "data" string onto a CreateDepartmentModel through the inherited Gson instance.
 * When "data" is missing or empty the model stays null, and JSON errors give a null response.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDepartmentApi extends PelvaraServerAPI {
	private static final String RELATIVE_URL = "organizations";
	private String fullName;
	private String managerId;
	private String parentId;
	private ArrayList<String> contactIds;

    public CreateDepartmentApi(String fullname, String managerId, ArrayList<String> contactIds, String parentId) {
        super(RELATIVE_URL);
        this.fullName = fullname;
        this.managerId = managerId;
        this.parentId = parentId;
        this.contactIds = contactIds;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fullname",fullName);
            // JSONObject.put with a null value removes the key, so a null managerId or parentId is
            // left out of the body.
            jsonObject.put("managerId",managerId);
            jsonObject.put("parentId",parentId);
            JSONArray array = new JSONArray();
            // contactIds must be non-null: iterating a null list throws NullPointerException,
            // which the JSONException catch does not handle. An empty list sends "contactIds": [].
            for (String id : contactIds) {
                array.put(id);
            }
            jsonObject.put("contactIds",array);
            AppLogger.d("hewei","sss="+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public CreateDepartmentApiResponse parseResponse(JSONObject jsonObject) {
        CreateDepartmentApiResponse response = null;
        try {
            response = new CreateDepartmentApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public static class CreateDepartmentApiResponse extends BasicResponse {

        final CreateDepartmentApi parentApi;
        public CreateDepartmentModel createDepartmentModel;

        public CreateDepartmentApiResponse(
                CreateDepartmentApi parentApi, JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;

            String dataString = "";

            // The has() check keeps getString from throwing on a missing key, so dataString stays
            // empty and no model is built.
            if (jsonObject != null && jsonObject.has("data")) {
                dataString = jsonObject.getString("data");
            }

            if (!TextUtils.isEmpty(dataString)) {
                // Gson matches field names exactly, so DepartmentId is set only from a
                // "DepartmentId" key inside data.
                createDepartmentModel = parentApi.mGson.fromJson(dataString, CreateDepartmentModel.class);
            }
        }

    }

    public static class CreateDepartmentModel {
        final CreateDepartmentApi parentApi;
        public String DepartmentId;

        public CreateDepartmentModel(CreateDepartmentApi parentApi) {
            this.parentApi = parentApi;
        }
    }
}
