/*
 * Opens a native preview for one file URL from the page: it wraps the URL and display name in a
 * CommonFileModel and launches FilePreviewActivity with the NORMAL file source.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class FilePreviewHandler extends BaseHandler<FilePreviewHandler.Params> {

    public FilePreviewHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webview, Params params, JSCallback callback, String method) {
        // Only a null or empty fileURL is rejected. fileName may be absent and is copied into the
        // model as it is. On success no reply is sent.
        if (TextUtils.isEmpty(params.fileURL)) {
            callback.respond(NativeResponse.withMessage("fileUrl not set!"));
            return;
        }
        CommonFileModel model = new CommonFileModel(params.fileURL);
        model.name = params.fileName;
        FilePreviewActivity.runActivity(mActivity, FileSource.NORMAL, model);
    }

    class Params {
        String fileURL;
        String fileName;
    }
}
