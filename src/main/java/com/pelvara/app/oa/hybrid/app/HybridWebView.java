/*
 * Configures an embedded browser view once, at construction. Every constructor funnels into the
 * five-argument one, which calls the super constructor and then applies a fixed set of settings.
 * Those settings prefix the app's user agent and disable zoom. They enable JavaScript, DOM storage
 * and script-opened windows, bypass the cache, and block cross access from file URLs on newer API
 * levels.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class HybridWebView extends WebView {

    public HybridWebView(Context context) {
        this(context, null);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        this(context, attrs, defStyleAttr, null, privateBrowsing);
    }

    /**
     * Every shorter constructor ends here, so initWebView runs once per instance, after the
     * superclass has made getSettings() available.
     */
    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = getSettings();

        String userAgent = WbgApplicationLike.getUserAgent();
        // The app string comes first and the view's default agent follows after a semicolon, so an
        // app value A and a default B give A;B.
        userAgent = userAgent + ";" + webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent);

        setInitialScale(0);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // 2: load without using the cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setDisplayZoomControls(false);

        // The file-URL access flags exist from API 16 and the gesture flag from API 17, so each
        // call is guarded by its own level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }
}
