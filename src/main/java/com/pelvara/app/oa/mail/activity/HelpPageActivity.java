/*
 * Shows help content in the WebView from com.tencent.smtt with a title and back button. The
 * content is either a URL or an inline HTML string, chosen by which extra was supplied. The base
 * loading dialog is shown when a page starts and dismissed when it finishes.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HelpPageActivity extends EmailBaseActivity {

    public static final String HELP_TITLE = "mail.help_title";
    public static final String HELP_URL = "mail.help_url";
    public static final String HELP_DATA = "mail.help_data";
    @BindView(R.id.help_content)
    WebView mWebView;

    public static void actionOpenUrl(Context context, String title, String url) {
        Intent intent = new Intent(context, HelpPageActivity.class);
        intent.putExtra(HELP_TITLE, title);
        intent.putExtra(HELP_URL, url);
        context.startActivity(intent);
    }
    public static void actionOpenData(Context context, String title, String data) {
        Intent intent = new Intent(context, HelpPageActivity.class);
        intent.putExtra(HELP_TITLE, title);
        intent.putExtra(HELP_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_page);
        ButterKnife.bind(this);

        setNaviTitle(getIntent().getStringExtra(HELP_TITLE));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // A non-empty URL takes precedence. Otherwise the HELP_DATA extra is loaded as UTF-8 HTML,
        // with the default encoding set first to match.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(HELP_URL))) {
            mWebView.loadUrl(getIntent().getStringExtra(HELP_URL));
        } else {
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.loadData(getIntent().getStringExtra(HELP_DATA), "text/html", "utf-8");
        }
        // showDialog and dismissDialog are paired through the page start and finish callbacks of
        // each load.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDialog();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                showDialog();
            }
        });
    }
}
