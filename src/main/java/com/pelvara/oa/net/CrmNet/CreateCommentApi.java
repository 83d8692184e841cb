/*
 * Posts a comment on a customer. The customer id from the model goes into the path and the query
 * parameters. getPostString builds a JSON body of the content, an optional existing attachment and
 * a list of new attachment descriptors. The response's "data" string is read as the new comment's
 * id.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCommentApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "customer/%s/comment";
    private CrmCommentModel model;

    public CreateCommentApi(CrmCommentModel model) {
        // The model must be non-null here. A customer id of 15 gives "customer/15/comment".
        super(String.format(RELATIVE_URL, String.valueOf(model.getCustomerId())));
        this.model = model;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("customerId", String.valueOf(model.getCustomerId()));
        return requestParams;
    }

    @Override
    protected String getPostString() {
        JSONObject body = new JSONObject();
        try {
            body.put("content", model.getContent());
            if (model.getAttachment() != null) {
                // Added only when the model carries an existing attachment.
                body.put("attachment", model.getAttachment());
            }
            List<MyFile> newAttachments = model.getNewAttachments();
            // A null model list leaves out the "newAttachments" key, while an empty list still
            // sends an empty array.
            JSONArray attachments = new JSONArray();
            if (newAttachments != null) {
                for (MyFile attachment : newAttachments) {
                    JSONObject att = new JSONObject();
                    att.put("id", attachment.getFileid());
                    // Each file's version is sent as "1" whatever its own version is, and no
                    // recordId is sent.
                    att.put("version", "1");
                    att.put("name", attachment.getFname());
                    att.put("type", attachment.getType());
                    att.put("length", attachment.getFsize());
                    att.put("createdAt", attachment.getFtime());
                    att.put("url", attachment.getRemotesrc());
                    attachments.put(att);
                }
                body.put("newAttachments", attachments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException interrupts the build, the fields put so far are still returned as the
        // body.
        return body.toString();
    }

    @Override
    protected GetCreateCommentResponse parseResponse(JSONObject json) {
        // Null when the response constructor throws.
        GetCreateCommentResponse resp = null;
        try {
            resp = new GetCreateCommentResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class GetCreateCommentResponse extends BasicResponse {
        /**
         * Stays "" when the response has no "data" key.
         */
        public String id = "";

        public GetCreateCommentResponse(final JSONObject json) throws JSONException {
            super(json);
            if (json != null && json.has("data")) {
                id = json.getString("data");
            }
        }
    }
}
