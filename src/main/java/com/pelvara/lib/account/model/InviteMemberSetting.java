/*
 * Carries invite sharing texts and approval counts. Each getter returns "" when its nested object
 * is absent and otherwise the raw field, which may itself be null.
 */
package com.pelvara.lib.account.model;

public class InviteMemberSetting {
    public InviteShare shareData;
    public InviteCount approvalData;

    public String getShareTitle() {
        return shareData == null ? "" : shareData.title;
    }

    public String getShareMessage() {
        return shareData == null ? "" : shareData.message;
    }

    public String getShareUrl() {
        return shareData == null ? "" : shareData.shareUrl;
    }

    public String getShareDesc() {
        return shareData == null ? "" : shareData.description;
    }

    public String getPendingCount() {
        return approvalData == null ? "" : approvalData.pendingCount;
    }

    public static class InviteShare {
        public String title;
        public String message;
        public String shareUrl;
        public String description;
    }

    /**
     * Only pendingCount has a getter; approveCount and rejectCount are read from the fields
     * directly.
     */
    public static class InviteCount {
        public String pendingCount;
        public String approveCount;
        public String rejectCount;
    }
}
