/*
 * Lets the web page pick a place. handle queues the callback and opens the map location picker for
 * a result. onActivityResult pops that callback and answers with the chosen place's name, address
 * and coordinates, or with "failed".
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

/**
 * 地址
 */
@JsHandler
public class LocationSearchHandler extends BaseHandler<JSONObject> {
    public LocationSearchHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Copies the PoiData title, detail and coordinates into the JSON keys name, address, latitude
     * and longitude.
     */
    public JSONObject buildResponse(PoiData data) {
        JSONObject json = new JSONObject();
        JsonHelp.put(json, "name", data.addressTitle);
        JsonHelp.put(json, "address", data.addressDetail);
        JsonHelp.put(json, "latitude", data.latitude);
        JsonHelp.put(json, "longitude", data.longitude);
        return json;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is popped before the request code is checked, so any result reaching this
        // handler consumes the queued callback. If none is queued, nothing happens.
        JSCallback callback = popCallback();
        if (callback == null) {
            return;
        }
        if (Activity.RESULT_OK == resultCode && requestCode == RC_GET_LOCATION) {
            // The picker returns the chosen place as the serializable "position" extra.
            PoiData poiData = (PoiData) data.getSerializableExtra("position");
            callback.respond(NativeResponse.withData(buildResponse(poiData)));
        } else {
            callback.respond(NativeResponse.withMessage("failed"));
        }
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, final JSCallback callback, String action) {
        pushCallback(callback);
        MapActivity.runChatSelectLocationActivityForResult(mFragment, RC_GET_LOCATION);
    }
}
