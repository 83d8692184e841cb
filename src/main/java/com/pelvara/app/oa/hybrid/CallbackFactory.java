/*
 * Builds a JSCallback from a web view, a callback class name, callback data and a callback id.
 */
package com.pelvara.app.oa.hybrid;

import com.pelvara.app.oa.hybrid.bridge.JSCallback;

public interface CallbackFactory {

    JSCallback createCallback(WBGWebView webView, String callbackClass, Object callbackData, String callbackId);
}
