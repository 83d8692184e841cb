/*
 * Posts a comment on an opportunity. The opportunity id passed to the constructor goes into the
 * path and the query parameters. The model supplies the content, an optional existing attachment
 * and the new attachment descriptors. The response's "data" string becomes the comment id.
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

public class CreateOpportunityCommentApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "opportunity/%s/comment";
    private CrmCommentModel model;
    /**
     * Taken from the constructor argument rather than from the model.
     */
    private long opportunityId;

    public CreateOpportunityCommentApi(CrmCommentModel model, long opportunityId) {
        // An opportunityId of 88 gives "opportunity/88/comment".
        super(String.format(RELATIVE_URL, String.valueOf(opportunityId)));
        this.model = model;
        this.opportunityId = opportunityId;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        // Repeats the path id as a query parameter on top of the base class's parameters.
        requestParams.add("opportunityId", String.valueOf(opportunityId));
        return requestParams;
    }


    @Override
    protected String getPostString() {
        JSONObject body = new JSONObject();
        try {
            // The model must be non-null, and content is put even if empty.
            body.put("content", model.getContent());
            if (model.getAttachment() != null) {
                body.put("attachment", model.getAttachment());
            }
            List<MyFile> newAttachments = model.getNewAttachments();
            // A null list leaves out "newAttachments", while an empty list sends [].
            JSONArray attachments = new JSONArray();
            if (newAttachments != null) {
                for (MyFile attachment : newAttachments) {
                    JSONObject att = new JSONObject();
                    att.put("id", attachment.getFileid());
                    // Each file's version is fixed at "1", and no recordId is sent.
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
        // If a JSONException interrupts the build, the fields built so far are still returned as
        // the body.
        return body.toString();
    }

    @Override
    protected CreateOpportunityCommentResponse parseResponse(JSONObject json) {
        // Null when parsing throws.
        CreateOpportunityCommentResponse resp = null;
        try {
            resp = new CreateOpportunityCommentResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class CreateOpportunityCommentResponse extends BasicResponse {
        /**
         * Stays "" when "data" is absent.
         */
        public String id = "";

        public CreateOpportunityCommentResponse(final JSONObject json) throws JSONException {
            super(json);
            if (json != null && json.has("data")) {
                id = json.getString("data");
            }
        }
    }
}
