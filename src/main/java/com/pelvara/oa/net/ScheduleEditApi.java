package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an edited schedule to the path built from its schedule id. The body is the JSON from
 * getPostString.
 */
public class ScheduleEditApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "schedule/%s";

    private ScheduleData mData;
    private List<String> attachments;
    private List<MyFile> files;

    public ScheduleEditApi(ScheduleData data) {

        super(String.format(RELATIVE_URL, data.getScheduleId()));

        this.mData = data;

    }

    /**
     * attch holds ids of existing attachments and files describes new uploads. Either may be null,
     * and its JSON key is then left out.
     */
    public ScheduleEditApi(ScheduleData data, List<String> attch, List<MyFile> files) {

        super(String.format(RELATIVE_URL, data.getScheduleId()));

        this.mData = data;
        this.attachments = attch;
        this.files = files;
    }

    @Override
    public String getPostString() {

        JSONObject input = new JSONObject();

        try {

            input.put("id", mData.getScheduleId());
            input.put("content", mData.getContent());
            // startAt and endAt go out as strings, not numbers.
            input.put("startAt", String.valueOf(mData.getStartAt()));
            input.put("endAt", String.valueOf(mData.getEndAt()));
            input.put("createdById", mData.getCreateById());
            input.put("alert", mData.getRemind());
            input.put("alertTime", mData.getRemindOffset());
            input.put("note", mData.getNote());
            input.put("loc", mData.getLocation());

            input.put("invited", mData.getInvitedJson());

            // A null list leaves out "attachments", while an empty list sends an empty array.
            if (attachments != null) {

                JSONArray array = new JSONArray();
                for (String attchId : attachments) {
                    array.put(attchId);
                }
                input.put("attachments", array);
            }

            if (files != null) {

                JSONArray array = new JSONArray();
                JSONObject fileJson = null;
                for (MyFile file : files) {
                    fileJson = new JSONObject();
                    fileJson.put("id", file.getFileid());
                    // Every new attachment is sent with version "1".
                    fileJson.put("version", "1");
                    fileJson.put("name", file.getFname());//filename
                    fileJson.put("type", file.getType());
                    fileJson.put("length", file.getFsize());
                    fileJson.put("createdAt", file.getFtime());//createTime
                    fileJson.put("url", file.getRemotesrc());
                    array.put(fileJson);
                }
                input.put("newAttachments", array);
            }

        } catch (JSONException e) {
            // A JSONException stops filling the object, but the partly built JSON is still
            // returned and sent.
            e.printStackTrace();
        }
        return input.toString();
    }

    /**
     * Returns null when "data" is missing or is not an object.
     */
    @Override
    public ScheduleEditApiResponse parseResponse(JSONObject jsonObject) {

        ScheduleEditApiResponse response = null;

        try {
            response = new ScheduleEditApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;

    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    public static class ScheduleEditApiResponse extends BasicResponse {

        public ScheduleEditApiResponse(ScheduleEditApi owner,
                                       JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.owner = owner;

            JSONObject data = jsonObject.getJSONObject("data");

            // Passes false here, while the list and refresh responses pass true.
            mSchedularData = ScheduleData.builder(data, false);

        }

        public ScheduleData mSchedularData;

        final ScheduleEditApi owner;

    }

}
