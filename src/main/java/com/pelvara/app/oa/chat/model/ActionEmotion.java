/*
 * Describes one action emotion that comes either from a built-in drawable resource or from an
 * outer resource path, keyed by a local id formed by prefixing HEADER to the server web id. Both
 * gif path methods build the path under the built-in asset folder from that local id, and getWebId
 * reverses the prefixing.
 */
package com.pelvara.app.oa.chat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 动作表情
 */
public class ActionEmotion {

    public static final String HEADER = "hz_action_emotion";

    private boolean isBuildin = true; // 内置的资源

    private int buildinResourceId; // 内置的动作图片资源id
    /**
     * Set only by the built-in constructor; getThumbnailBitmap reads it only when isBuildin is
     * true.
     */
    Context context;
    private String emotionName; // 表情名称

    private static String buildinPath = "asset:///action_emotions/buildin_emotions/";

    private String outerResourcePath;
    private String outerPath = "";

    private String localId;

    /**
     * @param buildinResourceId 内置bitmap
     * @param webId 服务器webId
     */
    public ActionEmotion(Context context, int buildinResourceId, String webId, String emotionName) {
        this.isBuildin = true;
        this.context = context;
        this.buildinResourceId = buildinResourceId;
        this.localId = HEADER + webId;
        this.emotionName = emotionName;
    }

    /**
     * 外部路径
     * @param outerResourcePath
     * @param webId
     */
    public ActionEmotion(String outerResourcePath, String webId, String emotionName) {
        this.isBuildin = false;
        this.outerResourcePath = outerResourcePath;
        this.localId = HEADER + webId;
        this.emotionName = emotionName;
    }

    public boolean isBuildin() {
        return isBuildin;
    }

    public int getBuildinResourceId() {
        return buildinResourceId;
    }

    /**
     * 转换为gif存放的文件路径
     */
    public String getGifPath() {
        return buildinPath + localId + ".gif";
    }

    public Bitmap getThumbnailBitmap() {
        if (isBuildin) {
            return BitmapFactory.decodeResource(context.getResources(), buildinResourceId);
        } else {
            // Outer emotions get no thumbnail here, so callers must handle null.
            return null;
        }
    }

    public String getEmotionName() {
        return emotionName;
    }

    public static String getGifPathFromWebId(String webId) {
        return buildinPath + webIdToLocalId(webId) + ".gif";
    }

    private static String webIdToLocalId(String webId) {
        return HEADER + webId;
    }

    private static String localIdToWebId(String localId) {
        // Strips exactly HEADER.length() characters, so it relies on the id having been built by
        // webIdToLocalId; a string shorter than HEADER throws StringIndexOutOfBoundsException.
        return localId.substring(HEADER.length());
    }

    public String getLocalId() {
        return localId;
    }

    public String getWebId() {
        return localIdToWebId(localId);
    }
}
