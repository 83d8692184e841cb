/*
 * Opens a netdisk document in an X5 (com.tencent.smtt) WebView, either to edit it or only to view
 * it. onCreate reads the id, title, editable flag and shimo flag from the intent and asks the
 * presenter for the content. With the shimo flag it calls saveFile, otherwise loadUrl. The
 * presenter answers through onUrlReceived, which loads the page, or loadErrorPage, which shows the
 * empty view. Page file pickers are routed to the system image chooser under request code 100.
 * onActivityResult hands the picked URIs back to whichever web callback is waiting and then clears
 * it. The ok menu item asks the presenter for file info.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDFileEditModel;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDFileEditPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IFileEditView;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class NDFileEditActivity extends MVPBaseActivity<IFileEditView, NDFileEditPresenter> implements IFileEditView {
    /**
     * Extra keys are prefixed with the class name so they cannot clash with extras from other
     * screens.
     */
    public static final String EXTRA_ID = NDFileEditActivity.class.getName() + ".id";
    public static final String EXTRA_NAME = NDFileEditActivity.class.getName() + ".name";
    // 是否可编辑
    public static final String EXTRA_EDITABLE = NDFileEditActivity.class.getName() + ".editable";
    // 是否是石墨编辑
    public static final String EXTRA_IS_SHIMO = NDFileEditActivity.class.getName() + ".graphite";
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    /**
     * Pending callback from openFileChooser, the single-URI form; at most one of the two callbacks
     * is expected to be set while the chooser is open.
     */
    protected ValueCallback<Uri> uploadMessage;
    protected ValueCallback<Uri[]> uploadMessageAboveL;
    private boolean isShimo;

    @Override
    protected NDFileEditPresenter createPresenter() {
        return new NDFileEditPresenter(this, new NDFileEditModel(this));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webview) {
        WebSettings set = webview.getSettings();
        set.setJavaScriptEnabled(true);// 开启js
        // Caching is turned off here, and initView also clears the cache, so each open fetches the
        // current document.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSupportZoom(false); // 不支持缩放
        set.setDomStorageEnabled(true);
        set.setAllowFileAccess(true); // 允许访问文件
        set.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        set.setDisplayZoomControls(false);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
        set.setBuiltInZoomControls(false); // 不显示内置缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode only exists from Lollipop on, hence the version guard.
            set.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setOnLongClickListener(null);
        // Defaults to true, so launches without this extra are editable; read-only mode removes
        // focus and keeps the soft keyboard hidden.
        final boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, true);
        if (!editable) {
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 不弹软键盘
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Only chooser results for the Lollipop-style callback are handled; without a pending
        // callback there is nothing to answer.
        if (requestCode != 100
                || uploadMessageAboveL == null)
            return;

        // Stays null on cancel or when no data comes back, and null is what the callback receives.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent also carries a data string, that single URI replaces any list
                // built from the clip data.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so that a later chooser result cannot be delivered to a callback that has
        // already been answered.
        uploadMessageAboveL = null;
    }

    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 100 must match the checks in onActivityResult and handleFileChooserResult.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 100);
    }

    class InnerWebViewChromeClient extends WebChromeClient {

        //For Android  >= 5.0
        @Override
        @RequiresApi(api = 21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooser();
            // Returning true tells the WebView that the chooser is being handled and the callback
            // will be answered later.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooser();
        }

    }


    private void initView() {
        // 使用X5内核WebView
        mWebView = findViewById(R.id.webview);
        // Called after ButterKnife.bind in onCreate, so the layout is already inflated when the
        // view is looked up and set up here.
        mWebView.clearCache(true);
        mWebView.setWebChromeClient(new InnerWebViewChromeClient());
        mWebView.setWebViewClient(new WebViewClient());

        // 不弹出长按菜单
        mWebView.setOnLongClickListener(null);

        configureWebView(mWebView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_file_edit_activity);
        ButterKnife.bind(this);
        isShimo = getIntent().getBooleanExtra(EXTRA_IS_SHIMO, false);
        String key = getIntent().getStringExtra(EXTRA_ID);
        if (isShimo) {
            // Shimo documents take the saveFile path; both paths pass the same id extra.
            presenter.saveFile(key);
        } else {
            presenter.loadUrl(key);
        }
        presenter.showTitle(getIntent().getStringExtra(EXTRA_NAME));

        initView();
    }

    @Override
    public void setTitle(String title) {
        // Also registers the menu listener, so the ok item only takes effect once the presenter
        // has set the title.
        initTitle(title, 1);
        setOnMenuItemSelectedListener(this);
    }

    @Override
    public void onUrlReceived(String url) {
        hideView(mEmptyView);
        mWebView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // The single result is null when the picker was cancelled or returned no intent.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes priority; handleFileChooserResult builds its own result
            // from the intent.
            if (uploadMessageAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history before leaving the screen.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; any exception from destroying the WebView is logged instead
        // of thrown.
        try {
            mWebView.destroy();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId) {
        if (featureId == R.id.ok) {
            presenter.requestFileInfo();
        }
        return true;
    }

    @Override
    public void loadErrorPage(String msg) {
        showView(mEmptyView);
        mEmptyView.setMessage(msg);
    }

    public static void start(Context context, String key, String name) {
        // Shorthand that opens the document as editable and, because no shimo flag is set, takes
        // the loadUrl path.
        start(context, key, name, true);
    }

    /**
     * No shimo extra is set, so onCreate reads false for it.
     */
    public static void start(Context context, String key, String name, boolean editable) {
        Intent starter = new Intent(context, NDFileEditActivity.class);
        starter.putExtra(EXTRA_ID, key);
        starter.putExtra(EXTRA_NAME, name);
        starter.putExtra(EXTRA_EDITABLE, editable);
        context.startActivity(starter);
    }

    public static void start(Context context, String key, String name, boolean editable, boolean isShimo) {
        Intent starter = new Intent(context, NDFileEditActivity.class);
        starter.putExtra(EXTRA_ID, key);
        starter.putExtra(EXTRA_NAME, name);
        starter.putExtra(EXTRA_EDITABLE, editable);
        starter.putExtra(EXTRA_IS_SHIMO, isShimo);
        context.startActivity(starter);
    }
}
