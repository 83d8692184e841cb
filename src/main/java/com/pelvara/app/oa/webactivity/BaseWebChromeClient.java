/*
 * Replaces JavaScript alerts with a native dialog when the context is an Activity that is not
 * finishing, and cancels the alert otherwise; prompts pass unchanged to the parent client.
 */
package com.pelvara.app.oa.webactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvara.lib.sdk.utils.WbgWebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public class BaseWebChromeClient extends WbgWebChromeClient {

    private Context context;

    public BaseWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
            // The alert is confirmed as soon as the dialog shows, not when its button is tapped,
            // so the page script continues at once; returning true tells the WebView the alert was
            // handled.
            result.confirm();
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

}
