package com.pelvara.app.oa.notification.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * One page of "subject/chats/history": the notifications already read.
 */
@JsonSerializable
public class HistoryNotification implements Serializable {
    public int total;
    public List<NotificationData> items;
}
