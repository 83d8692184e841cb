/*
 * Loads the conference page into the hybrid web view after seeding its cookie store with the
 * user's uid, user id and access token. loadPage builds the page URL from the account's mobile
 * base URL. It writes each cookie against the origin of that URL, then flushes and syncs the
 * cookie store. Only then does it load the page, so the first request already finds the cookies in
 * place.
 */
package com.pelvara.app.oa.agora.fragment;

import android.net.Uri;

import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceFragment extends BaseHybridFragment {
    @Override
    protected void loadPage() {
        String conferenceUrl = Account.getInstance().getMobileUrl() + "app/Vchat/index.html";
        Map<String, String> cookies = new HashMap<>();
        Account account = Account.getInstance();
        cookies.put("HZUID", SecurePref.getInstance().getUid());
        cookies.put("userId", account.getUserId());
        cookies.put("access_token", account.getAccessToken());
        // Each entry becomes a "name=value" string, the form setCookie takes; with the three
        // distinct keys above the list holds three items.
        List<String> cookieValuesList = new ArrayList<>(cookies.size());
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            cookieValuesList.add(entry.getKey() + "=" + entry.getValue());
        }
        if (!cookieValuesList.isEmpty()) {
            Uri uri = Uri.parse(conferenceUrl);
            // CookieSyncManager has to be created before its getInstance call further down;
            // otherwise that sync call has no instance to use.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieDomain = uri.getScheme() + "://" + uri.getHost();
            for (String cookie : cookieValuesList) {
                cookieManager.setCookie(cookieDomain, cookie);
            }
            // Flushing and syncing come before loadUrl so that the cookies are stored before the
            // page request goes out.
            cookieManager.flush();
            CookieSyncManager.getInstance().sync();

        }
        mWebView.loadUrl(conferenceUrl);
    }
}
