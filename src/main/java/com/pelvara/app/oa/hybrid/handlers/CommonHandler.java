/*
 * Applies page-level commands from JavaScript to the hosting activity: clearing the web view's
 * history, setting an activity result that carries the payload, and finishing the activity. Each
 * flag is independent, and the page gets no answer.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class CommonHandler extends BaseHandler<JSONObject> {

    public CommonHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, JSCallback callback, String action) {
        if (JsonHelp.getBoolean(data, "clearHistory")) {
            view.clearHistory();
        }
        if (data.has("payload")) {
            // The payload is sent back in its string form in the "result_data" extra, with
            // RESULT_OK.
            Intent result = new Intent();
            result.putExtra("result_data", JsonHelp.get(data, "payload").toString());
            mActivity.setResult(Activity.RESULT_OK, result);
        }
        // Runs after setResult, so a finishing activity still delivers the payload.
        if (JsonHelp.getBoolean(data, "dismiss")) {
            mActivity.finish();
        }
    }
}
