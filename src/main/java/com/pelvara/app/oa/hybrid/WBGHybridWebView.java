/*
 * Adapts an X5 WebView to the WBGWebView abstraction by passing each of the four calls straight to
 * the wrapped view, which getWebView also exposes.
 */
package com.pelvara.app.oa.hybrid;

import com.tencent.smtt.sdk.WebView;

/**
 * 基于x5 WebView的WBGWebView实现
 */

public class WBGHybridWebView extends WBGWebView {

    private WebView webView;


    public WBGHybridWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void postDelayed(Runnable run, long delay) {
        webView.postDelayed(run, delay);
    }
}
