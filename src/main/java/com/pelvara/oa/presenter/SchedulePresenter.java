/*
 * Drives the schedule detail screen for one schedule id, taken from the "schedule_id" extra or
 * else from a serialized "schedule_data" extra. loadSchedule fetches the schedule, and bind stores
 * it in the shared field, caches it in ScheduleManager and fills the view. Until a load succeeds,
 * isMine is false and onReminderClick and openEdit return early. loadComments fetches comments
 * separately; answering an invitation or returning from the comment or edit form reloads the
 * matching parts. Every request is built the same way: create the API object, attach a
 * PelvaraHttpResponseHandler callback, then call PelvaraRestClient.execute.
 */
package com.pelvara.oa.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.calendar.ScheduleManager;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.ReminderDialog;
import com.pelvara.oa.model.CommonFileModel;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.model.ScheduleDetailMode;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.GetCommentsApi;
import com.pelvara.oa.net.ScheduleAcceptInviteApi;
import com.pelvara.oa.net.ScheduleEditApi;
import com.pelvara.oa.net.ScheduleRefuseInviteApi;
import com.pelvara.oa.net.ScheduleSingleDetailApi;
import com.pelvara.oa.presenter.view.ScheduleDetailView;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Presenter of the schedule detail screen (intent extra "schedule_id"): loads the schedule
 * (ScheduleSingleDetailApi) and its comments (type "107"), answers an invitation (left button:
 * decline, right button: accept), changes the reminder, and opens the comment form (request
 * 1000) or, for my own schedule, the edit form (floating button, request 1001).
 */
public class SchedulePresenter {

    public static final int REQUEST_COMMENT = 1000;
    public static final int REQUEST_EDIT = 1001;
    /** Server status of a schedule that was deleted. */
    public static final int STATUS_DELETED = 40012;
    /**
     * Comment type sent with GetCommentsApi when loading this schedule's comments.
     */
    private static final String COMMENT_TYPE = "107";
    /**
     * Both forms are started by class name string, so renaming those classes means changing these
     * values.
     */
    private static final String EDIT_ACTIVITY = "com.pelvara.oa.ScheduleCreateOrEditActivity";
    private static final String COMMENT_ACTIVITY = "com.pelvara.oa.CommentActivity";

    private final Activity activity;
    private final ScheduleDetailView view;
    private final String scheduleId;
    /**
     * Null until bind runs; isMine, onReminderClick and openEdit depend on it.
     */
    private ScheduleData schedule;
    private JSONObject scheduleJson;

    public SchedulePresenter(Activity activity, ScheduleDetailView view) {
        this.activity = activity;
        this.view = view;
        // The id extra is preferred. The serialized ScheduleData is used only when that id is null
        // or empty. A null intent leaves the id null, which loadSchedule shows as deleted.
        String id = activity.getIntent() != null ? activity.getIntent().getStringExtra("schedule_id") : null;
        if (TextUtils.isEmpty(id) && activity.getIntent() != null) {
            ScheduleData data = (ScheduleData) activity.getIntent().getSerializableExtra("schedule_data");
            id = data != null ? data.getScheduleId() : null;
        }
        this.scheduleId = id;
    }

    /** The schedule's id (the comments' object). */
    public String getReportId() {
        return scheduleId;
    }

    private boolean isMine() {
        // Compares the creator id with the signed-in user id; false while nothing is loaded.
        return schedule != null && TextUtils.equals(schedule.getCreateById(), AppSettings.getUserId(activity));
    }

    // ---- loading ----

    public void loadSchedule() {
        // Without an id nothing is requested and the screen shows the deleted state.
        if (TextUtils.isEmpty(scheduleId)) {
            view.showDeleted();
            return;
        }
        view.showLoading();
        ScheduleSingleDetailApi api = new ScheduleSingleDetailApi(scheduleId);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                view.dismissProgress();
                // Status 40012 is checked before the general failure case, so a deleted schedule
                // is also dropped from the ScheduleManager cache instead of being reported as an
                // error.
                if (response != null && response.status == STATUS_DELETED) {
                    ScheduleManager.getInstance().remove(scheduleId);
                    view.showDeleted();
                    return;
                }
                // A null response, a response of another type or any other non-zero status is a
                // failure. The server message is shown when there is one, otherwise a fixed text.
                if (!(response instanceof ScheduleSingleDetailApi.ScheduleSingleDetailApiResponse) || response.status != 0) {
                    view.showToast(response != null && !TextUtils.isEmpty(response.msg) ? response.msg : "日程加载失败");
                    return;
                }
                JSONObject json = ((ScheduleSingleDetailApi.ScheduleSingleDetailApiResponse) response).mJson;
                JSONObject data = json != null ? json.optJSONObject("data") : null;
                // A successful answer without a "data" object is handled like a deleted schedule.
                if (data == null) {
                    view.showDeleted();
                    return;
                }
                bind(data);
            }
        });
        PelvaraRestClient.execute(api);
    }

    /**
     * schedule must be set before isMine is called below, and the cache is updated with the newly
     * parsed object.
     */
    final void bind(JSONObject data) {
        scheduleJson = data;
        schedule = ScheduleData.builder(data, false);
        ScheduleManager.getInstance().put(schedule);

        // Creator details come from the local user store. An unknown creator leaves name,
        // department and avatar as they were and clears only the position.
        User creator = UserModel.getInstance(activity).queryUserByUserId(schedule.getCreateById());
        if (creator != null) {
            view.showName(creator.getFullname());
            view.showDepartment(creator.getDepartment());
            view.showAvatar(creator.getAvatar());
            view.showPosition(creator.getJobTitle());
        } else {
            view.showPosition("");
        }

        String status;
        if (isMine()) {
            status = "1";
        } else if (schedule.isInvited() && schedule.getInviteStatus() == 0) {
            status = "0";
        } else {
            status = "2";
        }
        view.showStatus(status);
        view.showSubjectAndPlace(schedule.getContent(), schedule.getLocation(), !TextUtils.isEmpty(schedule.getLocation()));

        // Each new-style attachment is copied field by field into a CommonFileModel for the file
        // list.
        List<CommonFileModel> files = new ArrayList<CommonFileModel>();
        for (MyFile file : schedule.getNewAttachments()) {
            CommonFileModel model = new CommonFileModel();
            model.id = file.getFileid();
            model.name = file.getFname();
            model.type = file.getType();
            model.length = file.getFsize();
            model.createdAt = file.getFtime();
            model.url = file.getRemotesrc();
            model.version = file.getFversion();
            files.add(model);
        }
        List<String> images = new ArrayList<String>();
        // Old-style attachments are image ids, turned into URLs with UrlUtils.
        for (String id : schedule.getAttachments()) {
            images.add(UrlUtils.getImageUrl(id));
        }
        view.showAttachments(null, files, images);
        // Offset -1 gets the fixed no-reminder text; any other offset is turned into text by
        // ReminderDialog.
        view.showReminder(schedule.getRemindOffset() == -1 ? "不提醒" : ReminderDialog.getRemindText(activity, schedule.getRemindOffset()));
        view.showNote(schedule.getNote());
        // The repeat text is fixed here and is not read from the schedule.
        view.showRepeat("不重复");
        view.showRemark(timeSpan(schedule));
        view.onReady();
    }

    /**
     * Formats the start, and the end when it is above 0, as "yyyy-MM-dd HH:mm" in the device
     * locale, joined by a fixed separator. A schedule without an end shows only its start.
     */
    private static String timeSpan(ScheduleData data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String text = format.format(new Date(data.getStartAt()));
        if (data.getEndAt() > 0) {
            text += " 至 " + format.format(new Date(data.getEndAt()));
        }
        return text;
    }

    public void loadComments() {
        if (TextUtils.isEmpty(scheduleId)) {
            return;
        }
        // Asks only for comments on this schedule id with type "107".
        GetCommentsApi api = new GetCommentsApi(scheduleId, COMMENT_TYPE);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                // Failures are silent, and the comment list keeps what it showed before.
                if (response instanceof GetCommentsApi.GetCommentApiResponse && response.status == 0) {
                    JSONObject json = ((GetCommentsApi.GetCommentApiResponse) response).mCommentsJsonObj;
                    if (json != null) {
                        view.showComments(json);
                    }
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled form changed nothing, so nothing is reloaded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A new comment reloads only the comments; an edit reloads both the schedule and its
        // comments.
        if (requestCode == REQUEST_COMMENT) {
            loadComments();
        } else if (requestCode == REQUEST_EDIT) {
            loadSchedule();
            loadComments();
        }
    }

    // ---- actions ----

    /** My own schedule: edit it; otherwise comment on it. */
    public void onFabClick() {
        // Before a load, isMine is false, so the button opens the comment form.
        if (isMine()) {
            openEdit();
        } else {
            onCommentClick();
        }
    }

    /** Declines the invitation. */
    public void onLeftActionClick() {
        if (TextUtils.isEmpty(scheduleId)) {
            return;
        }
        view.showLoading();
        ScheduleRefuseInviteApi api = new ScheduleRefuseInviteApi(scheduleId);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                view.dismissProgress();
                if (response != null && response.status == 0) {
                    // A declined schedule is removed from the local cache before the view reacts.
                    ScheduleManager.getInstance().remove(scheduleId);
                    view.onDeleteApplied();
                    view.showToast("已拒绝该日程");
                } else {
                    view.showToast(response != null && !TextUtils.isEmpty(response.msg) ? response.msg : "操作失败");
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /** Accepts the invitation. */
    public void onRightActionClick() {
        if (TextUtils.isEmpty(scheduleId)) {
            return;
        }
        view.showLoading();
        ScheduleAcceptInviteApi api = new ScheduleAcceptInviteApi(scheduleId);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                view.dismissProgress();
                if (response != null && response.status == 0) {
                    // The schedule is fetched again, so bind works out the status row again from
                    // the server's copy.
                    view.onEditApplied();
                    loadSchedule();
                    view.showToast("已接受该日程");
                } else {
                    view.showToast(response != null && !TextUtils.isEmpty(response.msg) ? response.msg : "操作失败");
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /** Picks a new reminder; my own schedule is saved with it, another's only reminds here. */
    public void onReminderClick() {
        if (schedule == null) {
            return;
        }
        ReminderDialog dialog = new ReminderDialog(activity);
        dialog.setResultListener(new ReminderDialog.Result() {
            @Override
            public void callback(int position, String name, String value) {
                long offset;
                try {
                    // The dialog's value is the offset. Anything that is not a whole number
                    // becomes -1, the no-reminder offset.
                    offset = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    offset = -1;
                }
                // The new offset is stored and cached for any schedule, but only my own schedule
                // is also sent to the server through saveReminder.
                schedule.setRemindOffset(offset);
                view.showReminder(offset == -1 ? "不提醒" : name);
                ScheduleManager.getInstance().put(schedule);
                if (isMine()) {
                    saveReminder();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void saveReminder() {
        // The whole schedule is sent again with both attachment lists; the image id list is copied
        // into a new ArrayList.
        ScheduleEditApi api = new ScheduleEditApi(schedule, new ArrayList<String>(schedule.getAttachments()),
                schedule.getNewAttachments());
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                // Only failures are reported, and the local offset set before this call is not
                // rolled back.
                if (response == null || response.status != 0) {
                    view.showToast(response != null && !TextUtils.isEmpty(response.msg) ? response.msg : "提醒保存失败");
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /** Opens the comment form for the schedule (comment type 107). */
    public void onCommentClick() {
        if (TextUtils.isEmpty(scheduleId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, COMMENT_ACTIVITY);
        // The form is started with "flag" 8 and the schedule id as "objectId"; its result comes
        // back under REQUEST_COMMENT.
        intent.putExtra("flag", 8);
        intent.putExtra("objectId", scheduleId);
        activity.startActivityForResult(intent, REQUEST_COMMENT);
    }

    private void openEdit() {
        if (schedule == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, EDIT_ACTIVITY);
        intent.putExtra("intent_data", schedule);
        // The three invite lists are turned into InvitedItem lists for the edit form.
        JSONObject invited = schedule.getInvitedJson();
        intent.putExtra("intent_user", items(invited.optJSONArray("singleInviteItems")));
        intent.putExtra("intent_group", items(invited.optJSONArray("groupInviteItems")));
        intent.putExtra("intent_department", items(invited.optJSONArray("departmentInviteItems")));
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Turns an invite array into items; a null array gives an empty list. Entries may be objects
     * with "id" and "name", or plain ids that get a null name; JSON nulls are skipped. So
     * [{"id":"u1","name":"A"},"u2"] gives two items, the second named null.
     */
    private static ArrayList<ScheduleDetailMode.InvitedItem> items(JSONArray ids) {
        ArrayList<ScheduleDetailMode.InvitedItem> list = new ArrayList<ScheduleDetailMode.InvitedItem>();
        if (ids == null) {
            return list;
        }
        for (int i = 0; i < ids.length(); i++) {
            Object value = ids.opt(i);
            if (value instanceof JSONObject) {
                JSONObject item = (JSONObject) value;
                // optString gives "" for a missing id or name, so object entries are never
                // skipped.
                list.add(new ScheduleDetailMode.InvitedItem(item.optString("id"), item.optString("name")));
            } else if (value != null && value != JSONObject.NULL) {
                list.add(new ScheduleDetailMode.InvitedItem(String.valueOf(value), null));
            }
        }
        return list;
    }
}
