package com.pelvara.app.oa.notification;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.data.NotificationDataImpl;
import com.pelvara.app.oa.notification.data.NotificationRequest;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the workbench's notification rows (NotificationCenterView): the unread notifications of
 * all types are loaded and grouped into one row per type, in the order the types first occur.
 * A row with a single notification opens it directly; a row with more opens the type's list.
 * Likes are left out here; the view shows their row from the stored like count.
 */
public class NotificationDelegate {

    private final NotificationCenterView view;
    private final NotificationDataImpl dataSource = new NotificationDataImpl();
    private Callback<List<NotificationCenterView.NotificationTypeModel>> lastCallback;

    private NotificationDelegate(NotificationCenterView view) {
        this.view = view;
    }

    /**
     * The view gets the rows; the context is the view's host (the view already holds it).
     */
    public static NotificationDelegate create(Context context, NotificationCenterView view) {
        return new NotificationDelegate(view);
    }

    /**
     * Loads the rows, shows them in the view and hands them to the callback (which may be null).
     * On an error the view keeps its rows and the callback is not called.
     */
    public void loadTypes(final Callback<List<NotificationCenterView.NotificationTypeModel>> callback) {
        lastCallback = callback;
        dataSource.loadNotifications(0, "0", NotificationModule.NotificationTab.ALL.value(),
                NotificationModule.NotificationType.NOTIFICATION_TYPE_ALL2, true,
                new NotificationRequest<NotificationListData>() {
                    @Override
                    public void onSuccess(NotificationListData data) {
                        List<NotificationCenterView.NotificationTypeModel> models =
                                buildModels(data == null ? null : data.items);
                        if (view != null) {
                            view.initNotificationData(models);
                        }
                        if (callback != null) {
                            callback.call(models);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // The workbench stays quiet about a failed refresh.
                    }
                });
    }

    /**
     * Loads again, reporting to the callback of the last loadTypes.
     */
    public void refresh() {
        loadTypes(lastCallback);
    }

    private List<NotificationCenterView.NotificationTypeModel> buildModels(List<NotificationData> items) {
        Map<Integer, NotificationCenterView.NotificationTypeModel> rows = new LinkedHashMap<>();
        Map<Integer, Integer> itemCounts = new LinkedHashMap<>();
        if (items != null) {
            for (NotificationData item : items) {
                if (item == null || NotificationData.likeObjectType.equals(item.objectType)) {
                    continue;
                }
                int type = toListType(item.objectType);
                NotificationCenterView.NotificationTypeModel model = rows.get(type);
                if (model == null) {
                    // The first (newest) notification of a type supplies the row's text and time.
                    model = new NotificationCenterView.NotificationTypeModel();
                    model.type = type;
                    model.iconRes = iconOf(type);
                    model.title = NotificationUtils.getTypeDisplayName(type);
                    model.desc = NotificationUtils.getLastMessageTitle(item);
                    model.time = item.lastSubjectMessage != null ? item.lastSubjectMessage.createdAt : 0;
                    model.notification = item;
                    rows.put(type, model);
                    itemCounts.put(type, 0);
                }
                model.unreadCount += Math.max(StringUtils.toInt(item.unread), 0);
                itemCounts.put(type, itemCounts.get(type) + 1);
            }
        }
        List<NotificationCenterView.NotificationTypeModel> models = new ArrayList<>(rows.values());
        for (NotificationCenterView.NotificationTypeModel model : models) {
            // clickable = open the one notification; otherwise the row opens the type's list.
            model.clickable = itemCounts.get(model.type) == 1;
        }
        return models;
    }

    /**
     * The list type (NotificationModule.NotificationType) of a server object type code, the
     * reverse of NotificationUtils.mapTypeToCode; project codes are 6xx, CRM 4xx, approvals 2xx.
     * Codes of no known type keep their number.
     */
    static int toListType(String objectType) {
        int code = StringUtils.toInt(objectType);
        switch (code) {
            case 101: return NotificationModule.NotificationType.NOTIFICATION_TYPE_REPORT;
            case 106: return NotificationModule.NotificationType.NOTIFICATION_TYPE_OUTDOOR;
            case 103: return NotificationModule.NotificationType.NOTIFICATION_TYPE_TASK;
            case 104: return NotificationModule.NotificationType.NOTIFICATION_TYPE_ANNOUNCEMENT;
            case 107: return NotificationModule.NotificationType.NOTIFICATION_TYPE_SCHEDULE;
            case 108: return NotificationModule.NotificationType.NOTIFICATION_TYPE_HRM;
            case 111: return NotificationModule.NotificationType.NOTIFICATION_TYPE_INTELLIGENT_REPORT;
            case 121: return NotificationModule.NotificationType.NOTIFICATION_TYPE_BPM;
            case 701: return NotificationModule.NotificationType.NOTIFICATION_TYPE_MEETING;
            default:
                if (code >= 200 && code < 300) {
                    return NotificationModule.NotificationType.NOTIFICATION_TYPE_APPROVAL;
                } else if (code >= 400 && code < 500) {
                    return NotificationModule.NotificationType.NOTIFICATION_TYPE_CRM;
                } else if (code >= 600 && code < 700) {
                    return NotificationModule.NotificationType.NOTIFICATION_TYPE_PROJECT;
                }
                return code;
        }
    }

    private int iconOf(int type) {
        switch (type) {
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_REPORT: return R.drawable.notification_type_report;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_OUTDOOR: return R.drawable.notification_type_outdoor;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_APPROVAL: return R.drawable.notification_type_approval;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_TASK: return R.drawable.notification_type_task;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_ANNOUNCEMENT: return R.drawable.notification_type_announce;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_SCHEDULE: return R.drawable.notification_type_schedule;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_CRM: return R.drawable.notification_type_crm;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_HRM: return R.drawable.notification_type_hrm;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_PROJECT: return R.drawable.notification_type_project;
            case NotificationModule.NotificationType.NOTIFICATION_TYPE_MEETING: return R.drawable.notification_type_meeting;
            default: return R.drawable.notification_type_other;
        }
    }
}
