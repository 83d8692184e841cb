/*
 * Puts the page's reported title in WebActivity's title view. A title passed as the "wap_title"
 * extra always takes precedence.
 */
package com.pelvara.oa;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the page's own title on WebActivity when it was opened without one.
 */
class WebChromeClientImpl extends WebChromeClient {
    private final WebActivity activity;

    WebChromeClientImpl(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The extra is read again on every title event, so each new page's title replaces the last
        // one as long as no extra was given.
        if (TextUtils.isEmpty(activity.getIntent().getStringExtra("wap_title")) && !TextUtils.isEmpty(title)) {
            TextView titleView = activity.findViewById(R.id.web_title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }
}
