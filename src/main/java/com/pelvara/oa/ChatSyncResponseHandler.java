package com.pelvara.oa;

import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.net.DataSyncApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to syncing chats and messages (POST messages/sync) for ChatListActivity: the changes are
 * stored off the UI thread (then the list reloads); a failure just ends the sync. The answer is
 * dropped when another user signed in meanwhile.
 */
class ChatSyncResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatListActivity activity;
    private final String userId;

    ChatSyncResponseHandler(ChatListActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.loading = false;
        AppContext.getInstance().syncing = false;
        if (activity.isFinishing() || userId == null || !userId.equals(AppSettings.getUserId(activity))) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof DataSyncApi.SyncDataAPIResponse
                && ((DataSyncApi.SyncDataAPIResponse) response).syncDataModel != null) {
            activity.handleSyncData(((DataSyncApi.SyncDataAPIResponse) response).syncDataModel);
        }
    }
}
