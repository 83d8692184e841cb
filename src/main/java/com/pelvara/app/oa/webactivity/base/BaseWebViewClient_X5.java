/*
 * Routes a Tencent X5 WebView's navigation and resource loading for an activity. When caching is
 * on, intercepted requests are answered from a CacheLoader. Custom schemes are turned into intents
 * or swallowed, and each finished page URL is reported to PelvaraAgent.
 */
package com.pelvara.app.oa.webactivity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 添加离线缓存机制
 */

public class BaseWebViewClient_X5 extends WebViewClient {
    protected Activity activity;
    /**
     * Null means caching is off; both shouldInterceptRequest overloads test it, so setCacheEnabled
     * can switch caching at any time.
     */
    protected CacheLoader cacheLoader;

    public BaseWebViewClient_X5(Activity activity, boolean autoCache) {
        this.activity = activity;
        // activity must be assigned first, because enabling the cache hands it to the new
        // CacheLoader.
        setCacheEnabled(autoCache);
    }

    public void setCacheEnabled(boolean enabled) {
        if (enabled) {
            // Each enable builds a fresh loader rooted at the account's mobile URL, with rev.json
            // as the top-level version file. It starts an update check in the background without
            // waiting for it.
            cacheLoader = new CacheLoader(activity, Account.getInstance().getMobileUrl(), "rev.json");
            cacheLoader.checkUpdateInBackground();
        } else {
            cacheLoader = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        /**统计应用内url页面跳转*/
        PelvaraAgent.trackWebEvent(url);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
        if(cacheLoader != null) {
            // The loader's answer is returned even when it is null, which lets the WebView fetch
            // the request from the network itself.
            return cacheLoader.getResponse(request.getUrl().toString());
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView not to load the URL, since it has been handled here.
        if ("option://exitwebview".equals(url)) {
            activity.finish();
            return true;
        }
        //开启新的h5页面的协议
        if (url.startsWith("wbg://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }
        // These schemes go to external apps; if none can handle one, the URL is still consumed, so
        // the WebView never tries to load it.
        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app on the device handles this scheme
            }
            return true;
        }

        // URLs with this prefix are consumed with no action at all.
        if (url.startsWith("op8au3db")) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
        if(cacheLoader != null) {
            return cacheLoader.getResponse(url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

}
