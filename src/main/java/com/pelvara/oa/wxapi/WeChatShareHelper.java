/*
 * Shares web page links to WeChat through one IWXAPI that is created on first use and kept in a
 * static field. init creates it from the application context and the app id, and register
 * registers the app with WeChat. share calls both, then builds a message with the title,
 * description, link and an app-icon thumbnail, and sends it either to a chat or to Moments.
 */
package com.pelvara.oa.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.pelvara.oa.AppEnvironment;
import com.pelvara.oa.PelvaraOAApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sharing links to WeChat with the app's WeChat id (AppEnvironment.getWxAppId()).
 */
public class WeChatShareHelper {

    /**
     * Created by the first successful init and kept for the life of the process. It stays null
     * while the application context is null, so the next call tries again.
     */
    private static IWXAPI api;

    private WeChatShareHelper() {
    }

    /** Creates the WeChat API object (once). */
    public static synchronized IWXAPI init() {
        if (api == null) {
            Context context = PelvaraOAApplication.getContext();
            if (context == null) {
                // Returns without caching anything, so a later call can still create the API.
                return null;
            }
            api = WXAPIFactory.createWXAPI(context, AppEnvironment.getWxAppId(), true);
        }
        return api;
    }

    /** Registers the app with WeChat (before sharing). */
    public static synchronized void register() {
        IWXAPI wx = init();
        if (wx != null) {
            wx.registerApp(AppEnvironment.getWxAppId());
        }
    }

    /**
     * Shares a web page: title, description and link, to a chat or, with timeline, to Moments.
     * Tells the user when WeChat is not installed.
     */
    public static void share(Context context, String title, String description, String url, boolean timeline) {
        IWXAPI wx = init();
        if (wx == null || !wx.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Registration runs before every send, so sharing works even if register was never called
        // elsewhere.
        register();
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        if (icon != null) {
            // The launcher icon is scaled to 120 by 120 px and stored as a full-quality PNG for
            // the preview thumbnail; with no decodable icon the message has no thumbnail.
            Bitmap thumb = Bitmap.createScaledBitmap(icon, 120, 120, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Gives each request its own id: the prefix "webpage" followed by the current time in
        // milliseconds.
        request.transaction = "webpage" + System.currentTimeMillis();
        request.message = message;
        // timeline true posts to Moments; false sends to a chat the user picks.
        request.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wx.sendReq(request);
    }
}
