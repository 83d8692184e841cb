/*
 * Builds the mail server URLs and the authentication parameters for requests. The base URL comes
 * from the account's mail host, and user and sid come from SecurePref. Empty values are left out,
 * so the parameter map may be empty.
 */
package com.pelvara.app.oa.mail.net;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;

import java.util.HashMap;

public class MailNet {

    public static HashMap<String, String> getAuthParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        String user = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user");
        if(!TextUtils.isEmpty(user)){
            params.put("user", user);
        }
        String sid = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_sid");
        if(!TextUtils.isEmpty(sid)){
            params.put("sid", sid);
        }
        return params;
    }

    /**
     * Returns null when the base URL has no host part.
     */
    public static String getHost() {
        Uri uri = Uri.parse(getBaseUrl());
        return uri.getHost();
    }

    public static String getBaseUrl() {
        return Account.getInstance().getMailHost();
    }

    public static String buildUrl(String subFix) {

        // The suffix is appended as it is, with no slash added, so the base URL must already end
        // where the suffix begins.
        return getBaseUrl() + subFix;
    }


}
