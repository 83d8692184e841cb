/*
 * Pairs a drawable resource id with its display name for one emote.
 */
package com.pelvara.app.oa.chat.model;

public class Emotions {
    public int resourceId;
    public String showName;

    public Emotions(int resId, String showName) {
        this.resourceId = resId;
        this.showName = showName;
    }
}
