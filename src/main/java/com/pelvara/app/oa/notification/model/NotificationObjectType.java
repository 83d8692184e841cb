package com.pelvara.app.oa.notification.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.io.Serializable;

/**
 * Server-side route of a notification type ("subject/chats/objectType"): value is the objectType
 * code, destination the wbg:// path that opens it. Kept in the table notification_object_type,
 * whose "description" column holds the destination.
 */
public class NotificationObjectType implements Serializable {
    public String value;
    public String name;
    public String destination;

    public static NotificationObjectType builder(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            NotificationObjectType type = new NotificationObjectType();
            type.value = cursor.getString(cursor.getColumnIndex("value"));
            type.name = cursor.getString(cursor.getColumnIndex("name"));
            type.destination = cursor.getString(cursor.getColumnIndex("description"));
            return type;
        }
        return null;
    }

    public static ContentValues change2ContentValues(NotificationObjectType type) {
        ContentValues values = new ContentValues();
        values.put("value", type.value);
        values.put("name", type.name == null ? "" : type.name);
        values.put("description", type.destination);
        return values;
    }
}
