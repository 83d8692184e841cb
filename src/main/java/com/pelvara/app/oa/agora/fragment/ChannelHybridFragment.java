/*
 * Sets login cookies for the embedded web view and then loads the chat page, overriding the
 * loadPage hook of BaseHybridFragment.
 */
package com.pelvara.app.oa.agora.fragment;

import android.net.Uri;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelHybridFragment extends BaseHybridFragment {

    @Override
    protected void loadPage() {
        // The same page URL also decides which origin the cookies are set for below.
        String cookieUrl = Account.getInstance().getMobileUrl() + "app/Vchat/index.html";
        Map<String, String> cookieMap = new HashMap<>();
        Account account = Account.getInstance();
        cookieMap.put("HZUID", SecurePref.getInstance().getUid());
        cookieMap.put("userId", account.getUserId());
        cookieMap.put("access_token", account.getAccessToken());
        // Each entry becomes a "name=value" string; HashMap keeps no fixed order, which does not
        // matter because each cookie is set on its own.
        List<String> cookies = new ArrayList<>(cookieMap.size());
        for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
            cookies.add(entry.getKey() + "=" + entry.getValue());
        }
        Uri uri = Uri.parse(cookieUrl);
        if (!cookies.isEmpty()) {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            // Only the scheme and host are kept, so the cookies are tied to the host's origin
            // rather than the page path.
            String domain = uri.getScheme() + "://" + uri.getHost();
            for (String cookie : cookies) {
                cookieManager.setCookie(domain, cookie);
            }
            // Flushing and syncing before loadUrl lets the first page request already carry the
            // new cookies.
            cookieManager.flush();
            CookieSyncManager.getInstance().sync();
        }
        mWebView.loadUrl(cookieUrl);
    }
}
