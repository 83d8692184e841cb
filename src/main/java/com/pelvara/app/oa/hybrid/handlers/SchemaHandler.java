package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * customScheme
 */
@JsHandler
public class SchemaHandler extends BaseHandler<JSONObject> {
    public SchemaHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    private String buildSchema(String name, Map<String, String> data) {
        String preStr = "wbg://";
        StringBuilder buf = new StringBuilder(preStr).append(name);
        if (data.isEmpty()) {
            return buf.toString();
        }
        int i = 0;
        Set<Map.Entry<String, String>> entrySet = data.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (i == 0) {
                buf.append("?");
            } else {
                buf.append("&");
            }
            // DeepLinkActivity splits wbg://schemaURL links by hand without decoding them, so
            // their values go in as given.
            buf.append(entry.getKey()).append("=").append(name.startsWith("schemaURL") ? entry.getValue() : Uri.encode(entry.getValue()));
            ++i;
        }

        return buf.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes leave the queued callback in place.
        if (requestCode == RC_SCHEMA) {
            JSCallback callback = popCallback();
            if (callback != null) {
                callback.respond(NativeResponse.empty());
            }
        }
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, JSCallback callback, String action) {
        // Only the presence of the name key is checked here.
        if (!data.has("name")) {
            callback.respond(NativeResponse.withMessage("You must set schema name!"));
            return;
        }

        // Pushed before the try so that the catch can pop this same callback before answering it
        // directly.
        pushCallback(callback);

        try {
            String name = data.getString("name");
            Map<String, String> map = new HashMap<>();
            if (data.has("data")) {
                JSONObject json = data.getJSONObject("data");
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each value is read with getString, so numbers and nested objects are passed
                    // on as their string forms.
                    map.put(key, json.getString(key));
                }
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(buildSchema(name, map)));
            mFragment.startActivityForResult(intent, RC_SCHEMA);
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
            popCallback();
            callback.respond(NativeResponse.withMessage(e.toString()));
        }
    }
}
