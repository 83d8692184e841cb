/*
 * Handles a web page's request to dial a number. It opens the system dialer with that number and
 * answers the callback once: with an error message when phoneNumber is empty, with an empty
 * response once the dialer starts, or with the exception message when no app handles the dial
 * intent.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class PhoneCallHandler extends BaseHandler<PhoneCallHandler.Params> {
    class Params {
        String phoneNumber;
    }

    public PhoneCallHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params data, JSCallback callback, String action) {
        if (TextUtils.isEmpty(data.phoneNumber)) {
            callback.respond(NativeResponse.withMessage("must set phoneNumber!"));
            return;
        }
        // ACTION_DIAL only fills in the dialer and leaves the user to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phoneNumber));
        try {
            mFragment.startActivity(intent);
            callback.respond(NativeResponse.empty());
        } catch (ActivityNotFoundException e) {
            callback.respond(NativeResponse.withMessage(e.getMessage()));
        }
    }
}
