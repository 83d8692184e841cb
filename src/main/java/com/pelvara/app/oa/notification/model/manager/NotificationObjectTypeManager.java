package com.pelvara.app.oa.notification.model.manager;

import android.content.ContentValues;

import com.pelvara.app.oa.core.db.AppDaoManager;
import com.pelvara.app.oa.notification.model.NotificationObjectType;
import com.tencent.wcdb.Cursor;

/**
 * Stores the notification type routes in notification_object_type, one row per value.
 */
public class NotificationObjectTypeManager extends AppDaoManager<NotificationObjectType> {

    private static volatile NotificationObjectTypeManager instance;

    private NotificationObjectTypeManager() {
    }

    public static NotificationObjectTypeManager getInstance() {
        if (instance == null) {
            synchronized (NotificationObjectTypeManager.class) {
                if (instance == null) {
                    instance = new NotificationObjectTypeManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the stored route of this objectType code, or null
     */
    public NotificationObjectType get(String value) {
        return queryOne("value=?", new String[]{value});
    }

    /**
     * Replaces the stored row of the same value. A null or value-less type is ignored.
     */
    public void save(NotificationObjectType type) {
        if (type == null || type.value == null) {
            return;
        }
        replace(type);
    }

    @Override
    public ContentValues getContentValues(NotificationObjectType type) {
        return NotificationObjectType.change2ContentValues(type);
    }

    @Override
    public NotificationObjectType parseCursorToBean(Cursor cursor) {
        return NotificationObjectType.builder(cursor);
    }

    @Override
    public void unInit() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "notification_object_type";
    }
}
