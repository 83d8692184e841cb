/*
 * Shows a web page in a HybridFragment, with the toolbar styled from the page address. Static
 * builders put the address, title, optional cookies as key=value strings and an optional SDK flag
 * into the intent. onCreate validates the address, styles the toolbar from the bgColor and
 * textColor query parameters and adds an HZUID header when the SDK flag is true, its default. It
 * then commits the fragment with this activity as the bridge listener. onBridgeReady keeps the
 * bridge and view, registers the setNavigationBar handler and writes the passed cookies. Back
 * presses try the bridge first, then web history, then normal back handling.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.utils.SecurePref;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * webview加载网页
 */
public class HybridActivity extends BaseActivity implements BaseHybridFragment.BridgeReadyListener {
    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "web_title";
    public static final String WEB_USEWBGSDK = "web_useWbgSdk";
    public static final String INTENT_PREVIOUS = "previous_page";
    public static final String INTENT_COOKIES = "web_cookies";

    private WebViewJavaScriptBridge bridge;
    private WebView webView;
    /**
     * Default page address, kept when the intent supplies an invalid one.
     */
    private String url = "http://hybridapi.example/#/api"; // 渲染的web地址
    /**
     * Created in onCreate and handed to the ToolbarHandler once the bridge is ready.
     */
    private HybridFragment fragment;

    public static Intent getRunIntent(Context context, String title, String url) {
        return getRunIntent(context, title, url, null);
    }

    /**
     * 直接启动webview简单方式
     *
     * @param context
     * @param title
     * @param url
     */
    public static void runActivity(Context context, @Nullable String title, @NonNull String url) {
        context.startActivity(getRunIntent(context, title, url));
    }

    /**
     * Hardware back asks the bridge first, passing true. If the bridge does not consume the press,
     * the web view goes back in history, unless the current title equals one fixed title string;
     * then normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        //js返回处理
        if (bridge != null && bridge.onBackPressed(true)) {
            return;
        }

        //网页回退
        if (webView != null && webView.canGoBack()) {
            if (!"消息中心".equals(webView.getTitle())) {
                webView.goBack();
                return;
            }
        }

        // 返回上一个页面或者退出应用程序
        super.onBackPressed();
    }

    /**
     * Called from the fragment's onCreateView, after onCreate has set the address field. Cookies
     * are set on scheme plus host only, dropping port, path and query. For example, a map entry
     * sid to abc from getRunIntent arrives as "sid=abc" and is stored for that scheme and host,
     * then flushed and synced.
     */
    @Override
    public void onBridgeReady(WebViewJavaScriptBridge bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
        this.bridge.registerHandler(new ToolbarHandler(fragment), "setNavigationBar");

        // webview已经创建，这边做一些一些个性化的操作~
        Uri uri = Uri.parse(this.url);
        ArrayList<String> cookies = getIntent().getStringArrayListExtra(INTENT_COOKIES);
        if (cookies != null && !cookies.isEmpty()) {
            // 申明实例
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            // 申明需要设置cookie的url
            String url = uri.getScheme() + "://" + uri.getHost();
            // 设置cookie
            for (String value : cookies) {
                cookieManager.setCookie(url, value);
            }

            cookieManager.flush();
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);
        ButterKnife.bind(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initToolbar();

        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // 获取url，验证其合法性
        String url = getIntent().getStringExtra(WEB_URL);
        // An invalid address only shows a toast, and the default address in the field is loaded
        // instead.
        if (URLUtil.isValidUrl(url)) {
            this.url = url;
        } else {
            Toast.makeText(this, "非法链接", Toast.LENGTH_SHORT).show();
        }

        Uri uri = Uri.parse(this.url);
        // 修改toolbar bgColor
        String bgColor = uri.getQueryParameter("bgColor");
        String textColor = uri.getQueryParameter("textColor");
        HybridUtils.applyToolbarStyle(this, toolbar, bgColor, textColor);

        setTitle(getIntent().getStringExtra(WEB_TITLE));

        fragment = new HybridFragment();

        Map<String, String> headers = new HashMap<>();

        // Defaults to true when the extra is missing, so intents from getRunIntent always send the
        // HZUID header.
        boolean useWbgSdk = getIntent().getBooleanExtra(WEB_USEWBGSDK, true);

        if (useWbgSdk) {
            headers.put("HZUID", SecurePref.getInstance().getUid());
        }

        // Must run before the fragment's view is created, because loadPage reads these values
        // there; the listener is set here for the same reason.
        fragment.setUrlAndHeaders(this.url, headers);
        // 设置监听
        fragment.setBridgeReadyListener(this);
        // 设置浏览器
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();

    }

    /**
     * Toolbar back follows the hardware-back order, but passes false to the bridge and uses web
     * history whatever the page title.
     */
    public void onToolbarBackPressed() {
        //js返回处理
        if (bridge != null && bridge.onBackPressed(false)) {
            return;
        }

        //网页回退
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        // Calls the inherited back handling directly, skipping this class's onBackPressed
        // override.
        super.onBackPressed();
    }

    public static Intent getRunIntent(Context context, String title, String url, Map<String, String> cookies) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        // A null or empty map adds no cookie extra. Each entry becomes one "key=value" string, in
        // the map's iteration order.
        if (cookies != null && cookies.size() > 0) {
            ArrayList<String> arrayList = new ArrayList<>(cookies.size());
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                arrayList.add(entry.getKey() + "=" + entry.getValue());
            }
            intent.putStringArrayListExtra(INTENT_COOKIES, arrayList);
        }
        return intent;
    }

    public static void runActivity(Context context, String title, String url, Map<String, String> cookies) {
        context.startActivity(getRunIntent(context, title, url, cookies));
    }

    /**
     * Builds the same intent as getRunIntent with the SDK flag added, and starts it directly.
     */
    public static void runActivity(Context context, String title, String url, Map<String, String> cookies, Boolean useWbgSdk) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(WEB_USEWBGSDK, useWbgSdk);
        if (cookies != null && cookies.size() > 0) {
            ArrayList<String> arrayList = new ArrayList<>(cookies.size());
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                arrayList.add(entry.getKey() + "=" + entry.getValue());
            }
            intent.putStringArrayListExtra(INTENT_COOKIES, arrayList);
        }
        context.startActivity(intent);
    }
}
