/*
 * Describes splash content: a time window (startAt, endAt), a display duration, and a list of
 * items, each with a url and an action.
 */
package com.pelvara.app.oa.account.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashModel implements Serializable {
    public long startAt;
    public long endAt;
    /**
     * Defaults to 5000 for any new instance, so a read that has no "duration" key keeps this
     * value.
     */
    public long duration = 5000;
    public ArrayList<Item> items;

    public static class Item implements Serializable {
        public String url;
        public String action;

        public String getUrl() {
            // TextUtils.isEmpty is true for null and for "", so null comes back as "".
            return TextUtils.isEmpty(url) ? "" : url;
        }
    }
}
