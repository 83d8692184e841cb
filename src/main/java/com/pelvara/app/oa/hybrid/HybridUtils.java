/*
 * Static helpers for the hybrid web layer. They build a progress dialog, wipe X5 cookies and color
 * a toolbar and status bar from color strings. They also read a stream into one string, run
 * JavaScript in an X5 WebView by API level, and turn a response body into a JSON object, a JSON
 * array, a raw string or a converted object, depending on the target type. The methods share no
 * state and can be called in any order.
 */
package com.pelvara.app.oa.hybrid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.util.DialogUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybridUtils {


    /**
     * The dialog can be dismissed with the back key but not by tapping outside it, and it is
     * returned unshown.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // Runs two clearing passes, each creating the sync manager, removing all cookies and
        // syncing. Any exception is printed and swallowed, so callers get no sign of failure.
        try {
            CookieSyncManager.createInstance(context);
            // Strictly above Lollipop (API 22 and up) the asynchronous removeAllCookies is used
            // with no callback; API 21 and below use the older removeAllCookie.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieManager.getInstance().removeAllCookie();
            }
            CookieSyncManager.getInstance().sync();

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read; that is caught
     * and logged under the ToolbarHandler class name, so a bad bgColor also skips the textColor
     * step. An empty or null value leaves that part of the style unchanged.
     */
    public static void applyToolbarStyle(Activity context, Toolbar toolbar, String bgColor, String textColor) {
        try {
            if (!TextUtils.isEmpty(bgColor)) {
                int color = Color.parseColor(bgColor);
                toolbar.setBackgroundColor(color);
                // Picks a navigation arrow that contrasts with the background: white on a dark
                // color, black on a light one.
                if (DialogUtils.isColorDark(color)) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
                }
                // White is matched by text only, in six- or eight-digit form. For it, the status
                // bar gets a translucent black resource color instead of the toolbar color, and
                // the shadow removal below is skipped.
                if ("#FFFFFF".equalsIgnoreCase(bgColor) || "#FFFFFFFF".equalsIgnoreCase(bgColor)) {
                    StatusBarCompat.setStatusBarColor(context, context.getResources().getColor(R.color.black_30_percent));
                } else {
                    // For any other color the toolbar shadow is removed: on API 21 and up by
                    // zeroing the parent's elevation and z translation, below that by hiding the
                    // toolbar_line view. The status bar then takes the toolbar color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        View parent = (View) toolbar.getParent();
                        parent.setElevation(0);
                        parent.setTranslationZ(0);
                    } else {
                        View shadow = toolbar.findViewById(R.id.toolbar_line);
                        if (shadow != null) shadow.setVisibility(View.GONE);
                    }
                    StatusBarCompat.setStatusBarColor(context, color);
                }
            }
            if (!TextUtils.isEmpty(textColor)) {
                toolbar.setTitleTextColor(Color.parseColor(textColor));
            }
        } catch (IllegalArgumentException e) {
            PelvaraLog.error(ToolbarHandler.class.getName(), e.getMessage());
        }
    }

    /**
     * The \A delimiter matches only at the start of input, so the scanner's single token is the
     * whole stream decoded as UTF-8, and an empty stream leaves the empty string. An IOException
     * from close is logged and the text already read is still returned.
     */
    public static String readStream(InputStream is) {
        String script = "";
        try {
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) {
                script = s.next();
            }
            is.close();
        } catch (IOException e) {
            PelvaraLog.error(HybridUtils.class.getName(), e.toString());
        }
        return script;
    }

    /**
     * On API 19 and up the script runs through evaluateJavascript and its result reaches the
     * callback. Below that it goes to loadUrl, so it must carry a javascript: prefix and the
     * callback is never called. Any exception shows a toast instead of propagating.
     */
    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
            App.showToast("加载错误, 请重试~");
        }
    }

    /**
     * Counts primitives, their wrapper classes, String, BigDecimal, BigInteger and Date as simple.
     */
    private static boolean isSimpleType(Class clazz) {
        return clazz.isPrimitive() ||
                clazz == String.class ||
                clazz == Integer.class ||
                clazz == Byte.class ||
                clazz == Long.class ||
                clazz == Double.class ||
                clazz == Float.class ||
                clazz == Character.class ||
                clazz == Short.class ||
                clazz == BigDecimal.class ||
                clazz == BigInteger.class ||
                clazz == Boolean.class ||
                clazz == Date.class;
    }

    /**
     * JSONObject and JSONArray are built from the body. Simple classes get the body string itself
     * with no conversion, so Integer.class returns the text "42" as a String. Everything else,
     * including generic types that are not a Class, goes through Convert.fromJson. Parse and
     * conversion errors propagate to the caller.
     */
    public static Object parseResponse(String body, Type type) throws Exception {
        if (type == JSONObject.class) {
            return new JSONObject(body);
        }
        if (type == JSONArray.class) {
            return new JSONArray(body);
        }
        if (type instanceof Class && isSimpleType((Class) type)) {
            return body;
        }
        return Convert.fromJson(body, type);
    }

}
