package com.pelvara.oa;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pelvara.oa.wxapi.WeChatShareHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "android" object the pages of WebActivity can call: close the page, or share it to WeChat
 * (a JSON {title, description, url, timeline}). Only the app's own pages are answered
 * (WebActivity.isAppPage); a call from any other site does nothing.
 */
class JavascriptBridge {
    private final Context context;
    private final WebActivity activity;

    JavascriptBridge(Context context, WebActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        if (!activity.isAppPage()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void shareToWX(String param) {
        if (param == null || !activity.isAppPage()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(param);
            WeChatShareHelper.share(context, json.optString("title"), json.optString("description"),
                    json.optString("url"), json.optBoolean("timeline", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
