package com.pelvara.oa.views;

import com.pelvara.oa.model.NotificationData;

/**
 * One row of the NotificationCenterView: a category of notifications with its unread count and
 * its first item; single stays true while the category holds one item.
 */
public class NotificationTypeModel {

    public int type;
    public int iconRes;
    public String title;
    public String content;
    public String time;
    public String id;
    public int count;
    public boolean single = true;
    public boolean isLike;
    public NotificationData data;
}
