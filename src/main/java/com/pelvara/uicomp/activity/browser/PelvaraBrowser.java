/*
 * Shows a web page in a fragment using a WebView created in onCreateView with JavaScript turned
 * on. The arguments are read once, at creation. The code then replaces the user agent if one is
 * given, hands links that start with the override prefix to other apps, reports each page title to
 * the listener, and loads the start URL. goBack steps back through history, and the WebView is
 * destroyed with the view.
 */
package com.pelvara.uicomp.activity.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in a fragment. Arguments: "browser_url" (the page), "user_agent" (replaces the
 * WebView's) and "override_scheme_prefix" (links starting with it are handed to other apps).
 */
public class PelvaraBrowser extends Fragment {

    private WebView mWebView;
    /**
     * Read at each title callback, so it can be set before or after the view exists.
     */
    private OnTitleChangedListener mTitleListener;

    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        mTitleListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Missing arguments are treated as an empty bundle: the default agent is kept, no links
        // are overridden and no page is loaded.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String userAgent = args.getString("user_agent");
        if (!TextUtils.isEmpty(userAgent)) {
            mWebView.getSettings().setUserAgentString(userAgent);
        }
        final String overridePrefix = args.getString("override_scheme_prefix");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(overridePrefix) && url.startsWith(overridePrefix)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; stay on the current page.
                    }
                    // Returning true in both outcomes stops the WebView from loading a matching
                    // link itself, even when no app accepts it.
                    return true;
                }
                // Returning false lets the WebView load every other link itself.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mTitleListener != null) {
                    mTitleListener.onTitleChanged(title);
                }
            }
        });
        String url = args.getString("browser_url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    /**
     * Goes back one page; false when there is no page to go back to.
     */
    public boolean goBack() {
        // mWebView is null before onCreateView and after onDestroyView, so goBack then returns
        // false.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Releases the WebView; clearing the field makes later goBack calls return false
            // instead of touching a destroyed view.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
