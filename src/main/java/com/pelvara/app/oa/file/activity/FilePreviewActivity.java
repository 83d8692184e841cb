/*
 * Shows a chosen file for preview: a remote document is shown in a Tencent X5 WebView through a
 * doc-viewer URL, and an image Fresco can decode is handed to ScanImagesActivity instead. The
 * static runActivity overloads validate the file model, apply the OpenFiles preview rules and pick
 * the target screen, passing the model as a serializable extra and the FileSource as its enum
 * name. onCreate rebuilds both from the intent, then builds the view, configures the WebView and
 * loads content, in an order where each step needs the one before it. The source then decides
 * which menu items are hidden and whether downloads check net-disk access.
 */
package com.pelvara.app.oa.file.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.webactivity.base.BaseWebViewClient_X5;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FilePreviewActivity extends BaseActivity implements DownloadListener {

    private static final String ACTIVITY_TAG = "FilePreviewActivity";
    /**
     * Intent extra keys; the source travels as its enum name so readIntent can restore it with
     * valueOf.
     */
    private static final String KEY_FILE_MODEL = "com_pelvara_oa_file_activity_FilePreviewActivity_data_model";
    private static final String KEY_FILE_SOURCE = "com_pelvara_oa_file_activity_FilePreviewActivity_data_source";


    /**
     * File being previewed; null if the intent lacked the extra. The WebView callbacks and menu
     * handlers read it.
     */
    private CommonFileModel model;

    /**
     * Never null after readIntent; it drives menu visibility in onPrepareOptionsMenu and the
     * access check in onDownloadStart.
     */
    private FileSource source;

    private WebView webView;

    /**
     * A missing or empty source string falls back to NORMAL. A non-empty string that names no
     * FileSource constant makes valueOf throw IllegalArgumentException, which nothing here
     * catches.
     */
    private void readIntent() {
        Intent intent = getIntent();
        model = (CommonFileModel) intent.getSerializableExtra(KEY_FILE_MODEL);
        String fileSource = intent.getStringExtra(KEY_FILE_SOURCE);
        if (TextUtils.isEmpty(fileSource)) {
            source = FileSource.NORMAL;
        } else {
            source = FileSource.valueOf(fileSource);
        }
    }

    /**
     * Checks run in order and each failure returns early: null context, then a missing model, url
     * or name, then OpenFiles.canPreview, then types the doc viewer can't show, which get a
     * dialog. Only after all pass is the target screen started.
     */
    public static void runActivity(Context context, FileSource source, CommonFileModel fileModel) {
        if (context == null) {
            App.showToast("出错了，请稍后再试");
            return;
        }

        if (null == fileModel
                || TextUtils.isEmpty(fileModel.url)
                || TextUtils.isEmpty(fileModel.name)) {
            App.showToast("文件链接不正确, 预览失败~");
            PelvaraLog.error(ACTIVITY_TAG, "Error run activity, fileModel or url is NULL");
            return;
        }

        // Defaulted here because source is passed on and source.name() is called below, which
        // would throw on null.
        if (source == null) {
            source = FileSource.NORMAL;
        }

        if (!OpenFiles.canPreview(context, source, fileModel)) {
            return;
        }

        if (!OpenFiles.isIDocViewSupportedFile(context, fileModel.name)) {
            OpenFiles.showUnsupportedPreviewDialog(context, fileModel, source);
            return;
        }

        // Both tests are needed: an image whose format Fresco does not support still falls through
        // to the WebView preview.
        if (NetDiskFileUtils.isImageFile(fileModel) && OpenFiles.isFrescoSupportedFile(context, fileModel.name)) {
            ScanImagesActivity.ActionForPreviewWithFileSource(context, fileModel.url, source);
        } else {
            Intent intent = new Intent(context, FilePreviewActivity.class);
            intent.putExtra(KEY_FILE_MODEL, fileModel);
            intent.putExtra(KEY_FILE_SOURCE, source.name());
            context.startActivity(intent);
        }
    }

    public static void runActivity(Context context, CommonFileModel model) {
        runActivity(context, FileSource.NORMAL, model);
    }

    /**
     * Checks only the context and the collection here, then converts the collection to an array
     * and delegates, so the model itself is validated by the varargs overload.
     */
    public static void runActivity(Context context, CommonFileModel fileModel, FileSource source, Collection<CommonFileModel> moreFileModels) {
        if (context == null) {
            App.showToast("出错了，请稍后再试");
            return;
        }
        if (moreFileModels == null) {
            App.showToast("文件链接不正确, 预览失败");
            PelvaraLog.error(ACTIVITY_TAG, "Error run activity, fileModel is NULL");
            return;
        }

        if (source == null) {
            source = FileSource.NORMAL;
        }
        CommonFileModel[] fileModels = moreFileModels.toArray(new CommonFileModel[0]);
        runActivity(context, fileModel, source, fileModels);
    }

    public static void runActivity(Context context, CommonFileModel fileModel, Collection<CommonFileModel> moreFileModels) {
        runActivity(context, fileModel, FileSource.NORMAL, moreFileModels);
    }

    /**
     * Unlike the single-file overload, this one does not default source, so callers must pass a
     * non-null source; the Collection overload already does that.
     */
    public static void runActivity(Context context, CommonFileModel model, FileSource source, CommonFileModel... moreFileModels) {
        if (context == null) {
            App.showToast("出错了，请稍后再试");
            return;
        }

        if (null == model
                || moreFileModels == null
                || TextUtils.isEmpty(model.url)
                || TextUtils.isEmpty(model.name)) {
            App.showToast("文件链接不正确, 预览失败");
            PelvaraLog.error(ACTIVITY_TAG, "Error run activity, fileModel, fileModels, or url is NULL");
            return;
        }
        if (!OpenFiles.canPreview(context, source, model)) {
            return;
        }
        if (!OpenFiles.isIDocViewSupportedFile(context, model.name)) {
            OpenFiles.showUnsupportedPreviewDialog(context, model, source);
            return;
        }

        final boolean isImageFile = NetDiskFileUtils.isImageFile(model);
        final boolean isSupportImageFormat = OpenFiles.isFrescoSupportedFile(context, model.name);
        if (isImageFile && isSupportImageFormat) {
            // The image viewer gets the whole URL list built from moreFileModels and starts at
            // model's position in it; indexOf gives -1 when that list lacks model.url.
            List<String> imageModels = NetDiskFileUtils.getImageUrls(Arrays.asList(moreFileModels));
            int index = imageModels.indexOf(model.url);
            ScanImagesActivity.ActionForPreview(context, imageModels, index);
        } else {
            Intent intent = new Intent(context, FilePreviewActivity.class);
            intent.putExtra(KEY_FILE_MODEL, model);
            intent.putExtra(KEY_FILE_SOURCE, source.name());
            context.startActivity(intent);
        }
        // Runs after either launch path, but only in this overload; the single-file overloads
        // record no preview.
        NetDiskFileUtils.recordPreview(Account.getInstance().getUserId(), model.id);
    }

    /**
     * Must run after initView, which assigns webView. Wide viewport plus overview mode open the
     * page zoomed out to its width; built-in zoom stays on while the on-screen buttons are hidden,
     * leaving pinch zoom. JavaScript is needed for the script injected in onPageFinished.
     */
    private void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);  // 设置支持缩放
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        // 支持通过JS打开新窗口
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Mirrors load progress onto the activity and fixes the toolbar title to the file name.
     */
    private class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

        private Activity activity;

        public WebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = super.getDefaultVideoPoster();
            // Guarantees a non-null poster by returning a 1x1 bitmap when the default one is null.
            if (bitmap == null) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            return bitmap;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            activity.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            PelvaraLog.debug(TAG, "title: %s", title);
            // Both branches end up setting model.name, since the first runs only when the title
            // equals it; with a null model the loading title stays.
            if (model != null) {
                if (TextUtils.equals(title, model.name)) {
                    setTitle(title);
                } else {
                    setTitle(model.name);
                }
            }
            super.onReceivedTitle(view, title);
        }
    }

    private class WebViewClient extends BaseWebViewClient_X5 {

        public WebViewClient(Activity activity) {
            super(activity, false);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            PelvaraLog.info(TAG, "onPageFinished: " + url);

            // After every finished load, including the bundled empty page, attaches a click
            // handler to each img element that calls onClickImage(src) on the imageListener object
            // registered in initView.
            FilePreviewActivity.this.webView.loadUrl("javascript:(function() {"
                    + "var objects = document.getElementsByTagName(\"img\"); "
                    + "for(var i = 0; i < objects.length; i++) {    objects[i].onclick = function() {       window.imageListener.onClickImage(this.src);     }}"
                    + "})()");
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Replaces the failed page with the bundled empty page, which then also passes through
            // onPageFinished.
            webView.loadUrl("file:///android_asset/empty.html");
            PelvaraLog.error(TAG, "error(Deprecated): " + errorCode);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // Only logs; the page with the HTTP error stays shown.
            PelvaraLog.error(TAG, "onReceivedHttpError: " + webResourceResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // 证书无效时不继续加载
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (TextUtils.isEmpty(url)) {
                webView.loadUrl("file:///android_asset/empty.html");
            } else if (url.startsWith("http://") || url.startsWith("https")) {
                webView.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Registered as the imageListener JavaScript object in initView, which the script from
     * onPageFinished calls.
     */
    private class OnImageClickedInterface {
        public OnImageClickedInterface(Context context) {

        }
    }

    /**
     * The loading title stays until onReceivedTitle replaces it. The long-click listener is
     * cleared first and only replaced for the case below.
     */
    private void initView() {
        setTitle(R.string.loading);

        webView = findViewById(R.id.webview);

        webView.setWebChromeClient(new WebChromeClient(this));
        webView.setWebViewClient(new WebViewClient(this));
        webView.setOnLongClickListener(null);
        webView.addJavascriptInterface(new OnImageClickedInterface(this), "imageListener");
        webView.setDownloadListener(this);

        // For Account.isBeiDaZongHeng() with a net-disk file that has only preview access, long
        // presses are consumed so the WebView does not act on them.
        if(Account.isBeiDaZongHeng() && model instanceof NetDiskFileModel
                && ((NetDiskFileModel) model).hasOnlyPreviewAccess()) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
        }
    }

    private void loadContent() {
        // 通过本地或者网络当中加载文件, 预览
        if (model != null && model.url != null) {
            if (model.url.startsWith("file://")) {
                OpenFiles.openFile(this, new File(Uri.parse(model.url).getPath()));
                finish();
                return;
            }
            // Any other non-HTTP scheme returns with nothing loaded, leaving the loading title.
            if (!model.url.startsWith("http://") && !model.url.startsWith("https://")) {
                return;
            }

            // Remote files are shown through the doc-viewer URL that OpenFiles.buildDocViewUrl
            // builds with utf-8, not loaded directly.
            webView.loadUrl(OpenFiles.buildDocViewUrl(model.url, model.name, "utf-8"));
        } else {
            webView.loadUrl("file:///android_asset/empty.html");
        }
    }

    private void applyWaterMark() {
        if (Account.isBeiDaZongHeng()) {
            // Posted so it runs after layout, when toolbar.getHeight() is measured; run directly
            // in onCreate the height would still be 0.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addActivityWaterMark(FilePreviewActivity.this, toolbar.getHeight(), 0);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes first because initView, loadContent and the WebView callbacks read model and
        // source.
        readIntent();

        try {
            // If inflation fails the screen shows a toast and finishes before any view lookup, so
            // initView never runs against a missing layout.
            setContentView(R.layout.activity_file_preview);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化失败，请稍候再试~", Toast.LENGTH_SHORT).show();
            PelvaraLog.logException(e);

            this.finish();
            return;
        }

        initToolbar();
        applyWaterMark();
        initView();
        configureWebSettings(webView);
        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is detached from its parent and emptied before destroy(); any exception
            // during teardown is only logged.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
            super.onDestroy();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * Called by the WebView for downloadable responses, via setDownloadListener in initView. For
     * net-disk files it requires DOWNLOAD access, and a model of another class just logs and drops
     * the download. Otherwise the link goes to an ACTION_VIEW intent so another app does the
     * download, with a toast when none can handle it.
     */
    @Override
    public void onDownloadStart(String link, String userAgent, String contentDisposition, String mimetype, long length) {
        if(source == FileSource.NET_DISK) {
            try {
                if (!((NetDiskFileModel) this.model).hasAccess(Access.DOWNLOAD)) {
                    Toast.makeText(FilePreviewActivity.this, "您没有下载该文件的权限, 请联系管理员~", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ClassCastException e) {
                PelvaraLog.debug(TAG, "%s cannot be cast to NetDiskFileModel", model.getClass().getSimpleName());
                return;
            }
        }
        
        PelvaraLog.debug(TAG,
                "download------------> \n" +
                        "url: %s\n" +
                        "userAgent: %s\n" +
                        "contentDisposition: %s\n" +
                        "mimetype: %s\n" +
                        "contentLength:%s",
                link, userAgent, contentDisposition, mimetype, Formatter.formatFileSize(this, length));

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FilePreviewActivity.this, "文件链接不正确，无法下载该文件~", Toast.LENGTH_SHORT).show();
            PelvaraLog.error(TAG, "FAILED to download file", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once instead of stepping back through WebView history; the
        // hardware Menu key is consumed so it opens nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        String url;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.collection:
                String userId = Account.getInstance().getUserId();
                // The two nulls are passed as they stand; the file is identified by id, length and
                // name. The snackbar is shown right after the call returns.
                CollectionUtil.collectAttachMessage(this, null, null, userId, model.id, model.length, model.name);
                Snackbar.make(webView, "收藏成功", Snackbar.LENGTH_SHORT).show();
                return true;
            case R.id.refresh:
                webView.reload();
                return true;
            case R.id.send_to_contact:
                // The file and forward type are placed on the MessageAction singleton before the
                // picker opens; only the visible chat ids and MessageAction.buildISelect() go into
                // the param itself.
                MessageAction.getInstance().forwardType = 2;
                MessageAction.getInstance().forwardFile = model;
                ContactBookParam param = ContactBookParam.buildSingleSelectForForword(
                        "选择联系人",
                        ChatListManager.getInstance().getVisibleChatIds(),
                        MessageAction.buildISelect());
                ContactBookActivity.runActivity(this, param, false);
                return true;
            case R.id.save_to_net_disk:
                // Starts the net-disk folder flow with an empty selection and a single-element
                // list holding the current file.
                ArrayList<FolderModel> selectedItems = new ArrayList<>();
                CommonFileModel curModel = this.model;
                List<CommonFileModel> fileModelList = Collections.singletonList(curModel);
                NetDiskModule.getInstance().startFolderFileList(this, selectedItems, fileModelList);
                Snackbar.make(webView, "保存到网盘成功", Snackbar.LENGTH_SHORT).show();
                return true;
            case R.id.download:
                if (this.model != null
                        && !TextUtils.isEmpty(this.model.url)
                        ) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    if (this.model.url.contains("?")) {
                        url = this.model.url + (this.model.url.contains("attname=") ? "" : "&attname=" + Uri.encode(this.model.name));
                    } else {
                        url = this.model.url + "?attname=" + Uri.encode(this.model.name);
                    }
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        PelvaraLog.error(TAG, "No Activity found", e);
                        Snackbar.make(webView, "无法下载此文件，请检查文件是否正确", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar
                            .make(webView, "无法下载此文件，请检查文件是否正确", Snackbar.LENGTH_LONG)
                            .show();
                }
                return true;

            case R.id.send:
                // Breaks out of the switch, so send is left to super.onOptionsItemSelected.
                break;
            case R.id.default_open:
                FileOpenDefaultSettingsActivity.run(FilePreviewActivity.this);
                return true;
            case R.id.open_in_browser:
                intent = new Intent(Intent.ACTION_VIEW);
                // Uses the WebView's current URL, which after loadContent is the doc-viewer
                // address, not model.url; only http and https pages are opened.
                url = webView.getUrl();
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    intent.setData(Uri.parse(url));

                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Snackbar.make(webView, "您的手机似乎没有浏览器哦～", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar
                            .make(webView, "无法在浏览器打开此页面", Snackbar.LENGTH_LONG)
                            .show();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 收藏不可用
        if (source == FileSource.COLLECTION) {
            setMenuItemVisible(menu.findItem(R.id.collection), false);
        }else if(source == FileSource.NET_DISK) {
            setMenuItemVisible(menu.findItem(R.id.save_to_net_disk), false);
            try {
                NetDiskFileModel netDiskFile = (NetDiskFileModel) this.model;
                // A null model skips the access check, so only save-to-net-disk is hidden.
                if(netDiskFile != null && !netDiskFile.hasAccess(Access.DOWNLOAD)) {
                    setMenuItemVisible(menu.findItem(R.id.collection), false);
                    setMenuItemVisible(menu.findItem(R.id.download), false);
                    setMenuItemVisible(menu.findItem(R.id.send), false);
                    setMenuItemVisible(menu.findItem(R.id.open_in_browser), false);
                    setMenuItemVisible(menu.findItem(R.id.send_to_contact), false);
                    setMenuItemVisible(menu.findItem(R.id.default_open), false);
                }
            }catch (ClassCastException e) {
                PelvaraLog.debug(TAG, "%s cannot be cast to NetDiskFileModel",model.getClass().getSimpleName());
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
