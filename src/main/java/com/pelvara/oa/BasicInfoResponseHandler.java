/*
 * Parses the batch basic-info response into User objects, stores them under the logged-in account
 * through UserModel, then redraws the comment list.
 */
package com.pelvara.oa;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.BatchGetBasicInfoListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer to fetching the people of WorkDetailActivity's comments who are not in the local
 * contacts: they are stored, so the comments show their names and avatars.
 */
class BasicInfoResponseHandler implements BasicResponse.APIFinishCallback {
    private final WorkDetailActivity activity;

    BasicInfoResponseHandler(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A failed call or an unexpected response type ends here without a message.
        if (!ApiResults.ok(response) || !(response instanceof BatchGetBasicInfoListApi.BatchGetBasicInfoListApiResponse)) {
            return;
        }
        JSONObject result = ((BatchGetBasicInfoListApi.BatchGetBasicInfoListApiResponse) response).mJSONObjectResult;
        JSONArray items = result == null ? null : result.optJSONArray("data");
        if (items == null) {
            return;
        }
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects are skipped, and an entry that fails to parse is logged
            // and skipped, so one bad entry does not drop the rest.
            if (item == null) {
                continue;
            }
            try {
                users.add(UserModel.fromJson(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When no user parsed, for example from an empty data array, nothing is stored and the
        // comments are not redrawn.
        if (!users.isEmpty()) {
            UserModel.getInstance(activity).insertUsers(users, AppSettings.getLoginId(activity));
            activity.commentAdapter.notifyDataSetChanged();
        }
    }
}
