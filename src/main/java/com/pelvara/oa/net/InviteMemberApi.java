package com.pelvara.oa.net;

import com.pelvara.oa.model.InviteMemberSetting;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET "user/invite/setting": what the invite screen shows, the share texts and link
 * (setting.inviteShare) and the counts of join requests (setting.inviteCount).
 */
public class InviteMemberApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "user/invite/setting";

    public InviteMemberApi() {
        super(RELATIVE_URL);
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public InviteMemberResponse parseResponse(JSONObject jsonObject) {
        try {
            return new InviteMemberResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class InviteMemberResponse extends BasicResponse {
        /** Null when the answer has no "data". */
        public InviteMemberSetting setting;

        public InviteMemberResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            JSONObject data = jsonObject != null ? jsonObject.optJSONObject("data") : null;
            if (data != null) {
                setting = InviteMemberSetting.builder(data);
            }
        }
    }
}
