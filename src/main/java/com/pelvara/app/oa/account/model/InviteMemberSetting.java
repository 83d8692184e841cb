/*
 * Holds invite-sharing text and approval counts as two optional nested objects, with getters that
 * return an empty string when the nested object is absent.
 */
package com.pelvara.app.oa.account.model;

public class InviteMemberSetting {
    public InviteShare shareData;
    public InviteCount approvalData;

    /**
     * Only a missing shareData yields ""; a present shareData whose field is null still returns
     * null.
     */
    public String getShareMessage() {
        return shareData == null ? "" : shareData.message;
    }

    public String getShareTitle() {
        return shareData == null ? "" : shareData.title;
    }

    public String getShareDesc() {
        return shareData == null ? "" : shareData.description;
    }

    public String getShareUrl() {
        return shareData == null ? "" : shareData.shareUrl;
    }

    public String getPendingCount() {
        return approvalData == null ? "" : approvalData.pendingCount;
    }


    public static class InviteShare {
        public String title;
        public String message;
        public String description;
        public String shareUrl;
    }

    public static class InviteCount {
        public String pendingCount;
        public String approveCount;
        public String rejectCount;
    }
}
