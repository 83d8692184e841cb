/*
 * Sends status changes for a batch of contacts as a POST to contacts/status. getPostString turns
 * each ContactsModel into an {id, status} entry under "data". The isDelete flag given to the
 * constructor decides whether each entry carries the model's own status or the fixed value "3".
 * The reply is wrapped in CreateLeaveApiResponse, which reads no fields of its own.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeContactsStatusApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "contacts/status";
    private ArrayList<ContactsModel> mList;
    private boolean mIsDelete;

    public ChangeContactsStatusApi(ArrayList<ContactsModel> list, boolean isDelete) {
        super(RELATIVE_URL);
        mList = list;
        mIsDelete = isDelete;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jSONArray = new JSONArray();
            // A null list yields the bare body "{}" with no "data" key at all. An empty list
            // instead yields {"data":[]}.
            if (null == mList) return jsonObject.toString();
            for (ContactsModel mListItem : mList) {
                JSONObject contactObject = new JSONObject();
                contactObject.put("id", mListItem.getContactId());
                // With mIsDelete set, every entry gets "3" whatever the model holds. Otherwise
                // getStatus() is turned into a string, so a status of 1 is sent as "1".
                if (mIsDelete) {
                    contactObject.put("status", "3");
                } else {
                    contactObject.put("status", String.valueOf(mListItem.getStatus()));
                }
                jSONArray.put(contactObject);
            }
            jsonObject.put("data", jSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public CreateLeaveApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned when building the response throws JSONException.
        CreateLeaveApiResponse response = null;
        try {
            response = new CreateLeaveApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class CreateLeaveApiResponse extends BasicResponse {
        final ChangeContactsStatusApi api;

        public CreateLeaveApiResponse(ChangeContactsStatusApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
        }
    }
}
