/*
 * Runs the in-call screen of an audio conference held by the shared ChannelManager singleton.
 * onCreate leaves at once unless the call state is 2. Otherwise it fills the owner header and the
 * guest grid, and it joins the RTC channel only once microphone permission is held. After joining,
 * setAudioState keeps the mute and speaker flags, the audio engine and the bottom buttons in step.
 * EventBus events from the manager refresh the grid and add lines to the call log loaded from the
 * server. Leaving through the dialog, the back key, phone state 1 or a removal goes through
 * finishCurrentActivity, which hangs up, opens the finish screen and posts LeaveChannelEvent.
 */
package com.pelvara.app.oa.agora.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.AudioChannelLogAdapter;
import com.pelvara.app.oa.agora.adapter.AudioChannelUserAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.app.oa.agora.view.TimeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class AgoraAudioChannelActivity extends BaseActivity {

    @BindView(R.id.iv_audio_owner_avatar)
    SimpleDraweeView iv_ownerAvatar;
    @BindView(R.id.tv_audio_owner_name)
    TextView tv_ownerName;
    @BindView(R.id.iv_audio_mute)
    ImageView iv_ownerMute;
    @BindView(R.id.tv_audio_conference_time)
    TimeView tv_time;
    @BindView(R.id.layout_audio_mute)
    LinearLayout layout_mute;
    @BindView(R.id.layout_audio_speaker)
    LinearLayout layout_speaker;
    @BindView(R.id.rv_audio_remote_users)
    RecyclerView rv_user;
    @BindView(R.id.tv_audio_mode)
    TextView tv_mode;
    @BindView(R.id.logList)
    RecyclerView rv_log;
    @BindView(R.id.statusbar_holder)
    View statusbar_holder;

    /**
     * Both adapters are created in initViews; userAdapter stays null until then, so the click
     * handlers check it.
     */
    private AudioChannelLogAdapter logAdapter;
    private AudioChannelUserAdapter userAdapter;
    private ChannelManager channelManager;
    private AgoraUser selfUser, ownerUser;
    /**
     * Null until loadChannelLog succeeds; while it is null, events still refresh the grid but add
     * no log lines.
     */
    private LogInfo logInfo;
    /**
     * A role of 1 unlocks the inviter strings and the invite, mute and remove actions.
     * removeReason stays -1 unless a UserRemoveEvent sets it before leaving, and it is passed to
     * ChannelFinishActivity.
     */
    private int role, removeReason = -1;
    private long selfUserId;
    private String channelId;
    /**
     * Created in onCreate: 500 for button taps, and 3000 for dropping repeated events about the
     * same user.
     */
    private AntiShakeUtils clickAntiShake, eventAntiShake;


    /**
     * If the permission is already held, the channel is joined right away; otherwise request code
     * 1 is sent and onRequestPermissionsResult finishes the job.
     */
    private void requestAudioPermission() {
        if (checkPermission(Manifest.permission.RECORD_AUDIO)) {
            initData();
        } else {
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要音频权限", new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    /**
     * A role of 1 gets its own title, an extra content line and its own confirm text. Confirming
     * hangs up through finishCurrentActivity; cancelling only closes the dialog.
     */
    private void showLeaveConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (role == 1) {
            builder.title(R.string.agora_inviter_confirm_leave_channel);
            builder.content(R.string.agora_inviter_leave_channel_content);
            builder.positiveText(R.string.agora_inviter_leave_confirm);
        } else {
            builder.title(R.string.agora_invitee_confirm_leave_channel);
            builder.positiveText(R.string.agora_invitee_leave_confirm);
        }
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finishCurrentActivity();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * ownerUser and channelManager must be set before this runs, because refreshOwnerInfo reads
     * ownerUser. The third adapter argument is true when the self user created the channel.
     */
    private void initViews() {
        refreshOwnerInfo();
        userAdapter = new AudioChannelUserAdapter(this, channelManager.getGuestListExceptCreator(), channelManager.getCreatorId() == channelManager.getSelfId());
        userAdapter.setClickListener(new AudioChannelUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View view) {
                channelManager.startGroupCall(AgoraAudioChannelActivity.this);
            }

            @Override
            public void onUserClick(View view, int position, long uid) {
                onItemClickAction(uid);
            }
        });
        rv_user.setLayoutManager(new GridLayoutManager(this, 4));
        rv_user.setAdapter(userAdapter);

        logAdapter = new AudioChannelLogAdapter(this);
        rv_log.setLayoutManager(new LinearLayoutManager(this));
        rv_log.setAdapter(logAdapter);
    }

    /**
     * GETs agora/log/<sessionId>, tagged with this activity. On error it only shows a toast, so
     * logInfo stays null and later events add no log lines.
     */
    private void loadChannelLog(String sessionId) {
        BaseRequest request = PelvaraRestClient.get("agora/log/" + sessionId);
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<LogInfo>>() {

            @Override
            public void onError(String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(WbgResponse<LogInfo> response) {
                logInfo = response.data;
                refreshLogs();
            }
        });
    }

    /**
     * The dialog cannot be cancelled and its only button hangs up, so the user cannot stay in the
     * call without recording.
     */
    private void showRecordPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("请开启录音");
        builder.content("检测到录音失败，请尝试一下路径开启录音权限：\n安全中心 → 授权管理 → 应用权限管理 → 微办公(应用管理) → 录音 → 允许");
        builder.positiveText("知道了");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finishCurrentActivity();
            }
        });
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.show();
    }

    private void refreshLogs() {
        if (logInfo != null && logInfo.logs != null) {
            // Sorts in place by LogInfo's own ordering, then scrolls the list toward its end so
            // the newest entry shows.
            Collections.sort(logInfo.logs);
            logAdapter.setLogs(logInfo.logs);
            rv_log.smoothScrollToPosition(logInfo.logs.size());
        }
    }

    /**
     * Does nothing while RTC is inactive. The mute flag goes either to the header, when uid is the
     * owner, or to the matching guest in the grid; an unknown uid changes neither. Only when uid
     * is the self user are the engine, the buttons and the mode text also changed. Example: the
     * creator taps mute while unmuted with the speaker on, giving (true, true, selfUserId); the
     * header shows the mute icon, the engine mutes, and layout_mute becomes selected.
     */
    private void setAudioState(boolean mute, boolean speaker, long uid) {
        if (channelManager.isRtcActive()) {
            //大头像
            if (ownerUser.getUserId() != uid) {
                List<AgoraUser> users = channelManager.getGuestListExceptCreator();
                for (AgoraUser agoraUser : users) {
                    if (agoraUser.getUserId() == uid) {
                        agoraUser.setMuteAudio(mute);
                        // The adapter is handed the same list again, so it redraws the flag that
                        // was just changed.
                        userAdapter.setUsers(users);
                        break;
                    }
                }
            } else {
                ownerUser.setMuteAudio(mute);
                refreshOwnerInfo();
            }
            //底部麦克风，扬声器按钮
            if (uid == selfUserId) {
                selfUser.setMuteAudio(mute);
                selfUser.setSpeaker(speaker);
                channelManager.muteLocalAudio(mute);
                channelManager.setSpeakerphone(speaker);
                layout_mute.setSelected(mute);
                layout_speaker.setSelected(speaker);
                if (speaker) {
                    tv_mode.setText(R.string.agora_speaker_mode);
                } else {
                    tv_mode.setText(R.string.agora_listening_mode);
                }
            }
        }
    }

    /**
     * The avatar URL is the contact's avatar plus "-small". If the contact book has no entry, the
     * old name and avatar stay, but the mute icon is still updated.
     */
    private void refreshOwnerInfo() {
        Contact contact = ContactDoc.getInstance().getContact(ownerUser.getUserId());
        if (contact != null) {
            iv_ownerAvatar.setImageURI(Uri.parse(contact.getAvatar() + "-small"));
            tv_ownerName.setText(contact.getFullName());
        }
        if (ownerUser.isMuteAudio()) {
            iv_ownerMute.setVisibility(View.VISIBLE);
        } else {
            iv_ownerMute.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // Any non-zero join result leaves the call.
        if (channelManager.joinRtcChannel() != 0) {
            finishCurrentActivity();
            return;
        }
        tv_mode.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟后切换一次本地静音状态
                channelManager.muteLocalAudio(true);
                // One second after joining, the engine is forced to muted and then set back to
                // selfUser's flag. setAudioState below has already set that flag to unmuted by
                // then, unless the user tapped mute in that second.
                channelManager.muteLocalAudio(selfUser.isMuteAudio());
            }
        }, 1000);
        // The call starts unmuted with the speaker on, and the buttons and mode text show that.
        setAudioState(false, true, selfUserId);

        channelManager.startHeartbeat();
        loadChannelLog(channelId);
        long channelCreateTime = channelManager.getChannelCreatedAt();
        long timeOffset = channelManager.getTimeOffset();
        // The timer starts at the call's age on the shared clock. Example: if elapsedRealtime plus
        // offset is 1,060,000 and the channel was created at 1,000,000, the timer starts from
        // 60,000.
        tv_time.start(SystemClock.elapsedRealtime() + timeOffset - channelCreateTime);
    }

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraAudioChannelActivity.class);
        // The new-task flag lets callers outside an activity, such as the channel manager, open
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The screen is left only through the hang-up callback. onError calls onSuccess, so a failed
     * hang-up still closes the contact screens, opens the finish screen with the channel id,
     * removeReason, 0 and role, and posts the leave event.
     */
    public void finishCurrentActivity() {
        dismissDialog();
        channelManager.hangUp(new ChannelManager.Callback() {

            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraAudioChannelActivity.this, channelId, removeReason, 0, role);
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }


            @Override
            public void onError(String msg) {
                onSuccess();
            }
        });
    }

    @OnClick({R.id.tv_audio_hang_up})
    public void hangUp(View view) {
        // Taps within 500 of the last one are ignored.
        if (clickAntiShake.isShaking()) {
            return;
        }
        showLeaveConfirmDialog();
    }

    @OnClick({R.id.layout_audio_mute})
    public void mute(View view) {
        // userAdapter is null before initViews has run, and selfUser is only used after that
        // point.
        if (userAdapter == null || clickAntiShake.isShaking()) {
            return;
        }
        // Toggles mute and keeps the current speaker setting.
        boolean mute = !selfUser.isMuteAudio();
        setAudioState(mute, selfUser.isSpeaker(), selfUserId);
    }


    @OnClick({R.id.layout_audio_speaker})
    public void speaker(View view) {
        if (userAdapter == null || clickAntiShake.isShaking()) {
            return;
        }
        // Toggles the speaker and keeps the current mute setting.
        setAudioState(selfUser.isMuteAudio(), !selfUser.isSpeaker(), selfUserId);
    }

    @Override
    public void onBackPressed() {
        showLeaveConfirmDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen show over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_agora_audio_channel);
        StatusBarCompat.setTranslucent(this, true);
        // Registered before the call-state check, so events can arrive even when onCreate returns
        // early. That is why the contact-book handler checks for null.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        clickAntiShake = new AntiShakeUtils(500);
        eventAntiShake = new AntiShakeUtils(3000);
        statusbar_holder.getLayoutParams().height = Utils.getStatusBarHeight(this);
        channelManager = ChannelManager.getInstance();
        // Any call state other than 2 closes the screen without hanging up.
        if (channelManager.getCallState() != 2) {
            finish();
            return;
        }
        // All identity fields are read from the manager before initViews, because the views depend
        // on them.
        role = channelManager.getJoinType();
        channelId = channelManager.getSessionId();
        selfUserId = channelManager.getSelfId();
        selfUser = channelManager.getSelfUser();
        ownerUser = channelManager.getCreatorUser();
        initViews();
        requestAudioPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserPreJoinEvent event) {
        // If any id in the batch was seen for this event within 3000, the whole event is dropped,
        // grid and log included.
        for (long uid : event.userIds) {
            if (eventAntiShake.isShakingFor(uid + "UserPreJoinEvent")) {
                return;
            }
        }
        userAdapter.setUsers(channelManager.getGuestListExceptCreator());
        if (logInfo != null) {
            // Logged as type 9 at the current shared-clock time, the same sum used for the header
            // timer.
            logInfo.add(event.userIds, 9, SystemClock.elapsedRealtime() + channelManager.getTimeOffset());
        }
        refreshLogs();
    }

    /**
     * Only guests in the manager's map open a dialog; the owner's header has no click action here.
     * The dialog shows waiting-state actions for status 1 or 6, an in-call timer for status 3, and
     * the remove action for role 1 in any status.
     */
    public void onItemClickAction(long uid) {
        final AgoraUser user = channelManager.getGuestUsers().get(uid);
        if (user == null) {
            return;
        }
        View view = View.inflate(this, R.layout.agora_audio_user_detail_layout, null);
        SimpleDraweeView iv_avatar = view.findViewById(R.id.user_avatar);
        TextView tv_name = view.findViewById(R.id.user_name);
        final TimeView tv_status = view.findViewById(R.id.user_status);
        View layout_status = view.findViewById(R.id.view_user_status);
        TextView tv_invite = view.findViewById(R.id.user_invite);
        View layout_invite = view.findViewById(R.id.view_user_invite);
        TextView tv_mute = view.findViewById(R.id.user_mute);
        View layout_mute = view.findViewById(R.id.view_user_mute);
        TextView tv_remove = view.findViewById(R.id.user_remove);
        View layout_remove = view.findViewById(R.id.view_user_remove);
        View btn_back = view.findViewById(R.id.back);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.customView(view, false);
        final MaterialDialog dialog = builder.build();

        iv_avatar.setImageURI(Uri.parse(user.getContact().getAvatar() + "-small"));
        tv_name.setText(user.getContact().getFullName());
        switch (user.getStatus()) {
            case 1:
            case 6:
                tv_status.setText("等待接听...");
                layout_status.setVisibility(View.VISIBLE);
                if (role == 1) {
                    tv_invite.setVisibility(View.VISIBLE);
                    layout_invite.setVisibility(View.VISIBLE);
                    tv_invite.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            dialog.dismiss();
                            channelManager.inviteSingleUser(AgoraAudioChannelActivity.this, user.getUserId());
                        }
                    });
                }
                break;
            case 3:
                // The in-call time is the wall clock minus the guest's join time, not the shared
                // clock used by the header timer.
                tv_status.start(System.currentTimeMillis() - user.getJoinTime(), "通话中");
                layout_status.setVisibility(View.VISIBLE);
                if (role == 1) {
                    layout_mute.setVisibility(View.VISIBLE);
                    // The mute action is offered only while the guest is unmuted; there is no
                    // unmute action.
                    if (!user.isMuteAudio()) {
                        tv_mute.setVisibility(View.VISIBLE);
                        tv_mute.setText("关闭麦克风");
                        tv_mute.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dialog.dismiss();
                                channelManager.muteUser(user.getUserId());
                            }
                        });
                    }
                }
                break;
        }
        if (role == 1) {
            layout_remove.setVisibility(View.VISIBLE);
            tv_remove.setVisibility(View.VISIBLE);
            tv_remove.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dialog.dismiss();
                    channelManager.kickOut(user.getUserId());
                }
            });
        }
        btn_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });
        // Stops the per-dialog timer however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tv_status.stop();
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the activity is brought back after the call has ended, it closes without hanging up
        // again.
        if (channelManager.getCallState() != 2) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches requestAudioPermission. A denied or empty result shows the blocking
        // dialog, which hangs up.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                showRecordPermissionDialog();
            }
        }
    }

    public void onEventMainThread(UserJoinedEvent event) {
        // Repeats for the same user within 3000 are dropped. The log uses type 1 and the event's
        // own time.
        if (eventAntiShake.isShakingFor(event.userId + "UserJoinedEvent")) {
            return;
        }
        userAdapter.setUsers(channelManager.getGuestListExceptCreator());
        if (logInfo != null) {
            logInfo.add(event.userId, 1, event.time);
        }
        refreshLogs();
    }

    public void onEventMainThread(UserRemoveEvent event) {
        for (long uid : event.userIds) {
            if (eventAntiShake.isShakingFor(uid + "UserRemoveEvent")) {
                return;
            }
        }
        // Removing the self user, or leaving the grid empty, ends the call and passes the event's
        // reason to the finish screen. Because hang-up is asynchronous, the log below is still
        // updated.
        if (event.includesSelf) {
            removeReason = event.reason;
            finishCurrentActivity();
        } else {
            userAdapter.setUsers(channelManager.getGuestListExceptCreator());
            if (channelManager.getGuestListExceptCreator().size() <= 0) {
                removeReason = event.reason;
                finishCurrentActivity();
            }
        }
        if (logInfo != null) {
            // The removal reason doubles as the log entry type.
            logInfo.add(event.userIds, event.reason, event.time);
        }
        refreshLogs();
    }


    public void onEventMainThread(UserMuteAudioEvent event) {
        long uid = event.userId;
        // The event carries only an id, so the current flags are read from the manager. For the
        // self user this also applies them to the engine again.
        AgoraUser user = channelManager.getUser(uid);
        if (user == null) {
            return;
        }
        setAudioState(user.isMuteAudio(), user.isSpeaker(), uid);
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only state 1 ends the call; other states are ignored.
        if (event.state == 1) {
            finishCurrentActivity();
        }
    }

    public void onEventMainThread(OnContactBookChanged event) {
        // Both checks cover events that arrive after an early return in onCreate, or before
        // initViews has run.
        if (userAdapter != null) {
            userAdapter.setUsers(channelManager.getGuestListExceptCreator());
        }
        if (ownerUser != null) {
            refreshOwnerInfo();
        }
    }
}
