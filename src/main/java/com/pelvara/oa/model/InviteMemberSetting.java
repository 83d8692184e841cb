/*
 * Parses a JSON object into invite settings. The "shareData" sub-object fills an InviteShare with
 * the title, description, share URL and message text. The "approvalData" sub-object fills an
 * InviteCount with the pending, approved and rejected counts. Either sub-object may be absent, and
 * then the matching field stays null, so callers must null-check both parts.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import org.json.JSONObject;

public class InviteMemberSetting {
    public InviteShare inviteShare;
    public InviteCount inviteCount;
    public static InviteMemberSetting builder(JSONObject jsonObject){
        // A null input gives null, not an empty setting object.
        if(jsonObject == null)return null;
        InviteMemberSetting unread = new InviteMemberSetting();
        JSONObject shareObject = JsonUtils.getJSONObject(jsonObject, "shareData");
        JSONObject countObject = JsonUtils.getJSONObject(jsonObject, "approvalData");
        if(shareObject!=null) {
            InviteShare inviteShare = new InviteShare();
            inviteShare.title = JsonUtils.getString(shareObject, "title");
            inviteShare.description = JsonUtils.getString(shareObject,"description");
            inviteShare.shareUrl = JsonUtils.getString(shareObject,"shareUrl");
            inviteShare.message = JsonUtils.getString(shareObject,"message");
            unread.inviteShare = inviteShare;
        }
        if(countObject!=null){
            InviteCount inviteCount = new InviteCount();
            // The counts stay as the strings read from JSON and are not parsed into numbers, so a
            // missing key gives whatever JsonUtils.getString returns for it.
            inviteCount.pendingCount = JsonUtils.getString(countObject,"pendingCount");
            inviteCount.approveCount = JsonUtils.getString(countObject,"approveCount");
            inviteCount.rejectCount = JsonUtils.getString(countObject,"rejectCount");
            unread.inviteCount = inviteCount;
        }
        return  unread;

    }

    public static class InviteShare{
        public String title;
        public String description;
        public String shareUrl;
        public String message;

    }
    public static class InviteCount{
        public String pendingCount;
        public String approveCount;
        public String rejectCount;
    }
}
