package com.pelvara.design.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 动作表情: a bundled picture with its animated gif in the assets, known to the server by its web
 * id.
 */
public class ActionEmotion {

    /**
     * Prefix that turns a web id into the local id used for the gif file and the drawable.
     */
    public static final String HEADER = "hz_action_emotion";

    private static final String BUILDIN_PATH = "asset:///action_emotions/buildin_emotions/";

    private final Context context;
    private final int buildinResourceId;
    private final String webId;
    private final String name;

    public ActionEmotion(Context context, int buildinResourceId, String webId, String name) {
        this.context = context;
        this.buildinResourceId = buildinResourceId;
        this.webId = webId;
        this.name = name;
    }

    /**
     * Uri of the gif of the emotion with this web id.
     */
    public static String getUrl(String webId) {
        return BUILDIN_PATH + HEADER + webId + ".gif";
    }

    public String getUri() {
        return getUrl(webId);
    }

    /**
     * The still picture, decoded anew on every call.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), buildinResourceId);
    }

    public String getName() {
        return name;
    }
}
