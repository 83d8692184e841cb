/*
 * Hosts a WebView for the URL and title passed in the intent. start opens it as an external link
 * with the "_is_regist" flag false; when a caller sets it true, the back button also goes through
 * exitPage, which asks for confirmation while pageLoaded is false. The back key always goes
 * through exitPage, and exitPage finishes directly whenever the flag is false. configureWebView
 * turns on JavaScript, pinch zoom without on-screen buttons, a wide viewport and multiple windows,
 * installs the page and chrome clients, and adds a bridge object named "android". isAppPage
 * compares the scheme, host and port of pageUrl with the server URL.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.wxapi.WeChatShareHelper;

/**
 * 加载WebView页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener{
    ViewGroup container;
    private WebView webView;
    private TextView backButton;
    /**
     * Starts false in onCreate; while false, registration mode asks before leaving.
     */
    boolean pageLoaded;
    // 正在显示的页面地址（页面开始加载时记下）
    volatile String pageUrl;

    // 是否为注册流程打开的页面
    private boolean finishOnBack = false;

    /**
     * Opens the page as an external link; title may be empty, in which case the layout's title
     * stays.
     */
    public static void start(Context context, String wapUrl,String wapTitle) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("_is_regist", false);//为false时表明是获取的外链打开方式，否则是注册用户
        i.putExtra("wap_url", wapUrl);
        i.putExtra("wap_title",wapTitle);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The flag is read only when present, so it defaults to false.
        if (getIntent().hasExtra("_is_regist")) {
            finishOnBack = getIntent().getBooleanExtra("_is_regist", false);
        }

        // Initialized before the WebView and its bridge are set up.
        WeChatShareHelper.init();
        pageLoaded = false;
        container = findViewById(R.id.container);
        webView = findViewById(R.id.webview);
        configureWebView(webView);
        backButton = findViewById(R.id.back);
        backButton.setText(getResources().getString(R.string.back));
        backButton.setOnClickListener(this);

        String url = getIntent().getStringExtra("wap_url");
        webView.loadUrl(url);
        String title = getIntent().getStringExtra("wap_title");
        if(!TextUtils.isEmpty(title)){
            ((TextView)findViewById(R.id.web_title)).setText(title);
        }

    }

    /**
     * Whether the page now shown is one of the app's own server (same scheme, host and port as
     * AppEnvironment.getServerUrl()); only such pages may call the "android" bridge.
     */
    boolean isAppPage() {
        // Reads the volatile field once so every check below uses the same value; with no page
        // recorded the answer is false.
        String url = pageUrl;
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri server = Uri.parse(AppEnvironment.getServerUrl());
        // Uri.getPort() is -1 when the URL has no explicit port, so a page at host:443 does not
        // match a server URL with no port even on https.
        return TextUtils.equals(page.getScheme(), server.getScheme())
                && TextUtils.equals(page.getHost(), server.getHost())
                && page.getPort() == server.getPort();
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        // setDisplayZoomControls only exists from API 11; pinch zoom stays while the buttons are
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        // 设置WebView的js接口（只应答本应用服务器的页面，见isAppPage）
        webView.addJavascriptInterface(new JavascriptBridge(this, this),
                "android");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the framework does not finish the activity; exitPage decides
        // instead.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                //back
                exitPage();
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                // Outside registration mode the button finishes at once without the confirm
                // dialog.
                if (finishOnBack) {
                    exitPage();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void exitPage() {
        // Confirmation only while registering and before the page is marked loaded; the dialog's
        // listener decides what confirming does.
        if (!pageLoaded && finishOnBack) {
            MessageConfirmDialog confirmDialog = new MessageConfirmDialog(
                    WebActivity.this, new ExitConfirmListener(this),
                    getString(R.string.regist_prompt_message),
                    getString(R.string.exit_confirm),
                    getString(R.string.back));
            confirmDialog.show();
        } else {
            finish();
        }
    }
}
