/*
 * Declares the four web view operations implementations must supply: clearing history, loading,
 * delayed posting and access to the X5 view.
 */
package com.pelvara.app.oa.hybrid;

import com.tencent.smtt.sdk.WebView;

public abstract class WBGWebView {

    public abstract void clearHistory();

    public abstract WebView getWebView();

    public abstract void loadUrl(String url);

    public abstract void postDelayed(Runnable run, long delay);
}
