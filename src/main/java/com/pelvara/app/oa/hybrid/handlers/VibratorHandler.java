/*
 * Vibrates the device for the number of milliseconds the page asks for and answers the page
 * straight away.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.os.Vibrator;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class VibratorHandler extends BaseHandler<VibratorHandler.Params> {

    public VibratorHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String action) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // A duration of 0 or less falls back to 50 ms. The empty response is sent right after the
        // vibration starts, not when it ends.
        vibrator.vibrate(params.duration <= 0 ? 50 : params.duration);
        callback.respond(NativeResponse.empty());
    }

    class Params {
        long duration;
    }
}
