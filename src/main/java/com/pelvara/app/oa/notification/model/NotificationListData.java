/*
 * Holds one page of notifications: a total kept as text, an integer unread count and the item
 * list.
 */
package com.pelvara.app.oa.notification.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 在线聊天通知消息
 */
@JsonSerializable
public class NotificationListData implements Serializable {
    public String total;
    public int unreadTotal;
    public List<NotificationData> items;


}
