/*
 * Shares text, an image or a web link to WeChat through the WXUtil singleton, with the target
 * scene and message type given as numbers by the web page. Image and link shares download their
 * picture in a bolts background task before calling WXUtil. Problems are reported with toasts, and
 * the JS callback is not called on any path.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bolts.Task;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.hybrid.JsHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

@JsHandler
public class ShareToWxHandler extends BaseHandler<ShareToWxHandler.Params> {
    public ShareToWxHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Which fields are used depends on msgType. Text uses title, image uses url, and link uses
     * url, title, description and thumbUrl.
     */
    class Content {
        String title;
        String description;
        String url;
        String thumbUrl;
    }

    class Params {
        int scene;
        int msgType;
        Content content;

        // 0 = session, 1 = timeline, 2 = collection
        public WXUtil.SCENE getScene() {
            WXUtil.SCENE s = WXUtil.SCENE.SESSION;
            switch (scene) {
                case 2:
                    s = WXUtil.SCENE.COLLECTION;
                    break;
                case 1:
                    s = WXUtil.SCENE.TIMELINE;
                    break;
                case 0:
                    s = WXUtil.SCENE.SESSION;
            }
            return s;
        }
    }

    @Override
    protected void handle(WBGWebView view, final Params data, JSCallback callback, String action) {
        // Missing params or content end the call with a toast and no other action.
        if (data == null || data.content == null) {
            App.showToast("参数错误");
            return;
        }

        // 0 = text, 1 = image, 2 = link
        switch (data.msgType) {
            case 0:
                // The text share sends content.title as the message text.
                WXUtil.getInstance().shareText(data.content.title, data.getScene());
                break;

            case 1:
                // The image is fetched and decoded on a background thread, because reading the
                // stream can block.
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        InputStream in = PelvaraRestClient.openInputStream(data.content.url);
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // The stream is closed right after decoding and before the null check, so
                        // it is released on both paths.
                        closeQuietly(in);
                        // A null stream or an image that cannot be decoded ends the share with a
                        // toast.
                        if (bitmap == null) {
                            App.showToast("图片解析失败~");
                            return null;
                        }

                        WXUtil.getInstance().shareImage(bitmap, data.content.url, data.getScene());
                        return null;
                    }
                });
                break;

            case 2:
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        InputStream in = PelvaraRestClient.openInputStream(data.content.thumbUrl);
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        closeQuietly(in);
                        // Unlike the image case, a thumbnail that fails to decode still shares the
                        // link, with a null bitmap.
                        WXUtil.getInstance().shareWebpage(data.content.url, data.content.title, data.content.description, bitmap, data.getScene());
                        return null;
                    }
                });
                break;

            default:
                // msgType values other than 0, 1 and 2 do nothing.
                break;
        }
    }

    /**
     * Closes a stream, skipping null and ignoring any IOException from close.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
