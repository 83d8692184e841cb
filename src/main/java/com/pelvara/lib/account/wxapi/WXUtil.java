/*
 * A lazily created singleton that shares web pages to WeChat through its open SDK. The private
 * constructor runs once, when getInstance first loads the holder class, and creates and registers
 * the static API object that sendMessage uses. shareWebpage wraps a URL and hands off to
 * sendMessage, which checks that WeChat is installed, builds the message and request, and sends it
 * to the chosen scene.
 */
package com.pelvara.lib.account.wxapi;

import android.graphics.Bitmap;

import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {
    private static IWXAPI api;

    /**
     * Returns the prefix followed by the current time in milliseconds, or just the time when the
     * prefix is null.
     */
    private String makeTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public enum SCENE {SESSION, TIMELINE, COLLECTION}

    public static WXUtil getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static WXUtil instance = new WXUtil();
    }

    public void sendMessage(WXMediaMessage.IMediaObject mediaObject, Bitmap thumbmap, String title, String description, SCENE scene) {
        // If WeChat is not installed, the user only gets a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            App.showToast(R.string.not_install_weichat_tip);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = description;
        if (thumbmap != null) {
            msg.thumbData = Utils.bitmapToBytes(thumbmap, 32, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The inner call's result becomes the prefix of the outer call, so the id is "Wbg"
        // followed by two millisecond timestamps.
        req.transaction = makeTransaction(makeTransaction("Wbg"));
        req.message = msg;
        switch (scene) {
            case SESSION:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case COLLECTION:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        api.sendReq(req);
    }

    public void shareWebpage(String url, String title, String description, Bitmap bitmap, SCENE type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        sendMessage(webpage, bitmap, title, description, type);
    }

    private WXUtil() {
        api = WXAPIFactory.createWXAPI(App.context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
