/*
 * Handles deleting and bookmarking ("collecting") an activity detail item from the screen that
 * shows it. showDeleteDialog asks the user to confirm. deleteItem then sends an HTTP DELETE built
 * from the type's API path and the item id. When the server confirms, removeAndFinish drops the
 * local database record and closes the Activity, and listeners are told through a local broadcast
 * and an EventBus DeleteEvent. The numeric activityType selects both the endpoint and the label
 * shown in the dialog. collect passes the model's fields to CollectionUtil, and outdoor items
 * (106) also pass place, poi and end time.
 */
package com.pelvara.app.oa.outdoor;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.DeleteRequest;

import de.greenrobot.event.EventBus;

public class DetailControl {
    private Activity activity;

    public DetailControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 先请求网络删除再删除本地数据库
     */
    private void deleteItem(final long id, final int activityType) {
        String apiPath = getApiPath(activityType);
        // Types with no path stop here before any progress dialog or request, so nothing is
        // deleted.
        if (TextUtils.isEmpty(apiPath)) return;

        // The progress dialog is shown only for BaseActivity hosts, and onFinish hides it under
        // the same check.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
        // For example, id 42 with type 101 gives the path reports/42.
        DeleteRequest request = (DeleteRequest) PelvaraRestClient.delete(apiPath + "/" + id);
        request.tag(activity);
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {

            @Override
            public void onSuccess(WbgResponse<String> stringWbgResponse) {
                super.onSuccess(stringWbgResponse);
                Toast.makeText(activity, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                // The local record is removed only after the server confirms. This finishes the
                // activity, and the broadcast and event below are still sent from this callback
                // afterwards.
                removeAndFinish(id, activityType);
                Intent intent = new Intent("com.pelvara.oa.action.task");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Id and type are sent as strings, the same form used for the local database
                // delete.
                DeleteEvent event = new DeleteEvent(String.valueOf(id), String.valueOf(activityType));
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(String code, String desc) {
                super.onError(code, desc);
                // An error with an empty description shows no toast, and in every error case the
                // local record is kept.
                if (!TextUtils.isEmpty(desc))
                    Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissDialog();
                }
            }
        });
    }

    /**
     * 删除本地数据
     */
    public void removeAndFinish(long taskId, int activityType) {
        // Deletes the cached detail keyed by id and type as strings. Result code 10002 is then set
        // before finish so the calling screen receives it in onActivityResult.
        ActivitiesDetailManager.getInstance().deleteDetail(String.valueOf(taskId), String.valueOf(activityType));
        activity.setResult(10002);
        activity.finish();
    }

    public void collect(BasicDetailModel model, int activityType, View v) {
        // A null activity or model returns silently without collecting.
        if (activity == null || model == null) return;

        switch (activityType) {
            case 101: // report
            case 104: // notice
            case 105: // feed
                CollectionUtil.collectRAP(activity, v, String.valueOf(activityType), model.id, model.createdById, model.title, model.content, model.attachments, model.newAttachments);
                break;

            case 106: // outdoor
                // Type 106 needs the model to really be an OutdoorDetail, since this cast throws
                // ClassCastException otherwise.
                OutdoorDetail outdoorDetail = (OutdoorDetail) model;
                // endAt is turned into text by concatenating it with an empty string.
                CollectionUtil.collectOutdoor(activity, v, model.id, model.createdById, model.title, outdoorDetail.place, outdoorDetail.poi, outdoorDetail.endAt + "", model.attachments, model.newAttachments);
                break;

            // Other types, such as 103 or 602, are not collected.
            default:

                break;
        }
    }

    /**
     * 删除对话弹框
     */
    public void showDeleteDialog(final long taskId, final int activityType) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // The type label fills the format placeholder in the dialog text, so an unmapped type
        // inserts no label.
        builder.content(String.format(activity.getString(R.string.activity_delete_dialog), getTypeName(activityType)))
                .positiveText(activity.getString(R.string.confirm))
                .negativeText(activity.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button starts the network delete, because no callback
                        // is set for the negative one.
                        deleteItem(taskId, activityType);
                    }
                });

        builder.build().show();
    }

    /**
     * Maps a type to its REST resource path, or returns null when the type is not mapped, which
     * makes deleteItem return early.
     */
    private String getApiPath(int activityType) {
        String path = null;
        if (activityType == 101) {
            path = "reports";
        } else if (activityType == 104) {
            path = "announcements";
        } else if (activityType == 105) {
            path = "posts";
        } else if (activityType == 106) {
            path = "outdoor";
        } else if (activityType == 103) {
            path = "project/v2/tasks";
        } else if (activityType == 602) {
            path = "project/projects/news";
        }
        return path;
    }

    /**
     * 只用来描述
     */
    private String getTypeName(int activityType) {
        // Unmapped types keep this empty default, so String.format still receives a non-null
        // argument.
        String type = "";
        if (activityType == 101) {
            type = "汇报";
        } else if (activityType == 104) {
            type = "公告";
        } else if (activityType == 105) {
            type = "分享";
        } else if (activityType == 106) {
            type = "外勤";
        } else if (activityType == 103) {
            type = "任务";
        } else if (activityType == 602) {
            type = "项目动态";
        }
        return type;
    }
}
