/*
 * Starts a file download for the page through DownloadService and streams its progress back on the
 * same callback. handle requires a url, copies an optional header object into a string map, and
 * hands both to DownloadService in a DownloadFile. The listener then replies in one of three ways:
 * with status 0 plus progress while running, with status 1 plus filePath on success, or with a
 * message on failure. It also shows a toast on success and on failure.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.widget.Toast;

import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class DownloadHandler extends BaseHandler<JSONObject> {

    public DownloadHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webview, JSONObject params, final JSCallback callback, String method) {
        // Without url the request is rejected before any other parameter is read.
        if (!params.has("url")) {
            callback.respond(NativeResponse.withMessage("you must set url!"));
            return;
        }

        try {
            String url = params.getString("url");
            Map<String, String> header = new HashMap<>();
            if (params.has("header")) {
                JSONObject headers = params.getJSONObject("header");
                // Every key of the header object becomes one request header. A JSONException
                // anywhere in this try block ends handle after logging, with no reply to the page.
                if (headers != null) {
                    Iterator<String> iterator = headers.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = headers.getString(key);
                        header.put(key, value);
                    }
                }
            }
            DownloadFile downloadFile = new DownloadFile(url, null, null, 0L, header);
            DownloadService.startDownload(mActivity, downloadFile, new IDownloadListener() {
                @Override
                public void onDownloadSuccess(File path) {
                    Toast.makeText(mActivity, "下载到" + path.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    JSONObject data = new JSONObject();
                    try {
                        // status 1 marks completion while progress replies use status 0. The same
                        // callback is answered many times, so the page tells the stages apart by
                        // this field.
                        data.put("status", 1);
                        data.put("filePath", path.getAbsoluteFile());
                    } catch (JSONException e) {
                        PelvaraLog.error(TAG, e.toString());
                    }
                    callback.respond(NativeResponse.withData(data));
                }

                @Override
                public void onDownloadProgressChange(double progress) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("status", 0);
                        // progress is forwarded as the double the service reports, with no scaling
                        // here.
                        data.put("progress", progress);
                    } catch (JSONException e) {
                        PelvaraLog.error(TAG, e.toString());
                    }
                    callback.respond(NativeResponse.withData(data));
                }

                @Override
                public void onDownloadFailure() {
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_LONG).show();
                    // Failure replies with a message rather than a status object.
                    callback.respond(NativeResponse.withMessage("download failed"));
                }
            });
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }
    }
}
