/*
 * Opens a URL from the web page in one of three ways, chosen by type. "current" loads it into the
 * same web view, "new" opens it in a new hybrid screen, and any other value hands it to the system
 * with an ACTION_VIEW intent.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class OpenUrlHandler extends BaseHandler<OpenUrlHandler.Params> {
    class Params {
        String url;
        String type;
    }

    public OpenUrlHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView view, Params data, final JSCallback callback, String action) {
        if (TextUtils.isEmpty(data.url)) {
            callback.respond(NativeResponse.withMessage("You must set url!"));
            return;
        }

        String url = data.url;
        String type = data.type;

        // The callback is answered only when the url is missing or no app can handle the intent; a
        // successful open sends no response.
        if ("current".equals(type)) {
            view.loadUrl(url);
        } else if ("new".equals(type)) {
            // The new hybrid screen is given an empty title.
            HybridActivity.runActivity(mActivity, "", url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                mFragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PelvaraLog.error(TAG, e.toString());
                e.printStackTrace();
                callback.respond(NativeResponse.withMessage("No application can open this url!"));
            }
        }
    }
}
