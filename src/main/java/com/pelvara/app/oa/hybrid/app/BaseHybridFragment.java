/*
 * Hosts an X5 hybrid web view in a fragment and wires it to a JavaScript bridge. onCreate caches
 * the hosting BaseActivity, a main-thread Handler and the hybrid SDK address. onCreateView binds
 * the views, installs the web clients and creates the bridge with handlers from HandlerLoader. It
 * then exposes the bridge to pages as the "native" object, notifies the ready listener and calls
 * the subclass's loadPage. Each finished load injects hybrid.standard.js, taken from the local
 * cache or downloaded in the background, and closes the activity's loading dialog. Load errors
 * show an error view with a retry, and lifecycle, permission and activity-result callbacks are
 * forwarded to the bridge.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridCallbackFactory;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGHybridWebView;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.HandlerLoader;
import com.pelvara.app.oa.webactivity.base.BaseWebChromeClient_X5;
import com.pelvara.app.oa.webactivity.base.BaseWebViewClient_X5;
import com.pelvara.app.oa.webactivity.base.CacheUtil;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class BaseHybridFragment extends BaseFragment {
    /**
     * Called once, from initWebView inside onCreateView, after the bridge is built; a listener set
     * after that point is never notified.
     */
    public static interface BridgeReadyListener {
        void onBridgeReady(WebViewJavaScriptBridge bridge, WebView webView);
    }


    @BindView(R.id.webview_container)
    public HybridWebView mWebView;       // web view

    @BindView(R.id.error_page)
    public View mErrorPageView;

    /**
     * Set in initWebView, so it exists only from onCreateView onward.
     */
    protected WebViewJavaScriptBridge bridge;
    /**
     * Created in onCreate on the main thread, so its posts run on the main looper.
     */
    protected Handler handler;
    /**
     * Hybrid SDK address captured once in onCreate; it selects the cache directory checked for the
     * standard script.
     */
    private String sdkUrl;

    private BridgeReadyListener bridgeReadyListener;

    private BaseActivity activity;
    private String url;

    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Posts through the main-thread handler because loadStandardScript may call this from a
     * background task, and the WebView is driven from the thread that owns it.
     */
    private void evaluateJs(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HybridUtils.evaluateScript(mWebView, script, null);
            }
        });
    }

    private void initWebView() {
        mWebView.setWebChromeClient(createChromeClient());
        mWebView.setWebViewClient(createWebViewClient());

        bridge = new WebViewJavaScriptBridge(new WBGHybridWebView(mWebView), new HybridCallbackFactory());
        bridge.registerHandler(HandlerLoader.load(this));

        // Page JavaScript reaches the bridge under the name native. The listener is told about the
        // bridge only after this registration.
        mWebView.addJavascriptInterface(bridge, "native");
        if (bridgeReadyListener != null) {
            bridgeReadyListener.onBridgeReady(bridge, mWebView);
        }
    }

    protected WebChromeClient createChromeClient() {
        return new BaseWebChromeClient_X5();
    }

    public HybridWebView getWebView() {
        return mWebView;
    }

    protected WebViewClient createWebViewClient() {
        return new BaseWebViewClient_X5(activity, true) {
            /**
             * 当页面加载完毕后，加载JS脚本
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load, so each new document gets the standard script again
                // before the loading dialog opened by loadUrl is dismissed.
                loadStandardScript();
                BaseHybridFragment.this.activity.dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load and blanks the body by script so the broken content does
                // not show under the error view. The retry hides the view and reloads the current
                // page.
                view.stopLoading();
                // 清空页面内容，显示自定义错误页
                view.loadUrl("javascript:document.body.innerHTML=\" \"");
                showErrorPage(errorCode, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mErrorPageView.setVisibility(View.GONE);
                        mWebView.reload();
                    }
                });
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request, so such a page never loads.
                sslErrorHandler.cancel();
            }
        };
    }

    /**
     * 加载hybrid.standard.js脚本，优先使用本地缓存
     */
    protected void loadStandardScript() {
        // The file name is appended with no separator added. A cached file runs at once; otherwise
        // the script is fetched from the account's SDK address on a bolts background thread. A
        // failed fetch logs the error and still evaluates a bare javascript: prefix with an empty
        // body.
        String cacheDir = CacheUtil.getCacheDir(sdkUrl);
        File file = new File(cacheDir + "hybrid.standard.js");
        if (file.exists()) {
            evaluateJs("javascript:" + FileUtils.readFileToString(file.getAbsolutePath()));
        } else {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() {
                    String script = "";
                    try {
                        InputStream is = PelvaraRestClient.openInputStream(
                                Account.getInstance().getHybridSdkUrl() + "hybrid.standard.js");
                        script = HybridUtils.readStream(is);
                    } catch (Exception e) {
                        PelvaraLog.error(tag, e.toString());
                    }
                    evaluateJs("javascript:" + script);
                    return null;
                }
            });
        }
    }

    protected abstract void loadPage();

    /**
     * Stores the address first so a retry reuses the latest one. With no network, an error page is
     * shown whose click hides it and calls this method again. Otherwise the activity's loading
     * dialog opens and stays until onPageFinished dismisses it.
     */
    protected void loadUrl(final String url, final Map<String, String> headers) {
        this.url = url;
        if (!NetworkUtils.isNetworkAvailable()) {
            showErrorPage(WebViewClient.ERROR_CONNECT, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mErrorPageView.setVisibility(View.GONE);
                    loadUrl(BaseHybridFragment.this.url, headers);
                }
            });
        } else {
            activity.showDialog();
            mWebView.loadUrl(url, headers);
        }
    }


    public void setBridgeReadyListener(BridgeReadyListener listener) {
        this.bridgeReadyListener = listener;
    }

    protected void showErrorPage(int errorCode, View.OnClickListener listener) {
        // Offline, timeout and connect errors get the network icon, message and retry listener.
        // Any other code, such as a host lookup failure while online, gets the not-found icon and
        // message and attaches no listener, leaving any listener the view already had.
        if (!NetworkUtils.isNetworkAvailable() || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT) {
            ((ImageView) mErrorPageView.findViewById(R.id.error_icon)).setImageResource(R.drawable.empty_network_error);
            ((TextView) mErrorPageView.findViewById(R.id.error_message)).setText(R.string.load_h5_failed);
            mErrorPageView.setOnClickListener(listener);
            mErrorPageView.setVisibility(View.VISIBLE);
        } else {
            ((ImageView) mErrorPageView.findViewById(R.id.error_icon)).setImageResource(R.drawable.empty_error_404);
            ((TextView) mErrorPageView.findViewById(R.id.error_message)).setText(R.string.load_h5_404);
            mErrorPageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getActivity();
        handler = new Handler();
        sdkUrl = Account.getInstance().getHybridSdkUrl();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hybrid, container, false);
        ButterKnife.bind(this, v);
        initWebView();
        loadPage();
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        bridge.onDestroy();
        // The bridge is shut down first; the view is then detached from its parent before it is
        // destroyed.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();

            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The web view is paused before super and before the bridge; onResume follows the same
        // order.
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
        bridge.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
        bridge.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        bridge.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        bridge.onStop();
    }

}
