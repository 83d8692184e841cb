/*
 * Opens a barcode scanner when the page asks and, unless identify is set, returns the scanned text
 * to JavaScript. handle pushes the callback and starts the scanner for a result with RC_CODE_SCAN.
 * onActivityResult then pops that callback and answers with the text or with "failed".
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;
import com.lanritor.libzxing.CaptureActivity;

import org.json.JSONObject;

@JsHandler
public class CodeScanHandler extends BaseHandler<CodeScanHandler.Params> {

    public CodeScanHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    private JSONObject buildResponse(Intent data) {
        JSONObject response = new JSONObject();
        // The scanner returns its text in the "scan_result_data" extra.
        JsonHelp.put(response, "text", data.getStringExtra("scan_result_data"));
        return response;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to other handlers.
        if (requestCode != RC_CODE_SCAN) {
            return;
        }

        JSCallback callback = popCallback();
        if (resultCode == Activity.RESULT_OK) {
            callback.onResult(NativeResponse.withData(buildResponse(data)));
        } else {
            callback.onResult(NativeResponse.withMessage("failed"));
        }
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String action) {
        if (params.identify) {
            // With identify set, the scanner starts without a request code and no callback is
            // stored, so the page gets no answer from this handler.
            CaptureActivity.runActivity(mActivity);
        } else {
            pushCallback(callback);
            CaptureActivity.runActivity(mFragment, RC_CODE_SCAN);
        }
    }

    public static class Params {
        /**
         * Defaults to false, which selects the path that returns a result.
         */
        public boolean identify;
    }
}
