/*
 * Lazily built singleton that sends WeChat share requests. The private constructor runs once, when
 * getInstance first touches the holder class, and creates and registers the shared IWXAPI.
 * shareText, shareImage and shareWebpage each wrap their content in a media object and pass it to
 * sendMessage. sendMessage checks that WeChat is installed, builds the request, maps the scene
 * enum onto WeChat's scene constants and sends it.
 */
package com.pelvara.app.oa.wxapi;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享工具类
 */

public class WXUtil {
    /**
     * Static, but only the constructor assigns it, so it stays null until getInstance has been
     * called once.
     */
    private static IWXAPI wxApi;

    /**
     * Appends the current epoch milliseconds to the input; a null input yields the bare number.
     */
    private String appendTimestamp(String str) {
        if (str == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return str + System.currentTimeMillis();
    }

    public static WXUtil getInstance() {
        return InstanceHolder.instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void shareImage(@NonNull Bitmap bitmap, @Nullable String imageUrl, SCENE scene) {

        WXImageObject imgObj = new WXImageObject(bitmap);
        // Anything that is not an http(s) URL, including null, is passed on as a local image path;
        // for a network image the bitmap's data alone is sent.
        if (!URLUtil.isNetworkUrl(imageUrl)) {
            // 本地图片 imagePath
            imgObj.setImagePath(imageUrl);
        }

        // An 80x80 copy of the image serves as the thumbnail, which sendMessage turns into
        // thumbData.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 80, 80, true);

        sendMessage(imgObj, thumbBmp, null, null, scene);
    }

    /**
     * 仅支持简单文字
     */
    public void shareText(String text, SCENE scene) {

        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        sendMessage(textObj, null, null, text, scene);
    }

    public void sendMessage(WXMediaMessage.IMediaObject mediaObj, Bitmap thumb, String title, String description, SCENE scene) {
        // 检测是否可以分享
        if (!wxApi.isWXAppInstalled()) {
            // When WeChat is missing, the user only sees this toast and no request is built or
            // sent.
            App.showToast(R.string.not_install_weichat_tip);
            return;
        }

        // 用媒体对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(mediaObj);

        msg.title = title;

        msg.description = description;

        // Only set when a thumbnail is given; shareText passes none.
        if (thumb != null) {
            msg.thumbData = Utils.bitmapToBytes(thumb, 32, true);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // Nested twice, so the transaction id is "Wbg" followed by two millisecond readings, e.g.
        // "Wbg10001000" when both calls read 1000.
        req.transaction = appendTimestamp(appendTimestamp("Wbg"));

        req.message = msg;

        // SESSION and any other value fall to the default and go to a chat; a null scene throws
        // NullPointerException at this switch.
        switch (scene) {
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

        wxApi.sendReq(req);
    }

    /**
     * The thumbnail may be null, in which case the message carries no thumbnail data.
     */
    public void shareWebpage(String linkUrl, String title, String description, Bitmap thumb, SCENE scene) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;

        sendMessage(webpage, thumb, title, description, scene);
    }


    // 分享场景
    public enum SCENE {
        SESSION, //对话列表
        TIMELINE, //朋友圈
        COLLECTION //收藏
    }

    /**
     * Passing true to createWXAPI asks the SDK to check the app signature.
     */
    private WXUtil() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(App.context, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Holder idiom: the JVM initializes this class, and with it the one WXUtil, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        static WXUtil instance = new WXUtil();
    }
}
