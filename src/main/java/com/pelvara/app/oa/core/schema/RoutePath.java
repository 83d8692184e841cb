package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.lib.sdk.utils.App;

/**
 * 路由：wbg:// 链接交给 DeepLinkActivity 分发，网页链接在 HybridActivity 中打开
 */
public class RoutePath {
    public static final int TYPE_SCHEMA = 0;
    public static final int TYPE_URL = 1;

    public static int parseType(String url) {
        return url != null && url.startsWith("wbg://") ? TYPE_SCHEMA : TYPE_URL;
    }

    public static void open(String url) {
        open(url, "", parseType(url));
    }

    public static void open(String url, String title, int type) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity top = App.getCurrentActivity();
        // An activity context keeps the new screen in the current task.
        Context context = top != null ? top : App.context;
        if (type == TYPE_SCHEMA) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClass(context, DeepLinkActivity.class);
            // Starting an activity from the application context needs NEW_TASK, so the flag is
            // added only when no activity is on top.
            if (top == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // The title is passed on only on this path; schema links ignore it.
            openUrl(url, title, false);
        }
    }

    public static void openUrl(String url, String title, boolean useWbgSdk) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity top = App.getCurrentActivity();
        HybridActivity.runActivity(top != null ? top : App.context, title, url, null, useWbgSdk);
    }

    public static void openSchema(String schema) {
        open(schema);
    }

    public static void route(String url) {
        open(url);
    }

    public static void routeWithTitle(String url, String title) {
        open(url, title, parseType(url));
    }

    public static void routeUrl(String url, String title, boolean useWbgSdk) {
        openUrl(url, title, useWbgSdk);
    }

    public static void dispatch(String url) {
        open(url);
    }
}
