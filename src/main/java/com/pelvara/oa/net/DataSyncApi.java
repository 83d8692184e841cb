/*
 * Builds the POST request to "messages/sync" that asks the OA server for changes to chats,
 * messages and subjects. Each non-null ParamModel becomes a sub-object holding its version and
 * maxChangesReturned, all nested under a top-level syncReq key. The response constructor then
 * reads the data field as text and maps it into a SyncDataModel with the request's Gson instance.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.SyncDataModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncApi extends PelvaraServerAPI {
    public static final String CHATLIST_ACTION = "messages/sync";
    public ParamModel chatModel;
    public ParamModel messageModel;
    public ParamModel subjectModel;

    /**
     * Plain holder for one sync channel; both values are strings and are sent as strings.
     */
    public static class ParamModel {
        public String version;
        public String maxChangesReturned;
    }

    public DataSyncApi(ParamModel chatModel, ParamModel messageModel, ParamModel subjectModel) {
        super(CHATLIST_ACTION);
        this.chatModel = chatModel;
        this.messageModel = messageModel;
        this.subjectModel = subjectModel;
    }

    /**
     * Adds nothing to the inherited request parameters; the sync data goes in the POST body.
     */
    @Override
    public com.loopj.android.http.RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    public String getPostString() {
        // Starts empty, so any exception, which is silently swallowed below, makes the method
        // return "" rather than a partial body.
        String jsonString = "";
        try {
            JSONObject sendData = new JSONObject();
            // A null model leaves its key out; for example, with only chatModel set the body is
            // {"syncReq":{"chat":{...}}}.
            if (chatModel != null) {
                JSONObject chat = new JSONObject();
                chat.put("version", chatModel.version);
                chat.put("maxChangesReturned", chatModel.maxChangesReturned);
                sendData.put("chat", chat);
            }

            if (messageModel != null) {
                JSONObject message = new JSONObject();
                message.put("version", messageModel.version);
                message.put("maxChangesReturned", messageModel.maxChangesReturned);
                sendData.put("message", message);
            }

            if (subjectModel != null) {
                JSONObject subject = new JSONObject();
                subject.put("version", subjectModel.version);
                subject.put("maxChangesReturned", subjectModel.maxChangesReturned);
                sendData.put("subject", subject);
            }

            JSONObject sendParams = new JSONObject();
            sendParams.put("syncReq", sendData);
            jsonString = sendParams.toString();
        } catch (Exception e) {
        }
        return jsonString;
    }

    /**
     * Any exception while building the response is swallowed, and null is returned.
     */
    @Override
    public SyncDataAPIResponse parseResponse(JSONObject json) {
        SyncDataAPIResponse resp = null;
        try {
            resp = new SyncDataAPIResponse(this, json);
        } catch (Exception e) {
        }
        return resp;
    }

    public static class SyncDataAPIResponse extends BasicResponse {
        final DataSyncApi parentApi;

        public SyncDataModel syncDataModel;

        public SyncDataAPIResponse(DataSyncApi parentApi, JSONObject json) throws JSONException {
            super(json);
            this.parentApi = parentApi;

            try {
                String dataString = "";
                // A missing or empty data field leaves syncDataModel null. getString coerces a
                // nested object to its JSON text before Gson parses it, and a parse failure also
                // leaves the model null.
                if (json != null && json.has("data")) {
                    dataString = json.getString("data");
                }
                if (!TextUtils.isEmpty(dataString)) {
                    syncDataModel = parentApi.mGson.fromJson(dataString, SyncDataModel.class);
                }
            } catch (Exception e) {
            }
        }
    }
}
