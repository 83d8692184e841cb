/*
 * Hosts one web page in an embedded smtt WebView and bridges it to the rest of the app. Callers
 * start it through the static launch helpers, which serialize a Params object into the intent.
 * onCreate rebuilds Params and initView normalizes the URL, configures the view with cookies, user
 * agent and JavaScript bridges, then loads the page. The nested clients keep currentUrl, the
 * title, the progress bar, the share flag and the error page in step with navigation. Options-menu
 * actions, the file chooser, download blocking and the two JavaScript bridges all read that shared
 * state.
 */
package com.pelvara.app.oa.webactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.SendMessageReceiver;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends BaseActivity implements DownloadListener {

    private String currentUrl;
    private String currentTitle;
    protected Params params;
    private com.tencent.smtt.sdk.WebView webView;
    private ProgressBar progressBar;

    private ViewGroup webViewParent;

    protected ValueCallback<Uri> uploadCallback;
    protected ValueCallback<Uri[]> uploadCallbackArray;
    protected boolean shareEnabled;
    private View errorPage;

    private static final Pattern URL_PATTERN = Pattern.compile("^(http[s]?://[^/]*\\.office\\.example)$");

    /**
     * Maps the millisecond time at which shouldOverrideUrlLoading saw an ".apk" link to that link,
     * so onDownloadStart can tell whether the dialog was already shown for it.
     */
    private Map<Long, String> apkDownloadTimes = new HashMap<>();

    /**
     * Injects assets/web_content.js into the current page.
     */
    private void injectWebContentScript() {
        // Reads the whole asset line by line behind a "javascript:" prefix and evaluates it in one
        // call. If reading fails, the IOException is swallowed and nothing is evaluated, because
        // evaluation comes after the loop.
        BufferedReader reader = null;
        try {
            InputStream in = getAssets().open("web_content.js");
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            final StringBuilder stringBuffer = new StringBuilder("javascript:");

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line).append("\n");
            }

            HybridUtils.evaluateScript(webView, stringBuffer.toString(), null);
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Delivers the chosen files to the Lollipop+ file chooser callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Request code 100 is the one used by openImageChooser; results for any other request, or
        // when no array callback is pending, are ignored.
        if (requestCode != 100 || uploadCallbackArray == null) {
            return;
        }

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A multi-select result fills one slot per clip item. If the intent also carries a
            // data string, that single URI replaces the clip results.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Null is delivered on cancel or error, so the page's pending chooser still completes.
        // Clearing the field afterwards lets a later chooser request store a new callback.
        uploadCallbackArray.onReceiveValue(results);
        uploadCallbackArray = null;
    }

    /**
     * Maps the intelligent-report settings link to its help page.
     */
    private String resolveSettingsUrl(String url) {
        if (url == null) {
            return null;
        }

        if ("wbg://setting/intelligent".equalsIgnoreCase(url)) {
            url = Account.getInstance().getDefaultSslHttpUri() + "h5/intelligentReport/tip.html";
        }
        return url;
    }

    /**
     * Get run intent
     */
    public static Intent getRunIntent(Context context, String title, String url, HashMap<String, String> cookies) {
        Intent intent = new Intent(context, WebActivity.class);
        Params params = new Params(url);
        params.setCookie(cookies);
        params.setTitle(title);
        // Replaces the default menu mask, so only "open in browser" is offered for pages started
        // this way.
        params.setMenuFlag(Params.FLAG_M_OPEN_IN_BROWSER);
        intent.putExtra(INTENT_PARAMS, params);
        return intent;
    }

    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Both chooser paths use this request code, which onActivityResult and onFileChooserResult
        // check for.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 100);
    }

    protected MyWebChromeClient createChromeClient() {
        return new MyWebChromeClient();
    }

    protected MyWebViewClient createWebViewClient() {
        return new MyWebViewClient();
    }

    private void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        // Rebuilds the options menu so the share item's enabled state follows the new flag.
        invalidateOptionsMenu();
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        // Appends the app's own user-agent token to the view's default string rather than
        // replacing it.
        String userAgent = webSettings.getUserAgentString();
        userAgent = userAgent + ";" + WbgApplicationLike.getUserAgent();
        webSettings.setUserAgentString(userAgent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String host;
        Uri uri = Uri.parse(currentUrl);
        host = uri.getScheme() + "://" + uri.getHost();

        Matcher matcher = URL_PATTERN.matcher(host);
        // Only hosts matching URL_PATTERN receive the user id and access token as cookies. Any
        // other host gets only the cookies passed in Params.
        if (matcher.find()) {
            if (params.cookies == null) {
                params.cookies = new HashMap<>();
            }
            params.addCookie("HZUID", SecurePref.getInstance().getUid());
            params.addCookie("access_token", Account.getInstance().getAccessToken());
        }

        if (params.cookies != null) {
            CookieManager manager = CookieManager.getInstance();
            for (Map.Entry<String, String> entry : params.cookies.entrySet()) {
                String val = entry.getKey() + "=" + entry.getValue();
                // Each entry is written as a "key=value" cookie for the host computed above.
                manager.setCookie(host, val);
            }
            // createInstance has to come before getInstance, which the sync call then uses to
            // flush the cookies that were just set.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        webView.setDownloadListener(this);

        // The "control" bridge, which receives page content for contact sharing, is added only
        // when the share-to-contact bit is set. The "wbgNative" bridge is added to every view.
        if (this.params.isMenuEnabled(Params.FLAG_M_SHARE_TO_CONTACT)) {
            webView.addJavascriptInterface(new JsGetContent(), "control");
        }
        // 微信分享的jsbridage
        webView.addJavascriptInterface(new ShareInterface(), "wbgNative");
    }

    /**
     * InitView
     */
    private void initView() {
        // Layout lookups come first because the title, URL and error page steps below use these
        // views.
        webView = (WebView) findViewById(R.id.webview_container);
        webViewParent = findViewById(R.id.webview_parent);

        progressBar = findViewById(R.id.myProgressBar);
        errorPage = findViewById(R.id.error_page);
        errorPage.setVisibility(View.GONE);
        currentTitle = params.title;
        // set title to the activity
        if (!TextUtils.isEmpty(currentTitle)) {
            setTitle(currentTitle);
        }
        if (TextUtils.isEmpty(params.url)) {
            App.showToast("参数错误");
        }
        currentUrl = resolveSettingsUrl(params.url);
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = "http://";
        } else if (!currentUrl.startsWith("file://")
                && !currentUrl.startsWith("http")
                && !currentUrl.startsWith("https")) {
            currentUrl = "http://" + currentUrl;
        }

        configureWebView(webView);

        // Extra request headers from Params go only with this first load; later navigations made
        // by the page do not carry them.
        if (params.headers != null) {
            webView.loadUrl(currentUrl, params.headers);
        } else {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * Shares a web page to a WeChat session, loading the thumbnail in the background.
     */
    private void shareToWeChatSession(final String url, final String title, final String description, final String thumbUrl) {
        // Runs on a bolts background thread because the thumbnail is fetched over the network. An
        // exception thrown here ends the task without sharing, and bolts stores the error on the
        // task rather than rethrowing it.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                InputStream in = PelvaraRestClient.openInputStream(thumbUrl);
                Bitmap bitmap;
                try {
                    // The stream is closed whether or not decoding succeeds. The bitmap, which may
                    // be null, is handed to WXUtil together with the SESSION scene.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                WXUtil.getInstance().shareWebpage(url, title, description, bitmap, WXUtil.SCENE.SESSION);
                return null;
            }
        });
    }

    /**
     * Tells the user that downloads are blocked in this page.
     */
    private void showDownloadUnsupportedDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("示例应用禁止网页下载（请点击屏幕右上角，选择在浏览器中打开该网页进行下载）");
        builder.positiveText(R.string.okay_action);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * 跳转Web页面
     */
    public static void navWebActivity(Context context, @NonNull String url, String title) {
        // Leaves the default menu mask, which offers collect, open in browser and share to
        // contact.
        Params params = new Params(url);
        params.setTitle(title);
        runActivity(context, params);
    }

    /**
     * Run activity
     */
    public static void runActivity(Context context, Params params) {
        Intent intent = new Intent(context, WebActivity.class);
        // Params travels as a Serializable extra under INTENT_PARAMS, and onCreate reads it back
        // under the same key.
        intent.putExtra(INTENT_PARAMS, params);
        context.startActivity(intent);
    }

    /**
     * Init toolbar
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The close icon finishes the activity directly and skips the web back history that
        // onBackPressed walks.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WebActivity.this.finish();
            }
        });
    }

    /**
     * Activity result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            // Returns early when neither chooser callback is pending, for example when the
            // activity was recreated and lost them.
            if (uploadCallback == null && uploadCallbackArray == null) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            // The Lollipop+ array callback wins when both are set. The older single-URI callback
            // receives intent.getData(), or null on cancel, and is then cleared.
            if (uploadCallbackArray != null) {
                onFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed() {
        // With supportBack off, Back always leaves the activity, whatever web history exists.
        if (!params.supportBack) {
            super.onBackPressed();
            return;
        }
        // A page opened from the splash screen goes on to the main OAActivity instead of returning
        // to the splash screen.
        if (params.isFrom(Params.FLAG_FROM_SPLASH)) {
            startActivity(new Intent(this, OAActivity.class));
            this.finish();
        } else {

            String url = webView.getUrl();
            if (url == null) {
                url = "";
            }
            // On these portal tab and app-home pages, Back leaves the activity instead of walking
            // web history.
            if (url.contains("portal.example/tab/home")
                    || url.contains("portal.example/tab/index") || url.contains("portal.example/tab/course")
                    || url.contains("portal.example/tab/task") || url.contains("portal.example/tab/forum")
                    || url.contains("portal.example/tab/my") || url.contains("/mobile/appHome")) {
                super.onBackPressed();
            } else {
                PelvaraLog.log("mUrl==" + currentUrl);
                PelvaraLog.log("mWebView.getUrl()==" + webView.getUrl());
                // Elsewhere, Back moves through web history until none is left, then leaves.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * On create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_register_layout);

        initToolbar();
        setTitle(R.string.loading);
        // Runs before initView, which reads Account for the settings URL and for the cookie token.
        Account.reInit();
        params = (Params) getIntent().getSerializableExtra(INTENT_PARAMS);
        // When no Params extra was supplied, one is built from the separate url, title and from
        // extras, with the menu turned off.
        if (params == null) {
            params = new Params(getIntent().getStringExtra(INTENT_URL));
            params.setTitle(getIntent().getStringExtra(INTENT_TITLE))
                    .setMenuFlag(Params.FLAG_M_NONE)
                    .setFromFlag(getIntent().getStringExtra(INTENT_FORM));
        }
        initView();
    }

    /**
     * On create options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Portal pages get no menu from this method. A zero menu mask, FLAG_M_NONE, also leaves
        // the menu empty.
        if (currentUrl.contains("m.portal.example/")) {
            return super.onCreateOptionsMenu(menu);
        }
        if (params != null && params.menuFlag != Params.FLAG_M_NONE) {
            getMenuInflater().inflate(R.menu.detail_menu, menu);
            menu.findItem(R.id.more).setVisible(true);
            menu.findItem(R.id.collect).setVisible(params.isMenuEnabled(Params.FLAG_M_COLLECT));
            menu.findItem(R.id.open).setVisible(params.isMenuEnabled(Params.FLAG_M_OPEN_IN_BROWSER));
            // Share is shown whenever its bit is set, but enabled only after a page has finished
            // loading (see setShareEnabled).
            menu.findItem(R.id.share).setVisible(params.isMenuEnabled(Params.FLAG_M_SHARE_TO_CONTACT)).setEnabled(shareEnabled);
            menu.findItem(R.id.shareToWX).setVisible(params.isMenuEnabled(Params.FLAG_M_SHARE_TO_WX));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaches and destroys the web view.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is removed from its parent before destroy() is called on it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        // Closes any dialog left open by the app-scheme branch of shouldOverrideUrlLoading.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * On download file: shows the blocked-download dialog unless the URL was just intercepted.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        PelvaraLog.debug(TAG + " onDownloadStart ", url);
        // Suppresses the dialog only when the same URL was recorded at most 32 ms ago. For
        // example, a link recorded at t=1000 that starts downloading at t=1020 is 20 ms old, so no
        // second dialog appears; at t=1100 it is 100 ms old and the dialog is shown. Each recorded
        // timestamp for that URL is checked on its own.
        if (apkDownloadTimes != null && apkDownloadTimes.containsValue(url)) {
            for (Long time : CollectionUtils.getKeysForValue(apkDownloadTimes, url)) {
                PelvaraLog.info(TAG + " onDownloadStart time", "" + Math.abs(time - System.currentTimeMillis()));
                if (Math.abs(time - System.currentTimeMillis()) > 32) {
                    showDownloadUnsupportedDialog();
                }
            }
        } else {
            showDownloadUnsupportedDialog();
        }
    }

    /**
     * On options item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.collect) {
            CollectionUtil.collectWebPage(this, null, currentTitle, currentUrl);
        } else if (menuId == R.id.open) {
            // Opens the page's current URL in an external app. An empty URL only shows a toast,
            // and a missing handler is caught so the activity does not crash.
            if (TextUtils.isEmpty(currentUrl)) {
                Toast.makeText(WebActivity.this, "此页面链接好像有问题...", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(currentUrl));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(WebActivity.this, "链接不对或您手机上没有浏览器", Toast.LENGTH_SHORT).show();
            }
        } else if (menuId == R.id.share) {
            // The injected script runs only once the page has finished loading, while shareEnabled
            // is true.
            if (shareEnabled) {
                PelvaraAgent.trackEvent("M10592");
                injectWebContentScript();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On pause
     */
    @Override
    protected void onPause() {
        // Forwards lifecycle to the view; onCreateWindow may have swapped the instance, so this
        // always reaches the page now on screen.
        webView.onPause();
        super.onPause();
    }

    /**
     * On resume
     */
    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    private static class TbsWebChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Falls back to a 1x1 bitmap whenever the engine has no poster image, so callers
            // always get a non-null image.
            Bitmap bm = super.getDefaultVideoPoster();
            if (bm == null) {
                bm = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            return bm;
        }
    }

    final class MyWebChromeClient extends TbsWebChromeClient {
        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.message() != null) {
                // Logs the source, line and text of each page console message; messages with no
                // text are skipped.
                PelvaraLog.debug("WebActivity", String.format("%s: Line %d : %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // The new window replaces the visible view inside webViewParent, and the webView field
            // is reassigned to it. Back, pause, resume and destroy then act on the new page.
            WebView newWebView = new WebView(WebActivity.this);
            newWebView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            configureWebView(newWebView);
            webViewParent.removeAllViews();
            webViewParent.addView(newWebView);
            webView = newWebView;
            // The engine loads the new window only after the view is placed in the transport and
            // the message is sent. Returning true confirms that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            AlertDialog dialog = new AlertDialog.Builder(WebActivity.this)
                    .setMessage(message)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).create();
            dialog.show();
            // Confirming at once lets the page's script continue without waiting for the user to
            // close the dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so every
            // page load brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);

            // Empty titles are ignored, keeping the previous one. The stored title is the one used
            // when the page is collected.
            if (!TextUtils.isEmpty(s)) {
                PelvaraLog.debug("--WebActivity-->", "_ " + s);
                currentTitle = s;
                setTitle(s);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Keeps the callback for onActivityResult. Returning true tells the engine the app
            // will call it, with null on cancel.
            uploadCallbackArray = filePathCallback;
            openImageChooser();
            return true;
        }

        // File chooser for older web views
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Same flow for older engines, using the single-URI callback that onActivityResult
            // fills.
            uploadCallback = uploadMsg;
            openImageChooser();
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            PelvaraLog.debug(TAG + " onPageFinished", url);
            PelvaraAgent.trackWebEvent(url);
            // The finished URL becomes currentUrl, which is then used for collecting, opening in a
            // browser, sharing and the menu checks.
            currentUrl = url;
            setShareEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Share stays disabled while a page is loading, so the share script is not injected
            // into a half-loaded document.
            setShareEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            view.stopLoading();
            // Stops the load and blanks the page body so the native error page is what the user
            // sees.
            view.loadUrl("javascript:document.body.innerHTML=\" \"");
            // With a network connection and any code other than -8 or -6, a not-found style page
            // is shown with no retry button. Otherwise a load-failed page is shown whose button
            // reloads the failing URL into the current view and hides the error page.
            if (NetworkUtils.isNetworkAvailable() && errorCode != -8 && errorCode != -6) {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_404);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_404);
                errorPage.findViewById(R.id.error_buttom).setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
            } else {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_failed);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_failed);
                errorPage.findViewById(R.id.error_buttom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(failingUrl);
                        errorPage.setVisibility(View.GONE);
                    }
                });
                errorPage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request, so the page does not load.
            handler.cancel();
        }

        @CallSuper
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PelvaraLog.debug(TAG + " load url ", url);

            if (url.startsWith("app:")) {
                if ("app://enterapp".equals(url)) {
                    startActivity(OALoginActivity.getIntent(WebActivity.this));
                    finish();
                } else {
                    showDialog();
                    CommonFunc.handleAppScheme(url, WebActivity.this);
                }
                return true;
            }

            // Mail, map and phone links open in an external app if one resolves; otherwise a toast
            // is shown. The view never loads them.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager manager = getPackageManager();
                List<ResolveInfo> activities = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(WebActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // An ".apk" link is recorded with the current time and the dialog is shown, but the
            // link still falls through to the view. That can trigger onDownloadStart, which uses
            // the record to avoid showing a second dialog.
            if (url.endsWith(".apk")) {
                apkDownloadTimes.put(System.currentTimeMillis(), url);
                showDownloadUnsupportedDialog();
            } else if (url.startsWith("op8au3db")) {
                return true;
            }

            // Any link that reaches this point updates currentUrl before the default handling
            // runs.
            currentUrl = url;

            return super.shouldOverrideUrlLoading(view, url);
        }


    }


    /**
     * AndroidtoJS类 对象映射到JS的调用
     * Contacts Selected Callback
     */
    public class JsGetContent {

        @JavascriptInterface
        public void getContent(final String receiver, final String title, final String description) {

            // Methods on this bridge are called from the page's script, not from the UI thread, so
            // the broadcast work below is posted with runOnUiThread.
            if (TextUtils.isEmpty(currentUrl)) {
                Toast.makeText(WebActivity.this, "非法链接~", Toast.LENGTH_SHORT).show();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String newTitle = title;
                    String newDescription = description;
                    // A missing or "undefined" title falls back to the page URL. A description of
                    // "undefined" becomes null, while an empty description is kept as it is.
                    if (TextUtils.isEmpty(newTitle) || "undefined".equals(newTitle)) {
                        PelvaraLog.error(JsGetContent.class, "undefined !!!!!!!");
                        newTitle = currentUrl;
                    }

                    if ("undefined".equals(newDescription)) {
                        PelvaraLog.error(JsGetContent.class, "undefined !!!!!!!");
                        newDescription = null;
                    }
                    // Titles are cut to at most 50 characters. For example, an 80-character title
                    // keeps its first 50 and a 10-character title is unchanged.
                    newTitle = newTitle.substring(0, Math.min(50, newTitle.length()));
                    SendMessageReceiver.sendUrlCardBroadcast(WebActivity.this, receiver, currentUrl, newDescription, null, null, newTitle);
                }
            });

        }
    }

    @Keep
    private class ShareInterface {
        @JavascriptInterface
        public void shareToWX(String param) {
            // Only the app's own pages may share through the app: the thumbnail is fetched with
            // the user's token, and the bridge stays on the view whatever page it navigates to.
            Uri page = Uri.parse(currentUrl);
            if (!URL_PATTERN.matcher(page.getScheme() + "://" + page.getHost()).find()) {
                return;
            }
            // A null payload and a payload that fails to parse both end in the same failure toast.
            // Parse exceptions leave shareParam null.
            if (param == null) {
                showToast("分享失败~");
                return;
            }
            ShareParam shareParam = null;
            try {
                shareParam = Convert.fromJson(param, ShareParam.class);
            } catch (Exception e) {

            }
            if (shareParam == null || shareParam.content == null) {
                showToast("分享失败~");
            } else {
                // Only the content block is forwarded; the scene is always SESSION, set in
                // shareToWeChatSession.
                shareToWeChatSession(shareParam.content.url, shareParam.content.title, shareParam.content.description, shareParam.content.thumbUrl);
            }
        }
    }

    @Keep
    private class ShareParam {
        int msgType;
        Content content;
        int scene;

        public WXUtil.SCENE getScene() {
            WXUtil.SCENE sce = WXUtil.SCENE.SESSION;
            // Maps 0 to SESSION, 1 to TIMELINE and 2 to COLLECTION. Any other value keeps the
            // SESSION default.
            switch (scene) {
                case 0:
                    sce = WXUtil.SCENE.SESSION;
                    break;
                case 1:
                    sce = WXUtil.SCENE.TIMELINE;
                    break;
                case 2:
                    sce = WXUtil.SCENE.COLLECTION;
                    break;
            }
            return sce;
        }
    }

    @Keep
    class Content {
        String url;
        String title;
        String description;
        String thumbUrl;
    }

    public static class Params implements Serializable {
        String url;
        // 1<<n
        int menuFlag = FLAG_M_COLLECT | FLAG_M_OPEN_IN_BROWSER | FLAG_M_SHARE_TO_CONTACT;
        String title;
        HashMap<String, String> cookies;
        HashMap<String, String> headers;
        /**
         * When false, onBackPressed skips the splash, portal and history handling and simply
         * leaves.
         */
        boolean supportBack = true;

        /**
         * Origin tag set through setFromFlag and compared by isFrom, for example against
         * FLAG_FROM_SPLASH.
         */
        String parentFlag;
        /**
         * Left at the int default of 0, so a mask of FLAG_M_NONE enables no menu bit.
         */
        public static int FLAG_M_NONE;
        public static int FLAG_M_COLLECT = 1;
        public static int FLAG_M_OPEN_IN_BROWSER = 1 << 1;
        public static int FLAG_M_SHARE_TO_CONTACT = 1 << 2;
        public static int FLAG_M_SHARE_TO_WX = 1 << 3;

        public static String FLAG_FROM_SPLASH = "splash";
        public static String FlAG_FROM_REGISTER = "flag.from.register";

        public Params(@NonNull String url) {
            this.url = url;
        }

        public Params addCookie(String k, String v) {
            if (cookies == null) {
                cookies = new HashMap<>();
            }
            cookies.put(k, v);
            return this;
        }

        public Params addHeader(String k, String v) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(k, v);
            return this;
        }

        public boolean isFrom(String flag) {
            // The comparison ignores case, and a null flag argument always gives false.
            return flag != null && flag.equalsIgnoreCase(parentFlag);
        }

        public boolean isMenuEnabled(int menu) {
            // Every bit in the argument must be set. With the default mask 7, isMenuEnabled(2) is
            // true and isMenuEnabled(8) is false, and isMenuEnabled(0) is always true.
            return (menuFlag & menu) == menu;
        }

        /**
         * Replaces the whole cookie map with the one passed in; addCookie instead adds to the
         * existing map, creating it when needed.
         */
        public Params setCookie(HashMap<String, String> cookies) {
            this.cookies = cookies;
            return this;
        }

        public Params setFromFlag(String flag) {
            this.parentFlag = flag;
            return this;
        }

        public Params setHeader(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Params setMenuFlag(int menuFlag) {
            this.menuFlag = menuFlag;
            return this;
        }

        public Params setSupportBack(boolean supportBack) {
            this.supportBack = supportBack;
            return this;
        }

        public Params setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Extra key for the serialized Params. The three keys below carry the separate url, title and
     * from values that onCreate falls back to.
     */
    public static final String INTENT_PARAMS = "webactivity.params";
    public static final String INTENT_URL = "url";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_FORM = "from";
}
