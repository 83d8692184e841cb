/*
 * Hosts an attendance web app in two stacked WebViews that take turns. A new page loads into the
 * hidden view and is swapped in only when its load finishes, so the old page stays on screen
 * meanwhile. onCreate shows an empty local page and sets identity and access-token cookies. It
 * then loads the target URL in the other view, first fetching a token if neither the URL nor the
 * cache has one. Each view's client replaces offline or failed loads with bundled asset pages, and
 * approval status events reach the JavaScript bridge of whichever view is visible.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.internal.DoNotStrip;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.base.JsInterface;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

@DoNotStrip
public class AttendanceWebActivity extends BaseActivity {

    public static final String FROM_TAG = "from_schema";
    public static final String URL_LOAD = "load_url";
    private WebView webView1;
    private WebView webView2;
    /**
     * The view last swapped to visible; onEvent uses it to pick a bridge, and onCreate loads the
     * real page into the other view.
     */
    private WebView currentWebView;
    /**
     * Last remote URL navigated to; the refresh marker reloads it, so local fallback pages are
     * never what gets refreshed.
     */
    private String currentUrl;
    private SimpleDraweeView loadingView1;
    private SimpleDraweeView loadingView2;
    /**
     * One bridge per view, keyed by the WebView, so events can be sent to the bridge of the page
     * on screen.
     */
    private final Map<WebView, JsInterface> jsInterfaces = new HashMap<>();

    /**
     * Called from onPageStarted; a false return means the original load has already been replaced
     * by a bundled page, and the caller then records that URL so its finish does not swap views.
     */
    private boolean shouldAllowUrl(WebView webView, String url) {
        // 本地文件或有网络时直接放行，否则加载本地页面
        if (url.startsWith("file:///")) {
            return true;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        }
        if (url.contains("main.html")) {
            webView.loadUrl("file:///android_asset/kaoqin/index.html");
        } else {
            webView.loadUrl("file:///android_asset/kaoqin/indexBack.html");
        }
        return false;
    }

    /**
     * Two-view toggle: any view that is not webView1 maps to webView1.
     */
    private WebView getOtherWebView(WebView webView) {
        return webView == webView1 ? webView2 : webView1;
    }

    /**
     * Configures one of the two views; onCreate calls it for each before any load, and the HZUID
     * cookie for the attendance host is the same in both calls.
     */
    private void setupWebView(final WebView targetWebView, final View loadingView) {
        setCookie(AttendanceNetUtils.getKaoqinH5Host(), "HZUID=" + SecurePref.getInstance().getUid());
        WebSettings settings = targetWebView.getSettings();
        // Mixed-content compatibility mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Geolocation data is kept in the app's private "database" directory.
        settings.setGeolocationDatabasePath(getApplicationContext().getDir
                ("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        JsInterface jsInterface;
        // The bridge is exposed to pages as the JavaScript object "native"; its loadJavaScript
        // runs script in this same view, via evaluateJavascript on KitKat and later (result
        // ignored) or loadUrl before that.
        targetWebView.addJavascriptInterface(
                jsInterface = new JsInterface(this) {
                    @Override
                    protected void loadJavaScript(String js) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            targetWebView.evaluateJavascript(js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            targetWebView.loadUrl(js);
                        }
                    }
                }, "native");
        jsInterfaces.put(targetWebView, jsInterface);
        targetWebView.setWebChromeClient(new WebChromeClient() {

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants every origin's location request without prompting; the last argument
                // false means the grant is not remembered.
                callback.invoke(origin, true, false);
            }
        });
        targetWebView.setWebViewClient(new WebViewClient() {
            // URL whose finish must not trigger a swap; it is set when a load was replaced offline
            // or failed, and cleared when an allowed load starts.
            String loadingUrl="";

            @Override
            public void onPageFinished(WebView webView, final String url) {
                // Local pages never show the spinner, so only remote loads hide it.
                if (!url.startsWith("file://")) {
                    loadingView.setVisibility(View.GONE);
                }
                // Offline example: main.html starts, is replaced by index.html and recorded here,
                // so its finish is skipped; index.html then starts (allowed, loadingUrl cleared),
                // and its finish makes this view visible and hides the other.
                if(!url.equals(loadingUrl)){
                    PelvaraLog.debug("---->", "exchange");
                    webView.setVisibility(View.VISIBLE);
                    currentWebView = webView;
                    getOtherWebView(webView).setVisibility(View.INVISIBLE);
                }
                super.onPageFinished(webView, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exit and refresh markers are matched case-insensitively anywhere in the URL and
                // are consumed instead of loaded.
                if (url.toLowerCase().contains("exitweb.workapp.example")) {
                    finish();
                    return true;
                }
                if (url.toLowerCase().contains("refreshweb.workapp.example")) {
                    // Reloads the last remote URL in the hidden view, which swaps in once it
                    // finishes.
                    getOtherWebView(view).loadUrl(currentUrl);
                    return true;
                }
                // 记录最近一次非本地页面的地址
                if (!url.startsWith("file://")) {
                    currentUrl = url;
                }
                // A known hit-test type means the navigation follows a touched element, so it
                // loads in the other view and the current page stays up until the new one
                // finishes; other navigations, such as redirects, load in place.
                if (view.getHitTestResult() != null && view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                    getOtherWebView(view).loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
                // Allowed loads clear loadingUrl; refused ones were already sent to a local page
                // by shouldAllowUrl and are recorded so their finish is ignored.
                if (shouldAllowUrl(webView, url)) {
                    if (!url.startsWith("file://")) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    loadingUrl="";
                } else {
                    loadingUrl=url;
                }
                super.onPageStarted(webView, url, facIcon);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String url) {
                // Recording the failed URL stops its finish from swapping views; the replacement
                // page loaded below has a different URL and does swap.
                loadingUrl=url;
                loadingView.setVisibility(View.GONE);
                // -8: 超时, -6: 连接失败
                if (NetworkUtils.isNetworkAvailable() && i != -8 && i != -6) {
                    webView.loadUrl("file:///android_asset/kaoqin/error.html");
                    return;
                }
                if (url.contains("main.html") || url.contains("api/portal/wework")) {
                    webView.loadUrl("file:///android_asset/kaoqin/index.html");
                } else {
                    webView.loadUrl("file:///android_asset/kaoqin/indexBack.html");
                }

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                PelvaraLog.debug("---ssl error --> ", sslError.toString());
                // Any certificate error cancels the load; the error is only logged.
                sslErrorHandler.cancel();
            }
        });
    }

    /**
     * Sets the cookie and then syncs the cookie store, so the cookie is in place before the load
     * that follows.
     */
    private void setCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    private void initView() {
        webView1 = findViewById(R.id.webview_instance1);
        webView2 = findViewById(R.id.webview_instance2);
        // Both views start hidden; the first finished page makes one visible.
        webView1.setVisibility(View.GONE);
        webView2.setVisibility(View.GONE);
        currentWebView = webView1;
        loadingView1 = findViewById(R.id.loading_progress_bar_3);
        loadingView2 = findViewById(R.id.loading_progress_bar_4);
        // 加载Gif 动态图
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.web_loading))
                .build();
        // One animated GIF controller, built from the web_loading drawable, is set on both
        // spinners.
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true);
        AbstractDraweeController controller = builder.build();
        loadingView1.setController(controller);
        loadingView2.setController(controller);
    }

    /**
     * 考勤H5
     *
     * @param context
     * @param url
     * @param tag
     */
    public static void loadUrl(Context context, String url, int tag) {
        Intent intent = new Intent(context, AttendanceWebActivity.class);
        intent.putExtra(URL_LOAD, url);
        intent.putExtra(FROM_TAG, tag);
        context.startActivity(intent);
    }

    public static void loadUrl(Context context, String url) {
        // Without a tag, -1 is stored under FROM_TAG.
        loadUrl(context, url, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_html_app);
        initView();
        EventBus.getDefault().register(this);
        setupWebView(webView1, loadingView1);
        setupWebView(webView2, loadingView2);
        // The empty local page goes to webView1 and the real URL to webView2, so webView2 swaps in
        // once it finishes.
        currentWebView.loadUrl("file:///android_asset/kaoqin/empty.html");
        // The launching intent must carry a URL under URL_LOAD; it is dereferenced right away.
        currentUrl = getIntent().getStringExtra(URL_LOAD);
        // A URL that already carries access_token loads as is. Otherwise a token comes from the
        // cached login or, failing that, from a server request, and is set as a cookie before
        // loading.
        if (!currentUrl.contains("access_token")) {
            AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
            String access_token = null;
            if (login != null) {
                access_token = login.getAccess_token();
            }
            if (!TextUtils.isEmpty(access_token)) {
                setCookie(AttendanceNetUtils.getKaoqinH5Host(), "access_token=" + access_token);
                getOtherWebView(currentWebView).loadUrl(currentUrl);
            } else {
                AttendanceNetUtils.requestLoginInfo(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        AttendanceLogin access_token = response.data;
                        if (access_token != null) {
                            String token = access_token.getAccess_token();
                            setCookie(AttendanceNetUtils.getKaoqinH5Host(), "access_token=" + token);
                        } else {
                            showToast("考勤认证失败，请重试~");
                        }
                        // The page loads even when the response had no login data, after the
                        // toast.
                        getOtherWebView(currentWebView).loadUrl(currentUrl);
                    }
                });
            }
        } else {
            getOtherWebView(currentWebView).loadUrl(currentUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Both views are destroyed before the activity unregisters from EventBus.
        webView1.destroy();
        webView2.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered by EventBus between onCreate and onDestroy; approval success sends "1" and failure
     * sends "0" to the visible view's bridge, and other statuses are ignored.
     */
    public void onEvent(StatusEvent event) {
        JsInterface visibleInterface = jsInterfaces.get(currentWebView);
        if (event.isApprovalSubmitEvent()) {
            visibleInterface.getCallbackCalled("1");
        } else if (event.isApprovalSubmitFail()) {
            visibleInterface.getCallbackCalled("0");
        }
    }

}
