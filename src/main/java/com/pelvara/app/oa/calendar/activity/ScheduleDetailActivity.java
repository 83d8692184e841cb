/*
 * Shows one calendar schedule in detail with its comments, and lets the user act on it: the
 * creator can edit or delete it, an invitee can accept or refuse it, and anyone can start route
 * navigation to its place in an external map app. When no schedule comes with the intent, loading
 * runs as a chain: the schedule is fetched, then its comments, and only after the comments arrive
 * is the schedule fetched again and rendered through showDetailContent. For a recurring schedule,
 * the start of the shown occurrence's day (objectAt) is sent with requests so the server answers
 * for that occurrence. Times passed in from a day list are set aside and written back over every
 * server copy. Navigation waits on two bits in locationFlags, a location fix and a tap, and opens
 * the map chooser once both are set.
 */
package com.pelvara.app.oa.calendar.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.adapter.BaseDialogAdapter;
import com.pelvara.app.oa.calendar.event.ScheduleDataEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.dialog.MapItemDialog;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.utils.WorkUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gets map choices from MapItemDialog through the three on...MapSelected callbacks and clicks
 * through ButterKnife handlers. Members used here but not declared here, such as bottomLayout,
 * headerLayout, commentListView, noCommentLayout, ownerId, objectId and objectType, are inherited
 * from DetailActivity.
 */
public class ScheduleDetailActivity extends DetailActivity implements View.OnClickListener, MapItemDialog.OnMapSelectedListener {

    /**
     * Log tag for the map launches below.
     */
    public static final String TAG = "schedule_detail_activity";
    /**
     * Request code for CommentActivity; a RESULT_OK reply under it makes onActivityResult refetch
     * comments.
     */
    public static final int CODE_REQUEST_COMMENT = 1000;
    /**
     * Request code the day-list launcher uses to start this screen for a result; this activity's
     * own onActivityResult also refetches comments when a RESULT_OK arrives under it.
     */
    public static final int CODE_REQUEST_NOTIFY = 1001;
    /**
     * Boolean extra that marks a launch from a day's list; when true, the start, end, notice time
     * and index of the passed schedule_data win over what the server sends.
     */
    public static final String IS_FROM_DAY_SCHEDULE = "is_from_day_schedule";
    /**
     * Backs the visibility of the "more" menu item. changeInviteStatus, accept/refuse success and
     * showEmptyView set it, then call invalidateOptionsMenu so onPrepareOptionsMenu applies it.
     */
    private boolean moreMenuVisible;
    private boolean isFromDaySchedule; // whether opened from a day's schedule list
    /**
     * Start of the day of the shown occurrence, as given by ScheduleUtil.startOfDay(startAt). It
     * is sent as objectAt by the detail and comment requests and is the occurrence key for edit
     * and delete on recurring schedules.
     */
    private long objectAt;
    /**
     * These three values are saved in onCreate from the day-list occurrence, so that
     * restoreScheduleTimes can put them back each time a server response replaces scheduleData.
     */
    private long startAtOverride;
    private long endAtOverride;
    private long noticedAtOverride;
    private int currentN; //用于标记重复日程的第几条

    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_LOCATION = 101;

    @BindView(R.id.iv_schedule_finish)
    ImageView iv_finished;

    @BindView(R.id.schedule_creator_avatar)
    SimpleDraweeView iv_createAvatar;

    @BindView(R.id.schedule_creator_name)
    TextView tv_createName;

    @BindView(R.id.schedule_create_time)
    TextView tv_createAt;

    @BindView(R.id.schedule_content)
    TextView tv_content;

    @BindView(R.id.schedule_remind_content)
    TextView tv_alert;

    @BindView(R.id.schedule_time_start)
    TextView tv_startAt;

    @BindView(R.id.schedule_time_end)
    TextView tv_endAt;

    @BindView(R.id.schedule_creator_content)
    TextView tv_creator;

    @BindView(R.id.schedule_invite_content)
    TextView tv_invite;

    @BindView(R.id.schedule_notify_content)
    TextView tv_notify;

    @BindView(R.id.schedule_repeat_content)
    TextView tv_repeat;

    @BindView(R.id.schedule_loc_content)
    TextView tv_loc;

    @BindView(R.id.schedule_note_content)
    TextView tv_note;

    @BindView(R.id.schedule_conference)
    TextView tv_conference;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    /**
     * Accept/refuse toolbar for a pending invitation; showToolBar and showCommentBar swap it with
     * the inherited comment bar bottomLayout.
     */
    @BindView(R.id.bottom_tool_layout)
    LinearLayout layout_bottomLayout;

    @BindView(R.id.schedule_time_end_layout)
    LinearLayout layout_endAt;

    @BindView(R.id.schedule_time_start_layout)
    LinearLayout layout_startAt;

    @BindView(R.id.schedule_creator_layout)
    LinearLayout layout_creator;

    @BindView(R.id.schedule_note_layout)
    LinearLayout layout_note;

    @BindView(R.id.schedule_remind_layout)
    LinearLayout layout_alert;

    @BindView(R.id.schedule_repeat_layout)
    LinearLayout layout_repeat;

    @BindView(R.id.schedule_notify_layout)
    LinearLayout layout_notify;

    @BindView(R.id.schedule_invite_layout)
    LinearLayout layout_invite;

    @BindView(R.id.schedule_loc_layout)
    LinearLayout layout_loc;

    @BindView(R.id.attachment_container)
    LinearLayout layout_attachment;

    /**
     * Pending-invitation notice. After a successful accept or refuse it is removed from
     * layout_scheduleDetail outright; changeInviteStatus only shows or hides it.
     */
    @BindView(R.id.schedule_invite_notice_layout)
    LinearLayout layout_inviteNotice;

    @BindView(R.id.detail_layout)
    LinearLayout layout_scheduleDetail;

    @BindView(R.id.content_no_exsit)
    TextView tv_error;

    /**
     * Shown only by showEmptyView when a load fails without an error code.
     */
    @BindView(R.id.schedule_empty_layout)
    LinearLayout layout_empty;

    @BindView(R.id.schedule_associate_layout)
    LinearLayout layout_associate;

    @BindView(R.id.schedule_comment_layout)
    RelativeLayout layout_comment;

    @BindView(R.id.schedule_accept_layout)
    RelativeLayout layout_accept;

    @BindView(R.id.schedule_refuse_layout)
    RelativeLayout layout_refuse;

    @BindView(R.id.schedule_main_layout)
    RelativeLayout layout_content;

    @BindView(R.id.schedule_parent)
    View v_parent;

    @BindView(R.id.schedule_point_start)
    View v_pointStart;

    /**
     * Tap target that starts navigation through navToMap.
     */
    @BindView(R.id.schedule_loc_nav)
    View v_loc_nav;

    /**
     * The device position, filled by the first fix in requestLocation and used as the route origin
     * in the map launches. It is set before the chooser can open, because openMapChooser only runs
     * once bit 1 of locationFlags is set, and the same callback that sets that bit fills this
     * object.
     */
    private PoiData poiData;
    /**
     * The schedule on screen. It is null until the first load when not passed in the intent, and
     * is replaced by every detail response, by the parse in showDetailContent and by
     * ScheduleDataEvent.
     */
    private ScheduleData scheduleData;

    /**
     * Set only after a successful comment fetch. refreshDetail returns until then, so the detail
     * request always follows the comments.
     */
    private boolean commentsLoaded = false;
    /**
     * Read from "is_deep_link_flag"; only when true does a successful delete send the refresh
     * broadcast.
     */
    private boolean isDeepLink;
    /**
     * Kept so onDestroy can stop the locator if no fix has arrived yet.
     */
    private BaiDuLocationUtils baiDuLocationUtils;
    /**
     * Bit 1 means a fix is stored in poiData; bit 2 means the user tapped navigate. Whichever step
     * sets the second bit opens the chooser. Bits are only ever ORed in, so after the first
     * navigation later taps open the chooser at once.
     */
    private int locationFlags = 0;

    /**
     * Opens the screen from an id alone. With no schedule_data extra, onCreate starts the load
     * chain from the server.
     */
    public static void navScheduleDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Opens one occurrence picked in a day list. It passes the object itself plus
     * IS_FROM_DAY_SCHEDULE, so the occurrence's times and index survive reloads, and starts for a
     * result under CODE_REQUEST_NOTIFY.
     */
    public static void navScheduleDetailActivity(Activity context, ScheduleData scheduleData) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("id", scheduleData.getId());
        intent.putExtra("schedule_data", scheduleData);
        intent.putExtra(ScheduleDetailActivity.IS_FROM_DAY_SCHEDULE, true);
        context.startActivityForResult(intent, CODE_REQUEST_NOTIFY);
    }

    /**
     * Called after each replacement of scheduleData so the shown times and objectAt stay on the
     * occurrence the user opened. objectAt is recomputed even outside a day-list launch, then from
     * whatever startAt the server sent.
     */
    private void restoreScheduleTimes() {
        if (isFromDaySchedule) { //如果是通过某一天日程列表点进来的，需要重置start/end/notice（防止被修改）
            scheduleData.setCurrentN(currentN); //需要将currentN重新赋值回去
            scheduleData.setStartAt(startAtOverride);
            scheduleData.setEndAt(endAtOverride);
            scheduleData.setNoticedAt(noticedAtOverride);
        }
        // An occurrence starting in the afternoon gives the start of that same day, so every
        // occurrence on one day shares one objectAt.
        objectAt = ScheduleUtil.startOfDay(scheduleData.getStartAt());
    }

    /**
     * Viewers who neither created the schedule nor are invited get status 3, so changeInviteStatus
     * hides the menu and the toolbar for them. The null check lets callers run it right after a
     * parse that may have failed.
     */
    private void markUninvitedStatus() {
        if (scheduleData == null) {
            return;
        }
        // The creator id comes from getCreatedByIdInfo(), so a schedule without creator info
        // cannot pass this line.
        boolean isMine = Account.getInstance().isCurrentUserId(scheduleData.getCreatedByIdInfo().id);
        if (!isMine && !scheduleData.IsInvited()) {
            scheduleData.setInviteStatus(3);
        }
    }

    /**
     * For a schedule linked to a chamber booking, asks whether to delete the booking too: positive
     * passes true and negative passes false, and both still delete the schedule. Without a link it
     * deletes at once, without touching a booking.
     */
    private void confirmDelete(final long objectAt, final int mode, final ScheduleData data) {
        if (data.isRelateChamber()) {
            MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(this);
            materialDialogBuilder.content(R.string.schedule_dialog_delete_chamber);
            materialDialogBuilder.negativeText(R.string.schedule_dialog_cancel);
            materialDialogBuilder.positiveText(R.string.schedule_dialog_ok);
            materialDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteSchedule(objectAt, mode, false, data);
                }
            });
            materialDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteSchedule(objectAt, mode, true, data);
                }
            });
            materialDialogBuilder.show();
        } else {
            deleteSchedule(objectAt, mode, false, data);
        }
    }

    /**
     * mode and objectAt arrive as 0/0 for a whole single schedule, or as 1 or 2 with the
     * occurrence day for a recurring one. Success closes the screen after the optional deep-link
     * broadcast; failure keeps it open with a toast.
     */
    private void deleteSchedule(long objectAt, int mode, boolean isDeleteRelateChamber, ScheduleData data) {
        showDialog();
        ScheduleDataUtil.getInstance().deleteSchedule(mode, objectAt, isDeleteRelateChamber, data, new ScheduleDataUtil.NetCallback() {

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                showToast("删除失败");
            }

            @Override
            public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();
                showToast("删除成功");
                sendRefreshBroadcast();
                finish();
            }
        });
    }

    /**
     * ownerId is set from the creator in showDetailContent, so before the detail renders the
     * "more" item does nothing. The creator gets the edit/delete list; anyone else gets the
     * accept/refuse switch dialog.
     */
    private void handleMoreAction() {
        if (ownerId != null) {
            if (Account.getInstance().isCurrentUserId(ownerId)) {
                showMoreMenu();
            } else {
                showAcceptRefuseDialog();
            }
        }
    }

    /**
     * First link of the load chain, used only when no schedule came with the intent. scheduleData
     * is still null, so objectAt is left out and the server picks the occurrence.
     */
    private void loadSchedule() {

        showDialog();

        HashMap<String, String> params = new HashMap<>();

        if (scheduleData != null) {
            // objectAt is only meaningful once a schedule is known, hence the guard.
            params.put("objectAt", String.valueOf(objectAt));
        }

        GetRequest request = (GetRequest) PelvaraRestClient
                .get("schedule/" + objectId)
                .tag(App.context);
        request.params(params);
        request.execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {

            @Override
            public void onError(String code, String error) {
                onRequestError(code, error);
            }

            @Override
            public void onSuccess(WbgResponse<ScheduleData> res) {
                scheduleData = res.data;
                // The id from the response replaces the one from the intent, and
                // restoreScheduleTimes sets objectAt from the response's start before the comment
                // and detail requests use both.
                objectId = scheduleData.getId();
                restoreScheduleTimes();
                // Leaves the progress dialog up; refreshDetail's response or onRequestError
                // dismisses it at the end of the chain.
                fetchComments();
            }
        });
    }

    /**
     * Returns an empty string when total is 0 or less, which showTextRow turns into a hidden
     * invite row; otherwise fills the accept-count format with accepted and total.
     */
    private String formatAcceptSum(int accepted, int total) {
        String acceptSum = "";
        if (total > 0) {
            acceptSum = String.format(getString(R.string.schedule_format_accept), accepted, total);
        }
        return acceptSum;
    }

    /**
     * Same output built from a ScheduleInvited; here the empty string is returned only when total
     * is exactly 0.
     */
    private String formatInvitedSum(ScheduleInvited invited) {
        String acceptSum = "";
        if (invited.total != 0) {
            acceptSum = String.format(getString(R.string.schedule_format_accept), invited.accepted, invited.total);
        }
        return acceptSum;
    }

    /**
     * A null-safe hide that only changes views that are VISIBLE; an INVISIBLE view stays
     * INVISIBLE.
     */
    private void hideIfVisible(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * One-shot locating: the callback stops the locator on the first fix, so poiData keeps that
     * first fix. A new locator is made per call, and the field holds the latest one for onDestroy.
     */
    private void requestLocation() {
        final BaiDuLocationUtils locationUtils = new BaiDuLocationUtils();
        baiDuLocationUtils = locationUtils;
        locationUtils.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
            @Override
            public void onLocationReceived(BDLocation bdLocation) {
                locationUtils.stop();
                if (poiData == null) {
                    poiData = new PoiData();
                }
                poiData.mapVendor = 1;
                poiData.latitude = bdLocation.getLatitude();
                poiData.longitude = bdLocation.getLongitude();
                poiData.province = bdLocation.getProvince();
                poiData.cityCode = bdLocation.getCityCode();
                poiData.city = bdLocation.getCity();
                poiData.district = bdLocation.getDistrict();
                poiData.addressTitle = String.format(getString(R.string.location_poi_info_title), bdLocation.getAddrStr());
                poiData.addressDetail = bdLocation.getAddrStr();
                locationFlags |= 1;//有了位置信息
                if ((locationFlags & 2) == 2) {//判断到位置信息,才进行下一步
                    // Reached when the tap came first: the waiting dialog from navToMap closes
                    // before the chooser opens.
                    dismissDialog();
                    openMapChooser();
                }
            }
        });
        locationUtils.start();
    }


    /**
     * Callers pass an empty string to mean "no row": non-empty content shows the row with the
     * text, empty content hides it.
     */
    private void showTextRow(ViewGroup layout, TextView textView, String content) {
        if (!TextUtils.isEmpty(content)) {
            showView(layout);
            textView.setText(content);
        } else {
            hideIfVisible(layout);
        }
    }

    /**
     * Success updates the local copy instead of reloading. It sets status 2, adds one refused,
     * removes the notice with an animated LayoutTransition, shows the comment bar, redraws the
     * invite row and shows the menu, then posts RefreshWorkEvent(7) through EventBus. The
     * callback's ScheduleData parameter shadows the field, hence the ScheduleDetailActivity.this
     * qualifiers.
     */
    private void refuseInvitation(int mode, long objectAt) {
        showDialog();
        ScheduleDataUtil.getInstance().refuseInvite(objectId, mode, objectAt, new ScheduleDataUtil.NetCallback() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                showToast("拒绝失败");
            }

            @Override
            public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();
                ScheduleDetailActivity.this.scheduleData.setInviteStatus(2);
                ScheduleDetailActivity.this.scheduleData.getInvited().refused++;
                // Keeps objectAt on the opened occurrence; markUninvitedStatus can still set
                // status 3 for a viewer who is neither creator nor invited.
                restoreScheduleTimes();
                markUninvitedStatus();
                layout_scheduleDetail.setLayoutTransition(new LayoutTransition());
                layout_scheduleDetail.removeView(layout_inviteNotice);
                showCommentBar();
                String invite = formatInvitedSum(ScheduleDetailActivity.this.scheduleData.getInvited());
                showTextRow(layout_invite, tv_invite, invite);
                moreMenuVisible = true;
                invalidateOptionsMenu();
                showToast("拒绝成功");

                //刷新
                EventBus.getDefault().post(new RefreshWorkEvent<>(7));
            }
        });
    }

    /**
     * Tracks the refuse event, then refuses the whole schedule (mode 0, objectAt 0). For a
     * recurring schedule it first asks whether to refuse this occurrence (1) or this and later
     * ones (2), both keyed by the start of the occurrence's day.
     */
    private void onRefuseClicked() {
        PelvaraAgent.trackEvent("M10079");
        if (!scheduleData.isRepeatSchedule()) {
            refuseInvitation(0, 0);
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override
                public void onCurrentSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    refuseInvitation(1,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }

                @Override
                public void onLaterSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    refuseInvitation(2,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }
            });
        }
    }


    /**
     * Only deep-link launches send this action; normal launches simply finish after a delete.
     */
    private void sendRefreshBroadcast() {
        if (isDeepLink) {
            Intent intent = new Intent("com.pelvara.oa.action.jswebactivity");
            sendBroadcast(intent);
        }
    }

    //接受日程
    private void acceptInvitation() {
        // Same split as onRefuseClicked: 0/0 for a single schedule, and mode 1 or 2 with the
        // occurrence day for a recurring one.
        if (!scheduleData.isRepeatSchedule()) {
            acceptInvitationAt(0, 0);
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {

                @Override
                public void onCurrentSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    acceptInvitationAt(1,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }

                @Override
                public void onLaterSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    acceptInvitationAt(2,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }
            });
        }
    }


    /**
     * Mirrors refuseInvitation with status 1 and the accepted count. It also writes the updated
     * schedule to the detail cache with cacheDetailJson, and builds the invite row from
     * getInvitedAcceptSum and getInvitedSum through formatAcceptSum.
     */
    private void acceptInvitationAt(int mode, long objectAt) {
        showDialog();
        ScheduleDataUtil.getInstance().acceptInvite(objectId, mode, objectAt, new ScheduleDataUtil.NetCallback() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                showToast("接受失败");
            }

            @Override
            public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();
                ScheduleDetailActivity.this.scheduleData.setInviteStatus(1);
                ScheduleDetailActivity.this.scheduleData.getInvited().accepted++;
                restoreScheduleTimes();
                markUninvitedStatus();
                layout_scheduleDetail.setLayoutTransition(new LayoutTransition());
                layout_scheduleDetail.removeView(layout_inviteNotice);
                showCommentBar();
                cacheDetailJson(objectId, objectType, ScheduleDetailActivity.this.scheduleData.toJsonObject());

                String invite = formatAcceptSum(ScheduleDetailActivity.this.scheduleData.getInvitedAcceptSum(), ScheduleDetailActivity.this.scheduleData.getInvitedSum());
                showTextRow(layout_invite, tv_invite, invite);
                moreMenuVisible = true;
                invalidateOptionsMenu();
                showToast("接受成功");

                //刷新
                EventBus.getDefault().post(new RefreshWorkEvent<>(7));
            }
        });
    }

    /**
     * Pending-invitation state: shows the accept/refuse toolbar with its divider, and hides the
     * inherited comment bar with its divider. showCommentBar sets the same four views the other
     * way round.
     */
    private void showToolBar() {
        showView(layout_bottomLayout);
        View viewLine = findViewById(R.id.comment_layout_line_tool);
        viewLine.setVisibility(View.VISIBLE);

        hideIfVisible(bottomLayout);
        View viewLine1 = findViewById(R.id.comment_layout_line);
        viewLine1.setVisibility(View.GONE);
    }

    private void showCommentBar() {
        showView(bottomLayout);
        View viewLine = findViewById(R.id.comment_layout_line);
        viewLine.setVisibility(View.VISIBLE);


        hideIfVisible(layout_bottomLayout);
        View viewLine1 = findViewById(R.id.comment_layout_line_tool);
        viewLine1.setVisibility(View.GONE);
    }

    /**
     * A single schedule gets a plain confirmation whose positive button deletes it whole (objectAt
     * 0, mode 0). A recurring one skips that step and goes straight to the mode dialog, where the
     * choice itself confirms, using the objectAt field. Both paths pass through confirmDelete for
     * the booking check.
     */
    private void deleteWithDialog() {
        if (!scheduleData.isRepeatSchedule()) {
            MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(this);
            materialDialogBuilder.content(R.string.schedule_dialog_delete_content);
            materialDialogBuilder.negativeText(R.string.schedule_dialog_cancel);
            materialDialogBuilder.positiveText(R.string.schedule_dialog_delete);
            materialDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(0, 0, scheduleData);
                }
            });
            materialDialogBuilder.show();
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override
                public void onCurrentSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(objectAt, 1, scheduleData);
                }

                @Override
                public void onLaterSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(objectAt, 2, scheduleData);
                }
            });
        }

    }

    /**
     * Creator menu with edit at position 0 and delete at position 1; the adapter gives position 1
     * its own text colour. Selection dismisses the dialog, then dispatches by position.
     */
    private void showMoreMenu() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        String[] items = {getString(R.string.edit), getString(R.string.delete)};
        BaseDialogAdapter.adapter(builder, new BaseDialogAdapter(items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView itemView = (TextView) getLayoutInflater().inflate(R.layout.schedule_dialog_text_item, parent, false);
                itemView.setText(getItem(position));
                itemView.setTextColor(Color.parseColor("#333333"));
                if (position == 1) {
                    itemView.setTextColor(Color.parseColor("#FA5046"));
                }
                return itemView;
            }
        }, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                dialog.dismiss();
                if (which == 0) {
                    editSchedule();
                } else if (which == 1) {
                    deleteWithDialog();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens ScheduleCreateActivity with objectAt and mode 0/0 for a single schedule, or with the
     * occurrence day and mode 1 or 2 for a recurring one.
     */
    private void editSchedule() {
        if (!scheduleData.isRepeatSchedule()) {
            ScheduleCreateActivity.runActivity(this, scheduleData, 0, 0);
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override
                public void onCurrentSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData, objectAt, 1);
                }

                @Override
                public void onLaterSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData, objectAt, 2);
                }
            });
        }
    }

    /**
     * Two-button choice shared by edit, delete, accept and refuse. The negative button
     * (schedule_current) calls onCurrentSelected and the positive button (schedule_later) calls
     * onLaterSelected; the dialog is dismissed after the listener returns. Callers map these to
     * modes 1 and 2.
     */
    private void showUpdateModeDialog(final UpdateModeDialogListener listener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(getString(R.string.schedule_tip_title));
        builder.negativeText(R.string.schedule_current);
        builder.negativeColor(getResources().getColor(R.color.official_blue));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                listener.onCurrentSelected(dialog, which);
                dialog.dismiss();
            }
        });
        builder.positiveText(R.string.schedule_later);
        builder.positiveColor(getResources().getColor(R.color.official_blue));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                listener.onLaterSelected(dialog, which);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void replyToComment(Comment comment) {
        Intent intent = CommentActivity.getIntent(this, comment, objectId, 107);
        if (scheduleData.isRepeatSchedule()) {
            intent.putExtra("_intent_schedule_repeat", ScheduleUtil.startOfDay(scheduleData.getStartAt()));
        }
        startActivityForResult(intent, CODE_REQUEST_COMMENT);
    }

    @Override
    protected void fetchComments() {
        if (scheduleData == null) {
            return;
        }
        showDialog();

        HashMap<String, String> params = new HashMap<>(2);
        params.put("objectType", objectType);
        params.put("objectId", objectId);
        if (scheduleData.isRepeatSchedule()) {
            params.put("objectAt", String.valueOf(objectAt));
        }

        GetRequest request = (GetRequest) PelvaraRestClient
                .get("comments/list/withLog")
                .tag(this);
        request.params(params);
        request.execute(new WbgResponseCallback<WbgResponse<List<Comment>>>() {

            @Override
            public void onError(String error, String errorCode) {
                onRequestError(error, errorCode);
            }

            @Override
            public void onSuccess(WbgResponse<List<Comment>> res) {
                showComments(res.data);
                // A non-empty list supplies the objectId used from here on and is cached; an empty
                // list is shown but neither cached nor used for the id.
                if (res.data != null && res.data.size() > 0) {
                    objectId = res.data.get(0).objectId;
                    cacheComments(objectId, objectType, res.data);
                }
                // Opens the gate for refreshDetail and calls it at once, so each successful
                // comment load also reloads the detail.
                commentsLoaded = true;
                refreshDetail();
            }
        });

    }

    @Override
    protected void refreshDetail() {
        if (!commentsLoaded) {
            return;
        }

        showDialog();

        HashMap<String, String> params = new HashMap<>();

        if (scheduleData != null) {
            params.put("objectAt", String.valueOf(objectAt));
        }

        GetRequest request = (GetRequest) PelvaraRestClient
                .get("schedule/" + objectId)
                .tag(App.context);
        request.params(params);
        request.execute(new WbgResponseCallback<WbgResponse<ScheduleData>>() {

            @Override
            public void onError(String code, String error) {
                onRequestError(code, error);
            }

            @Override
            public void onSuccess(WbgResponse<ScheduleData> res) {
                dismissDialog();
                scheduleData = res.data;
                objectId = scheduleData.getId();
                restoreScheduleTimes();
                markUninvitedStatus();
                // The toString text is parsed back by ScheduleData.builder inside
                // showDetailContent, and the object built there is what gets rendered.
                showDetailContent(scheduleData.toString());
                cacheDetailJson(objectId, objectType, scheduleData.toJsonObject());
            }
        });
    }

    @Override
    protected void showComments(List<Comment> comments) {
        super.showComments(comments);
        noCommentLayout.setVisibility(View.GONE);
    }

    @Override
    protected View createHeaderView() {
        return View.inflate(this, R.layout.schedule_detail_header, null);
    }

    @Override
    protected void showDetailContent(String detail) {
        scheduleData = ScheduleData.builder(detail);
        markUninvitedStatus();
        if (scheduleData == null) {
            return;
        }
        // ownerId gates handleMoreAction; the invite status is applied first so the toolbar,
        // comment bar and menu match it.
        ownerId = scheduleData.getCreatedByIdInfo().id;
        changeInviteStatus(scheduleData.getInviteStatus());
        iv_createAvatar.setImageURI(ImageUtil.getImageUrl(scheduleData.getCreatedByIdInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        tv_createName.setText(scheduleData.getCreatedByIdInfo().fullname);
        tv_createAt.setText(DateUtils.formatDateTime(String.valueOf(scheduleData.getCreateAt())));
        iv_finished.setVisibility(scheduleData.isFinished() ? View.VISIBLE : View.GONE);
        tv_content.setText(scheduleData.getContent().trim());
        long startAt = scheduleData.getStartAt();
        long endAt = scheduleData.getEndAt();
        //判断开始/结束时间是否在同一天内并且小于24小时
        if (ScheduleUtil.isSameDayWithin24h(startAt, endAt)) {
            // A meeting from nine to half past ten on one day gives a single row: the date
            // followed by the two times joined by " - ", with no start dot. A schedule that runs
            // into the next day shows full start and end on separate rows.
            hideIfVisible(v_pointStart);
            String date = ScheduleUtil.formatFullDate(startAt, false);
            String timeStart = ScheduleUtil.formatHourMinute(startAt);
            String timeEnd = ScheduleUtil.formatHourMinute(endAt);
            tv_startAt.setText(String.format("%s %s - %s",
                    date, timeStart, timeEnd));
        } else {
            showView(v_pointStart);
            showView(layout_endAt);
            tv_startAt.setText(ScheduleUtil.formatFullDate(startAt, true));
            tv_endAt.setText(ScheduleUtil.formatFullDate(endAt, true));
        }
        showNote();
        // A null location is replaced by an empty string, so the trim below cannot fail and
        // showTextRow hides the row.
        if (scheduleData.getLocation() == null) {
            scheduleData.setLoc("");
        }

        showTextRow(layout_loc, tv_loc, scheduleData.getLocation().trim());
        // The conference row appears only when a conference id exists. Its text says whether the
        // chamber is linked, and navConference opens the meeting only in the linked case.
        if (TextUtils.isEmpty(scheduleData.getConferenceId())) {
            hideIfVisible(tv_conference);
        } else {
            showView(tv_conference);
            if (scheduleData.isRelateChamber()) {
                tv_conference.setText(getString(R.string.schedule_conference_ok));
            } else {
                tv_conference.setText(getString(R.string.schedule_conference_no));
            }
        }

        // If the creator name is empty, showTextRow hides the row again right after it is shown.
        showView(layout_creator);
        showTextRow(layout_creator, tv_creator, scheduleData.getCreatedByIdInfo().fullname);
        if (scheduleData.getInvited() == null) {
            hideIfVisible(layout_invite);
        } else {
            String invite = formatAcceptSum(scheduleData.getInvited().accepted, scheduleData.getInvited().total);
            showTextRow(layout_invite, tv_invite, invite);
        }

        if (Account.getInstance().isCurrentUserId(scheduleData.getCreateById())) {//自己
            // The creator always sees the notify row, with a placeholder text when nobody is to be
            // notified; other users see it only when notify ids exist.
            if (scheduleData.getNotifyIdsInfo() == null || scheduleData.getNotifyIdsInfo().size() <= 0) {
                showTextRow(layout_notify, tv_notify, "无");
            } else {
                showTextRow(layout_notify, tv_notify, Contact.buildIdsString(scheduleData.getNotifyIds()));
            }
        } else {
            if (scheduleData.getNotifyIdsInfo() == null || scheduleData.getNotifyIdsInfo().size() <= 0) {
                hideIfVisible(layout_notify);
            } else {
                showTextRow(layout_notify, tv_notify, Contact.buildIdsString(scheduleData.getNotifyIds()));
            }
        }

        // The alert row is filled only when alert is non-zero; otherwise it is left as the layout
        // had it.
        if (scheduleData.getAlert() != 0) {
            String alert = WorkUtils.getRemindLabel(this, scheduleData.getAlertTime());
            showTextRow(layout_alert, tv_alert, alert);
        }

        // Repeat text is the frequency string plus an ending: end type 2 appends the maximum
        // count, 1 the end date and 0 the forever text, and any other type adds nothing. With end
        // type 2 and a maximum of 5, the text is the frequency, a space, then the count phrase
        // holding 5.
        if (scheduleData.isRepeatSchedule()) {
            showView(layout_repeat);
            String repeat = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(), scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail());
            if (scheduleData.getRepeatEndType() == 2) {
                repeat += " " + "重复" + scheduleData.getRepeatMaxNums() + "次";
            } else if (scheduleData.getRepeatEndType() == 1) {
                repeat += " 截止到 " + ScheduleRepeatEndTypeActivity.getRepeatEndTimeString(scheduleData.getRepeatEndTime());
            } else if (scheduleData.getRepeatEndType() == 0) {
                repeat += " " + ScheduleRepeatEndTypeActivity.getRepeatForeverString(getApplicationContext());
            }
            tv_repeat.setText(repeat);
        } else {
            hideIfVisible(layout_repeat);
        }

        // The associated-items row is shown when the processor reports any data for the schedule's
        // relations.
        associateProcessor.loadModel(scheduleData.getRelate());
        if (!associateProcessor.isAllDataEmpty()) {
            showView(layout_associate);
        }

        headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies an invite status. 0 (pending) shows the notice flush at the top and the
     * accept/refuse toolbar, and hides the menu. 1 and 2 hide the notice, push the content down
     * 16dp, and show the comment bar and the menu. 3 is like 1 but hides the menu and the toolbar.
     * Any other value only shows the detail layout. The menu is refreshed at the end in every
     * case.
     */
    public void changeInviteStatus(int status) {
        showView(layout_scheduleDetail);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_content.getLayoutParams();
        switch (status) {
            case 0: //待确认
                showView(layout_inviteNotice);
                layoutParams.topMargin = 0;
                layout_content.setLayoutParams(layoutParams);
                showToolBar();
                moreMenuVisible = false;
                break;
            case 1: //已接收
                hideIfVisible(layout_inviteNotice);
                layoutParams.topMargin = Utils.dp2px(16.0f);
                layout_content.setLayoutParams(layoutParams);
                showCommentBar();
                moreMenuVisible = true;
                break;
            case 2: //已拒绝
                hideIfVisible(layout_inviteNotice);
                layoutParams.topMargin = Utils.dp2px(16.0f);
                layout_content.setLayoutParams(layoutParams);
                showCommentBar();
                moreMenuVisible = true;
                break;
            case 3: //静态日程
                hideIfVisible(layout_inviteNotice);
                layoutParams.topMargin = Utils.dp2px(16.0f);
                layout_content.setLayoutParams(layoutParams);
                moreMenuVisible = false;
                hideIfVisible(layout_bottomLayout);
                showCommentBar();
                break;
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void initView() {
        super.initView();
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setTitle(R.string.schedule_detail);
        headerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        attachmentContainer = new AttachmentContainer(this, false);
        layout_attachment.addView(this.attachmentContainer.getContainer());
        layout_associate.addView(associateProcessor.getDetailView().getView());
        bottomLayout.setText(getResources().getString(R.string.input_comment));
        // Either fine or coarse location permission is enough; both are requested only when both
        // are missing, and locating then starts from onRequestPermissionsResult.
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissions(ScheduleDetailActivity.this,
                    "此功能需要定位权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
        } else {
            requestLocation();
        }
    }

    @Override
    protected int getObjectTypeCode() {
        return 107;
    }

    @OnClick(R.id.schedule_comment_layout)
    public void navComment() {
        replyToComment(null);
    }

    @OnClick(R.id.schedule_accept_layout)
    public void navAccept() {
        acceptInvitation();
    }

    @OnClick(R.id.schedule_refuse_layout)
    public void navRefuse() {
        onRefuseClicked();
    }

    @OnClick(R.id.schedule_invite_layout)
    public void navInviteDetail() {
        Intent intent = new Intent(this, ScheduleInvitedDetailActivity.class);
        intent.putExtra("id", objectId);
        intent.putExtra("createdById", ownerId);
        startActivity(intent);
    }

    @OnClick(R.id.schedule_notify_layout)
    public void navNotify() {
        // The notify screen gets the whole current schedule object.
        ScheduleNotifyActivity.runActivity(this, scheduleData);
    }

    @OnClick({R.id.schedule_conference, R.id.schedule_associate_layout})
    public void navConference() {
        boolean isFrom = "conference".equals(getIntent().getStringExtra("from"));
        if (isFrom) { //从会议详情过来
            showToast(R.string.schedule_conference_has_opened);
            return;
        }
        if (!TextUtils.isEmpty(scheduleData.getConferenceId()) && scheduleData.isRelateChamber())
            HybridUriDispatch.openMeetingDetail(this, scheduleData.getConferenceId(), "schedule");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_COMMENT && resultCode == RESULT_OK) {
            fetchComments();
        } else if (requestCode == CODE_REQUEST_NOTIFY && resultCode == RESULT_OK) {
            fetchComments();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so objectId, objectType and title are already set
        // when the base class runs. Both deep-link branches read the same "id" extra.
        isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = getIntent().getStringExtra("id");
        }
        // Stored as the string "107", matching getObjectTypeCode.
        objectType = String.valueOf(107);
        isFromDaySchedule = getIntent().getBooleanExtra(IS_FROM_DAY_SCHEDULE, false);
        scheduleData = (ScheduleData) getIntent().getSerializableExtra("schedule_data");
        // Without a passed schedule the load chain starts here. From a day list, the passed
        // occurrence's times and index are saved and objectAt is computed from its start, so the
        // first requests already target that occurrence.
        if (scheduleData == null) {
            loadSchedule();
        } else if (isFromDaySchedule) {
            startAtOverride = scheduleData.getStartAt();
            endAtOverride = scheduleData.getEndAt();
            noticedAtOverride = scheduleData.getNoticedAt();
            currentN = scheduleData.getCurrentN(); //需要备份下currentN!!
            objectAt = ScheduleUtil.startOfDay(startAtOverride);
        }
        // Title string used by the base class.
        title = getResources().getString(R.string.work_schedule);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (baiDuLocationUtils != null) {
            baiDuLocationUtils.stop();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread. The event's schedule is
     * serialized with Gson and parsed again by showDetailContent, which then holds the parsed
     * object; restoreScheduleTimes is not applied on this path.
     */
    public void onEventMainThread(ScheduleDataEvent event) {
        scheduleData = event.scheduleData;
        showDetailContent(new Gson().toJson(scheduleData));
    }

    /**
     * 跳转百度地图
     */
    @Override
    public void onBaiduMapSelected() {
        // Without stored coordinates, the route uses the shown location text as destination and a
        // keyword origin. With coordinates, both ends go as latlng with coord_type bd09ll, the
        // origin taken from poiData. A malformed URI is logged and answered with a Snackbar.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            //没有坐标
            try {
                Intent intent = Intent.parseUri("intent://map/direction?origin=我的位置" +
                        "&destination=" + tv_loc.getText().toString() +
                        "&mode=driving&src=weibangong#Intent;" +
                        "scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                PelvaraLog.error(TAG, "FAILED to launch Baidu map");
                Snackbar.make(v_parent, R.string.failed_to_launch_baidu_map, Snackbar.LENGTH_LONG).show();
            }

        } else {
            try {
                // The array is read as latitude first, then longitude, as the order of appends
                // shows.
                double[] latLng = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
                StringBuilder uri = new StringBuilder();
                uri.append("intent://map/direction?");
                uri.append("origin=latlng:");
                uri.append(poiData.latitude + ",");
                uri.append(poiData.longitude);
                uri.append("|name:" + "我的位置");
                uri.append("&destination=latlng:");
                uri.append(latLng[0] + ",");
                uri.append(latLng[1]);
                uri.append("|name:" + scheduleData.getLocation());
                uri.append("&mode=driving&coord_type=bd09ll&src=weibangong#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                PelvaraLog.debug("map " + TAG, " Baidu: " + uri.toString());
                Intent intent = Intent.parseUri(uri.toString(), 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                PelvaraLog.error(TAG, "FAILED to launch Baidu map");
                Snackbar.make(v_parent, R.string.failed_to_launch_baidu_map, Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 跳转高德地图
     */
    @Override
    public void onGaodeMapSelected() {
        // Without coordinates, keyword navigation uses the location text. With coordinates, both
        // the origin from poiData and the destination are converted from BD-09 to GCJ-02 with
        // bd09ToGcj02 before the route URI is built.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            //没有坐标
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            Uri uri = Uri.parse("androidamap://keywordNavi?" +
                    "sourceApplication=weibangong&keyword=" + tv_loc.getText().toString() +
                    "&style=2");

            intent.setData(uri);
            startActivity(intent);
        } else {
            double[] latLng = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
            //把百度经纬度转成gaode经纬度
            double[] slatlng = MapUtils.bd09ToGcj02(poiData.latitude, poiData.longitude);
            double[] dlatlng = MapUtils.bd09ToGcj02(latLng[0], latLng[1]);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            StringBuilder uri = new StringBuilder();
            uri.append("androidamap://route?sourceApplication=weibangong");
            uri.append("&slat=");
            uri.append(slatlng[0]);
            uri.append("&slon=");
            uri.append(slatlng[1]);
            uri.append("&sname=" + "我的位置");
            uri.append("&dlat=");
            uri.append(dlatlng[0]);
            uri.append("&dlon=");
            uri.append(dlatlng[1]);
            uri.append("&dname=");
            uri.append(scheduleData.getLocation());
            uri.append("&dev=0&m=0&t=2");
            PelvaraLog.debug("map " + TAG, " Gaode: " + uri.toString());
            intent.setData(Uri.parse(uri.toString()));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.more) {
            handleMoreAction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads moreMenuVisible each time invalidateOptionsMenu is called.
        menu.findItem(R.id.more).setVisible(moreMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Error handler shared by all three requests. It shows the message; then an empty code shows
     * the in-page empty view, while a non-empty code closes the screen and deletes the cached
     * detail for this id and type.
     */
    public void onRequestError(String code, String error) {
        dismissDialog();
        showToast(error);

        if (TextUtils.isEmpty(code)) {
            showEmptyView();
        } else {
            finish();
            ActivitiesDetailManager.getInstance().deleteDetail(objectId, objectType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_LOCATION:
                // Only the first result is checked, which is fine location in the request order.
                // Denial shows a Snackbar and locating does not start.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(v_parent, "定位权限被禁止, 您将无法获取准确导航至日程地点," +
                            "\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
                } else {
                    requestLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 腾讯地图
     */
    @Override
    public void onTencentMapSelected() {
        // Without coordinates, the qqmap route starts from the app's own CurrentLocation and ends
        // at the location text. With coordinates, both ends are converted to GCJ-02 and sent with
        // coord_type=2.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            //没有坐标
            Intent intent = new Intent();
            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive" +
                    "&from=" + "我的位置" +
                    "&fromcoord=CurrentLocation" +
                    "&to=" + tv_loc.getText().toString().trim() +
                    "&referer=weibangong");
            intent.setData(uri);
            startActivity(intent);
        } else {
            double[] latLng = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
            double[] slatlng = MapUtils.bd09ToGcj02(poiData.latitude, poiData.longitude);
            double[] dlatlng = MapUtils.bd09ToGcj02(latLng[0], latLng[1]);
            Intent intent = new Intent();
            StringBuilder uri = new StringBuilder();
            uri.append("qqmap://map/routeplan?");
            uri.append("type=drive");
            uri.append("&from=" + "我的位置");
            uri.append("&fromcoord=");
            uri.append(slatlng[0]);
            uri.append(",");
            uri.append(slatlng[1]);
            uri.append("&to=" + scheduleData.getLocation());
            uri.append("&tocoord=");
            uri.append(dlatlng[0]);
            uri.append(",");
            uri.append(dlatlng[1]);
            uri.append("&coord_type=2");
            uri.append("&policy=0");
            uri.append("&referer=weibangong");
            PelvaraLog.debug("map " + TAG, " Tencent: " + uri.toString());
            intent.setData(Uri.parse(uri.toString()));//这里使用高德坐标的经纬度
            startActivity(intent);
        }
    }

    @OnClick(R.id.schedule_loc_nav)
    public void navToMap() {
        // Marks the tap. If there is no fix yet, the waiting dialog shows and the location
        // callback opens the chooser. For a tap before the fix, flags go 0→2 here and 2→3 in the
        // callback, which dismisses the dialog and opens the chooser.
        locationFlags |= 2;
        if ((locationFlags & 1) == 0) {
            showDialog("正在获取当前位置...");
        } else {
            openMapChooser();
        }
    }

    private void openMapChooser() {
        // Navigation needs the displayed location text; when it is empty, a Snackbar shows instead
        // of the chooser. This activity receives the chosen map through OnMapSelectedListener.
        String location = tv_loc.getText().toString();
        if (TextUtils.isEmpty(location)) {
            Snackbar.make(v_parent, R.string.wrong_location, Snackbar.LENGTH_SHORT).show();
        } else {
            MapItemDialog dialog = new MapItemDialog(this);
            dialog.setTitle(getString(R.string.find_way_by));
            dialog.setView(dialog.createView());
            dialog.setOnMapSelectedListener(this);
            dialog.show();
        }
    }

    /**
     * For status 1 it offers refusing, and for status 2 it offers accepting. Each action dismisses
     * the dialog, then runs the same flow as the bottom toolbar. Any other status leaves title and
     * action as the layout has them.
     */
    public void showAcceptRefuseDialog() {
        View view = View.inflate(this, R.layout.schedule_accept_refuse_layout, null);
        final TextView title = view.findViewById(R.id.title);
        final TextView action = view.findViewById(R.id.action);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);
        final MaterialDialog dialog = builder.build();
        if (scheduleData.getInviteStatus() == 1) {
            title.setText(String.format(getString(R.string.schedule_accepted), scheduleData.getCreatedByIdInfo().fullname));
            action.setText(R.string.refuse);
            action.setTextColor(Color.parseColor("#FA5046"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onRefuseClicked();
                }
            });
        } else if (scheduleData.getInviteStatus() == 2) {
            title.setText(String.format(getString(R.string.schedule_refused), scheduleData.getCreatedByIdInfo().fullname));
            action.setText(R.string.accept);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    acceptInvitation();
                }
            });
        }
        dialog.show();
    }

    /**
     * Failure state: hides the details, both bottom bars, the no-comment view and the divider,
     * then shows the empty layout with the failure text. It also clears the comment list, tints
     * the list and window backgrounds, dismisses the progress dialog and hides the menu.
     */
    public void showEmptyView() {
        hideIfVisible(layout_scheduleDetail);
        moreMenuVisible = false;
        hideIfVisible(layout_bottomLayout);
        hideIfVisible(bottomLayout);
        hideIfVisible(noCommentLayout);
        View viewLine = findViewById(R.id.comment_layout_line);
        viewLine.setVisibility(View.GONE);
        showView(layout_empty);
        commentListView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        commentListView.setAdapter(null);
        if (tv_error != null) {
            tv_error.setText("加载失败~");
        }
        dismissDialog();
        invalidateOptionsMenu();

    }

    public void showNote() {
        // The note row shows only for non-blank text, which is linkified. Attachment ids and new
        // attachments each also reveal the note and attachment layouts, and the two kinds are
        // handed to separate base-class setters.
        if (scheduleData.getNote() != null && !TextUtils.isEmpty(scheduleData.getNote().trim())) {
            showView(layout_note);
            showView(tv_note);
            tv_note.setText(scheduleData.getNote());
            CommonFunc.linkify(tv_note, this);
        }
        if (scheduleData.getAttachments() != null && scheduleData.getAttachments().size() > 0) {
            showView(layout_note);
            showView(layout_attachment);
            List<String> attachments = scheduleData.getAttachments();
            String[] ids = new String[attachments.size()];
            attachments.toArray(ids);
            setAttachmentIds(ids);
        }

        if (scheduleData.getNewAttachments() != null && scheduleData.getNewAttachments().size() > 0) {
            showView(layout_note);
            showView(layout_attachment);
            setAttachments(new ArrayList<>(scheduleData.getNewAttachments()));
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(ScheduleDetailActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callbacks for showUpdateModeDialog: onCurrentSelected runs for the negative button (this
     * occurrence, mode 1) and onLaterSelected for the positive button (this and later ones, mode
     * 2).
     */
    public interface UpdateModeDialogListener {
        void onCurrentSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which);

        void onLaterSelected(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

}
