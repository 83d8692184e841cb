/*
 * Handles page alerts by showing a native dialog with an OK button, and confirms each alert at
 * once.
 */
package com.pelvara.app.oa.webactivity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核的 WebChromeClient，网页 alert 用原生对话框显示
 */
public class BaseWebChromeClient_X5 extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Context context = view.getContext();
        // The dialog is skipped when the context is not an Activity or is finishing, since a
        // dialog needs a live window.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
        // Confirmed right away in every case, so the page script goes on without waiting for the
        // tap; returning true keeps the web view from showing its own alert.
        result.confirm();
        return true;
    }
}
