/*
 * Static helpers that build web page URLs for the current account and user, plus the per-user
 * logout broadcast action.
 */
package com.pelvara.app.oa.core;

import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

public class AppConstants {
    /**
     * Public and non-final, so any code may change this one shared value.
     */
    public static float defaultScale = 1.0f;

    public static String getApproveUrl() {
        final UserObj user = UserObj.currentUser();

        // With no current user this returns "" instead of a URL.
        if (user == null) {
            return "";
        }

        String isAdmin = "0"; // 是否为管理员或root
        // isManager becomes "1" if the user is root or has role "1"; e.g. a non-root user with
        // roles ["1"] gets a URL ending isManager=1.
        if (user.isRoot() || user.getRoles().contains("1")) {
            isAdmin = "1";
        }

        final String relativeUrl = String.format("h5/introduce/approve.html?firmId=%s&userId=%s&isManager=%s",
                ContactDoc.getOrgIdLong(), user.getSId(), isAdmin);
        return Account.getInstance().getSslHttpUrl() + relativeUrl;
    }

    public static String getCrmUrl() {
        final UserObj user = UserObj.currentUser();

        // Checks with UserObj.isValidUser instead of a plain null test; when the check fails it
        // returns an empty string.
        if (!UserObj.isValidUser(user)) {
            return "";
        }

        String isAdmin = "0"; // 是否为管理员或root
        if (user.isRoot() || user.getRoles().contains("1")) {
            isAdmin = "1";
        }

        final String path = String.format("h5/introduce/crm.html?firmId=%s&userId=%s&isManager=%s",
                ContactDoc.getOrgIdLong(), user.getSId(), isAdmin);
        return Account.getInstance().getSslHttpUrl() + path;
    }


    public static String getMarketingPageUrl() {
        return Account.getInstance().getSslHttpUrl() + Account.getInstance().getMarketingUrl();
    }

    public static String getFreeTrialUrl() {
        // Builds on getDefaultSslHttpUri, not the getSslHttpUrl used by the other URLs.
        return Account.getInstance().getDefaultSslHttpUri() + "h5/free/new.html";
    }

    /**
     * The action is per user: userId "42" gives "com.pelvara.oa.logout42", so only receivers
     * registered for that user match.
     */
    public static String getLogoutAction() {
        return "com.pelvara.oa.logout" + Account.getInstance().getUserId();
    }

}
