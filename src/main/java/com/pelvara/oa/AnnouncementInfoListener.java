/*
 * Gives DetailResponse the JSON carried by an announcement answer.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetAnnouncementInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONObject;

/**
 * The announcement for AnnouncementDetailActivity.
 */
class AnnouncementInfoListener extends DetailResponse {

    AnnouncementInfoListener(AnnouncementDetailActivity activity) {
        super(activity);
    }

    @Override
    JSONObject json(BasicResponse response) {
        // Any other response type gives null instead of failing the cast.
        return response instanceof GetAnnouncementInfoApi.GetAnnouncementInfoApiResponse ? ((GetAnnouncementInfoApi.GetAnnouncementInfoApiResponse) response).mJsonObj : null;
    }
}
