/*
 * Opens a map screen centred on coordinates sent by the web page. It answers with an empty
 * response right after starting the screen and does not wait for the screen to close.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class LocationShowHandler extends BaseHandler<LocationShowHandler.Params> {

    public LocationShowHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    public static class Params {
        public Double latitude;
        public Double longitude;
        public Integer scale;
        public String poi;
    }

    @Override
    public void handle(WBGWebView view, Params data, JSCallback callback, String action) {
        // Both coordinates are required; scale and poi are optional.
        if (data.latitude == null || data.longitude == null) {
            callback.respond(NativeResponse.withMessage("error: lack of param!"));
            return;
        }

        // Zoom 16 is used when the page gives no scale.
        float defaultZoom = 16f;

        Integer scale = data.scale;
        if (scale != null) {
            // 0~28 -> 4~20
            float zoom = scale / 28f * 16f + 4;
            // Example: scale 14 gives 14 / 28 * 16 + 4 = 12, and scale 28 gives 20.
            defaultZoom = zoom;
        }

        ShowLocationActivity.runActivity(mActivity, data.latitude, data.longitude, data.poi, defaultZoom);
        callback.respond(NativeResponse.empty());
    }
}
