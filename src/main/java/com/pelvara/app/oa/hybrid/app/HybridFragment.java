/*
 * Concrete hybrid fragment that loads the address and headers given through setUrlAndHeaders,
 * copies page titles to the activity and answers page file inputs with an image picker. Both the
 * multi-file and single-file chooser paths store their callback and start the same picker with
 * request code 100. onActivityResult then delivers the picked URIs, or null on cancel, to
 * whichever callback is pending and clears it.
 */
package com.pelvara.app.oa.hybrid.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.pelvara.app.oa.webactivity.base.BaseWebChromeClient_X5;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class HybridFragment extends BaseHybridFragment {
    // file upload callback (single file)
    protected ValueCallback<Uri> uploadCallback;
    // file upload callback (multiple files)
    protected ValueCallback<Uri[]> filePathCallback;

    private Map<String, String> headers = new HashMap<>();
    private String pageUrl;

    /**
     * Multiple picks arrive as ClipData and fill the array, but a non-null data string replaces it
     * with a single URI. A cancel or a missing intent delivers null, which still completes the
     * page's pending file request.
     */
    @TargetApi(21)
    private void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // check filePathCallback exists or not
        if (requestCode == 100 && filePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            // Send received upload paths back so the request can finish
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * 打开图片选择器
     */
    private void openImageChooser() {
        // Lets the user choose among apps returning openable images; the result comes back to
        // onActivityResult under request code 100.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        startActivityForResult(
                Intent.createChooser(i, "Image Chooser"),
                100);
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new BaseWebChromeClient_X5() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Activity activity = getActivity();
                // Titles containing :// are skipped, so an address reported as a title does not
                // replace the activity title. Nothing happens while the fragment is detached.
                if (activity != null && title != null && !title.contains("://")) {
                    activity.setTitle(title);
                }
            }

            /**
             * 支持  Android 5.0 (API level 21)-above
             * @param webView
             * @param filePathCallback
             * @param fileChooserParams
             * @return
             */
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                HybridFragment.this.filePathCallback = filePathCallback;
                openImageChooser();
                // Returning true tells the web view this client will deliver the result through
                // the stored callback.
                return true;
            }

            /**
             * 单文件选择
             * @param uploadFile
             * @param acceptType
             * @param capture
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                HybridFragment.this.uploadCallback = uploadFile;
                openImageChooser();
            }
        };
    }

    @Override
    protected void loadPage() {
        // Uses whatever setUrlAndHeaders stored; it runs from onCreateView.
        loadUrl(pageUrl, headers);
    }

    /**
     * 设置需要加载的url和headers，需在页面加载前调用
     *
     * @param url
     * @param headers
     */
    public void setUrlAndHeaders(String url, Map<String, String> headers) {
        this.pageUrl = url;
        // A null map keeps the current headers, empty at first; a given map is kept by reference,
        // not copied.
        if (headers != null) {
            this.headers = headers;
        }
    }

    // proceed file upload data
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super forwards every result to the bridge first. For code 100 the multi-file callback
        // wins when both are pending. The single-file callback gets the intent's data URI only on
        // RESULT_OK, otherwise null.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (uploadCallback == null && filePathCallback == null) return;
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK)
                result = intent.getData();
            if (filePathCallback != null) {
                onFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

}
