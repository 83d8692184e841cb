/*
 * Answers with one JSON object describing the device: a fixed platform name, the Build model and
 * OS release, the UDID from WbgApplicationLike under the key IMEI, and a constant app version
 * string.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.os.Build;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@JsHandler
public class DeviceInfoHandler extends BaseHandler<JSONObject> {

    public DeviceInfoHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webview, JSONObject params, JSCallback callback, String method) {
        Map map = new HashMap();
        map.put("platform", "Android");
        map.put("name", Build.MODEL);
        map.put("version", Build.VERSION.RELEASE);
        map.put("IMEI", WbgApplicationLike.getUDID());
        map.put("appVersion", "5.4.3");
        // The reply is sent synchronously inside handle, and nothing is kept on the handler
        // between calls.
        callback.respond(NativeResponse.withData(new JSONObject(map)));
    }
}
