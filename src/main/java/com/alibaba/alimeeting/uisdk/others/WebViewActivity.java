/*
 * Shows a single URL in a WebView configured from Intent extras: onCreate binds the views, reads
 * the extras, then sets up the toolbar, clients and the first GET or POST load. A page's
 * file-chooser request opens a system picker with request code 107. The pending callback is stored
 * so onActivityResult can deliver the picked URIs. The toolbar's up button walks back through
 * WebView history before closing the activity.
 */
package com.alibaba.alimeeting.uisdk.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.alimeeting.uisdk.R;
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {

    public static final String TAG = "WebViewActivity";

    public static final String EXTRA_SHOW_TOOLBAR = "canShowToolbar";
    public static final String EXTRA_URL = "loadUrl";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POST_BODY = "post_body";

    private boolean showToolbar;
    private String url;
    private String title;
    private String postBody;

    Toolbar toolbar;
    View shadowLine;
    WebView webView;
    ProgressBar progressBar;

    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Overridable layout; it must contain views with ids toolbar, shadow_line, webView and
     * progressBarIndicator, since onCreate looks them up and setupWebView uses them without null
     * checks.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_meeting_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        toolbar = findViewById(R.id.toolbar);
        shadowLine = findViewById(R.id.shadow_line);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBarIndicator);

        // Extras must be read before setupWebView, which depends on url, title, showToolbar and
        // postBody.
        readIntentExtras();
        setupWebView();
    }

    private void readIntentExtras(){
        // The toolbar is shown unless the caller explicitly passes false.
        showToolbar = getIntent().getBooleanExtra(EXTRA_SHOW_TOOLBAR, true);
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        postBody = getIntent().getStringExtra(EXTRA_POST_BODY);
        AMUISDKLogger.logDebug(this, TAG, "loadUrl: " + url);
    }

    private void setupWebView(){

        // A missing or empty URL closes the activity immediately, before any toolbar or WebView
        // setup.
        if(TextUtils.isEmpty(url)){
            finish();
            return;
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_meeting_light_back);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The shadow line under the toolbar follows the toolbar's visibility.
        toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        shadowLine.setVisibility(showToolbar ? View.VISIBLE : View.GONE);

        WebSettings uiSetting = webView.getSettings();
        uiSetting.setJavaScriptEnabled(true);
        uiSetting.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AMUISDKLogger.logDebug(this, TAG, "url: " + url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, 107);
                        // The callback is stored only after the picker launches; if no activity
                        // can handle the intent, the exception is logged and the default handling
                        // runs instead.
                        WebViewActivity.this.filePathCallback = filePathCallback;
                        return true;
                    }catch (ActivityNotFoundException e){
                        AMUISDKLogger.logError(this,TAG,e,e);
                    }

                }
                return super.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Shown progress is 5 ahead of the reported value, e.g. 0 shows as 5 and 95 as
                    // 100; at 100 the bar is hidden.
                    progressBar.setProgress(newProgress + 5);
                }else{
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

        // The map is empty, so the GET load sends no extra headers.
        Map<String, String> headers = new HashMap<String, String>();

        if(TextUtils.isEmpty(postBody)){
            webView.loadUrl(url, headers);
        }else{
            // A non-empty postBody switches the load to a POST carrying the body's bytes in the
            // platform default charset.
            webView.postUrl(url, postBody.getBytes());
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 107 matches the request started by the file chooser above.
        if (requestCode == 107 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Navigates to a blank page so the current page is unloaded before the activity goes
            // away.
            webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like browser back while history exists, and closes the activity only on the
            // first page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
