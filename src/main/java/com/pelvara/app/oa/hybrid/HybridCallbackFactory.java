/*
 * Creates callbacks that send a native response back to a web view's page by running a
 * qy.bridgeCallJS call with the callback id and the response JSON. The script is built on the
 * calling thread. It then runs through a Handler bound to the looper of the thread that
 * constructed the factory.
 */
package com.pelvara.app.oa.hybrid;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class HybridCallbackFactory implements CallbackFactory {
    private static final String TAG = "HybridCallbackFactory";
    private Handler handler = new Handler();

    /**
     * Backslashes are escaped first so that those added for quotes and control characters are not
     * doubled: a"b becomes a\"b, and a\b becomes a\\b.
     */
    private String escapeJs(String direction) {
        return direction.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\f", "\\f");
    }

    @Override
    public JSCallback createCallback(final WBGWebView webView, String callbackClass, Object callbackData, final String callbackId) {
        return new JSCallback() {
            @Override
            public void callback(final NativeResponse response) {
                if (!hasCallbackId()) {
                    PelvaraLog.debug(TAG, "callback id is illegal");
                    return;
                }

                // The escaped JSON sits inside a single-quoted JS string, which is why single
                // quotes are escaped too.
                final String script = String.format("javascript:qy.bridgeCallJS('%s', '%s');", callbackId, escapeJs(response.toJson()));
                PelvaraLog.debug(TAG, "sending js msg: " + script);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HybridUtils.evaluateScript(webView.getWebView(), script, null);
                    }
                });
            }

            public boolean hasCallbackId() {
                return !TextUtils.isEmpty(callbackId);
            }
        };
    }
}
