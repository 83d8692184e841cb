/*
 * Shows a toast with text from a web page and answers the callback once. It sends an error message
 * when text is empty, and otherwise an empty response after showing the toast.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class ToastHandler extends BaseHandler<ToastHandler.Params> {
    class Params {
        String text;
        long duration;
    }

    public ToastHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params data, JSCallback callback, String action) {
        if (TextUtils.isEmpty(data.text)) {
            callback.respond(NativeResponse.withMessage("must set text!"));
            return;
        }
        // duration only picks between the two toast lengths. A value above 2000 gives LENGTH_LONG,
        // while 2000, 0 or an unset value gives LENGTH_SHORT.
        Toast.makeText(mActivity, data.text, data.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        callback.respond(NativeResponse.empty());
    }
}
