/*
 * Posts one reminder text to a batch of target ids at assistant/remind/batch on the OA URL type.
 * getPostString copies the ids, in list order, into a targetIds array next to messageContent.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMesToRemindCommitApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "assistant/remind/batch";
    private ArrayList<String> targetIds;
    private String messageContent;

    public SendMesToRemindCommitApi(ArrayList<String> list, String messageContent) {
        super(RELATIVE_URL);
        this.targetIds = list;
        this.messageContent = messageContent;
    }

    @Override
    protected String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("messageContent", messageContent);
            JSONArray array = new JSONArray();
            // targetIds is iterated without a null check, so the list given to the constructor
            // must be non-null; an empty list sends [].
            for (String target : targetIds) {
                array.put(target);
            }
            object.put("targetIds", array);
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
