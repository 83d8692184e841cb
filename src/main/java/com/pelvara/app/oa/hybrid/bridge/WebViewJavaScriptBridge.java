/*
 * Routes named calls from page script to registered handlers, and fans lifecycle, activity-result
 * and permission-result events out to them. A call is looked up by name and wrapped in a callback
 * from the factory, and its JSON parameters are parsed into the handler's declared type. The
 * handler's handle then runs later through a Handler bound to the thread that built the bridge.
 * Handlers live in a name map for dispatch and in a set, so one handler registered under several
 * names gets each lifecycle event once.
 */
package com.pelvara.app.oa.hybrid.bridge;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.hybrid.CallbackFactory;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewJavaScriptBridge {
    public final String TAG = getClass().getSimpleName();
    private WBGWebView mWebView;
    /**
     * new Handler() binds to the looper of the constructing thread, so posted handle calls run
     * there rather than on the thread that invoked callNative.
     */
    private Handler mHandler = new Handler();
    private CallbackFactory mCallbackFactory;
    private Set<BaseHandler> mHandlerSet = new HashSet<>();
    private Map<String, BaseHandler> mHandlerMap = new HashMap<>();

    public WebViewJavaScriptBridge(WBGWebView webView, CallbackFactory callbackFactory) {
        mWebView = webView;
        mCallbackFactory = callbackFactory;
    }

    @JavascriptInterface
    public void callNative(final String name, final String params, final String eventID) {
        final BaseHandler handler = mHandlerMap.get(name);
        // A null callback ends the call with nothing sent back, even when no handler is
        // registered.
        final JSCallback callback = mCallbackFactory.createCallback(mWebView, name, params, eventID);
        if (callback == null) {
            return;
        }
        if (handler == null) {
            callback.invoke(NativeResponse.withMessage("sorry, no handler registered for " + name));
            return;
        }

        // Parsing runs on the calling thread; a failure is sent back as an error response carrying
        // the exception message, and handle is not run.
        final Object parsed;
        try {
            parsed = HybridUtils.parseResponse(params, handler.dataType);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(NativeResponse.withMessage(e.getMessage()));
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(mWebView, parsed, callback, name);
            }
        });
    }

    /**
     * Native-side entry point: params reach handle as-is without parsing, so they must already
     * match the handler's type.
     */
    public void nativeExecute(final String name, final Object params, final String eventID) {
        final BaseHandler handler = mHandlerMap.get(name);
        final JSCallback callback = mCallbackFactory.createCallback(mWebView, name, params, eventID);
        if (callback == null) {
            return;
        }
        if (handler == null) {
            callback.invoke(NativeResponse.withMessage("sorry, no handler registered for " + name));
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(mWebView, params, callback, name);
            }
        });
    }

    /**
     * Only handlers with a pending callback see the result, and each of them receives every
     * request code and must filter it itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<BaseHandler> iterator = mHandlerSet.iterator();
        while (iterator.hasNext()) {
            BaseHandler next = iterator.next();
            if (next.hasUnhandledCallback()) {
                next.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean onBackPressed(boolean isHardKeyEvent) {
        // Back handling goes to whatever is registered as setNavigationBar, which must be a
        // ToolbarHandler or the cast fails; with none registered the press is not consumed.
        ToolbarHandler toolbarHandler = (ToolbarHandler) mHandlerMap.get("setNavigationBar");
        if (toolbarHandler == null) return false;
        else
            return isHardKeyEvent ? toolbarHandler.onHardBackPressed() : toolbarHandler.onToolbarBackPressed();
    }

    public void onDestroy() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onDestroy();
        }
    }

    public void onPause() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onPause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Iterator<BaseHandler> iterator = mHandlerSet.iterator();
        while (iterator.hasNext()) {
            BaseHandler next = iterator.next();
            if (next.hasUnhandledCallback()) {
                next.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onResume() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onResume();
        }
    }

    public void onStart() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onStart();
        }
    }

    public void onStop() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onStop();
        }
    }

    public WebViewJavaScriptBridge registerHandler(BaseHandler handler, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name mustn't be null");
        }

        if (handler == null) {
            throw new IllegalArgumentException("handler mustn't be null");
        }

        // Registering an existing name replaces its map entry, but the earlier handler stays in
        // the set until unregisterHandler rebuilds the set or removeAllHandler clears it.
        mHandlerMap.put(name, handler);
        mHandlerSet.add(handler);
        return this;
    }

    public void removeAllHandler() {
        mHandlerMap.clear();
        mHandlerSet.clear();
    }

    public WebViewJavaScriptBridge unregisterHandler(String name) {
        mHandlerMap.remove(name);
        // Rebuilding from the remaining map values keeps any handler that is still registered
        // under another name.
        mHandlerSet = new HashSet<>(mHandlerMap.values());
        return this;
    }

    /**
     * A null array registers nothing. Each name goes through the checked overload, so an empty
     * name throws partway, after the earlier names were added.
     */
    public WebViewJavaScriptBridge registerHandler(BaseHandler handler, String... names) {
        if (names != null) {
            for (String name : names) {
                registerHandler(handler, name);
            }
        }
        return this;
    }

    public WebViewJavaScriptBridge registerHandler(Map<String, BaseHandler> handlers) {
        if (handlers != null) {
            Set<Map.Entry<String, BaseHandler>> entries = handlers.entrySet();
            for (Map.Entry<String, BaseHandler> entry : entries) {
                registerHandler(entry.getValue(), entry.getKey());
            }
        }
        return this;
    }
}
