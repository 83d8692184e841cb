/*
 * Runs the video conference screen on top of the shared ChannelManager singleton. onCreate picks a
 * portrait or landscape layout and checks the call state. It then asks for audio permission, then
 * camera permission, and only after both does initData join the RTC channel on the first layout
 * pass and start the heartbeat, the log load and the timer. From then on, click handlers and
 * EventBus onEventMainThread handlers flip AgoraUser flags, redraw the speaker area, user list,
 * counters and role-based controls, and append entries to the shared LogInfo. Leaving, removal,
 * refused permissions, a failed join and a ringing phone all end through finishCurrentActivity.
 */
package com.pelvara.app.oa.agora.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.VideoChannelUserAdapter;
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.event.FirstRemoteVideoDecodedEvent;
import com.pelvara.app.oa.agora.event.HandUpDownEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.QualityEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.RtcStatsEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserMuteVideoEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.event.VolumeEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.app.oa.agora.utils.FloatingPermissionUtils;
import com.pelvara.app.oa.agora.utils.NotificationPermissionUtils;
import com.pelvara.app.oa.agora.view.TimeView;
import com.pelvara.app.oa.agora.view.VideoApplyDialog;
import com.pelvara.app.oa.agora.view.VideoHandUpDialog;
import com.pelvara.app.oa.agora.view.VideoLogDialog;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** 视频聊天 */
public class AgoraVideoChannelActivity extends BaseActivity {

    /**
     * Besides showing video, this frame is the tap target that toggles the control panel, and
     * refreshLocalUser passes it to the adapter's static status helper for the current speaker.
     */
    @BindView(R.id.bigScreen)
    FrameLayout layout_video;// 视频显示界面
    @BindView(R.id.layout_user_status)
    LinearLayout layout_status;// 主发言人状态
    @BindView(R.id.users)
    RecyclerView rv_users;// 视频用户列表
    @BindView(R.id.layout_agora_mute)
    LinearLayout layout_muteAudio;// 静音
    @BindView(R.id.layout_agora_close_camera)
    LinearLayout layout_closeCamera;// 关闭摄像头
    @BindView(R.id.layout_agora_switch_camera)
    LinearLayout layout_switchCamera;// 切换摄像头
    @BindView(R.id.layout_agora_manager)
    LinearLayout layout_manager;// 管理会议
    @BindView(R.id.layout_agora_handup)
    LinearLayout layout_handup;// 我有问题
    @BindView(R.id.options)
    LinearLayout layout_options;// 操作项
    @BindView(R.id.contentRoot)
    RelativeLayout layout_root;// 会议界面的根布局

    @BindView(R.id.statusbar_holder)
    View view_status_bar;// 状态栏占位View
    @BindView(R.id.tv_video_time)
    TimeView tv_time;// 会议计时器
    @BindView(R.id.tv_hand_up_list)
    TextView tv_hand_up_list;// 我有问题列表
    @BindView(R.id.tv_join_channel)
    TextView tv_join_channel;// 加入频道
    @BindView(R.id.ll_net_speed)
    LinearLayout ll_net_speed;// 网速信息
    @BindView(R.id.iv_net_status)
    View iv_net_status;// 网络状态
    @BindView(R.id.tv_net_speed)
    TextView tv_net_speed;// 网络速度
    @BindView(R.id.tv_log)
    TextView tv_log;// 查看日志
    @BindView(R.id.tv_user_number)
    TextView tv_userNumber;// 正在发言和未发言数量
    @BindView(R.id.tv_status)
    TextView tv_status;// 发言人的网络状态
    @BindView(R.id.tv_local_name)
    TextView tv_localName;// 发言人的名称
    @BindView(R.id.agora_remote_mute_audio)
    ImageView iv_remote_muteAudio;// 发言人是否静音
    @BindView(R.id.tv_close_camera)
    TextView tv_closeCamera;// 关闭或开启摄像头文字提示
    @BindView(R.id.iv_audio_minimize)
    ImageView iv_minimize;// 会议最小化按钮
    @BindView(R.id.tv_video_close)
    TextView tv_closeVideo;// 关闭视频或退出会议文字提示

    /**
     * Set from ChannelManager.getInstance() in onCreate. Every handler here reads call state,
     * users, speaker and role checks through it and sends engine calls through it.
     */
    private ChannelManager channelManager;

    /**
     * The three dialogs are created once in setupViews and kept across orientation changes. The id
     * lists they return back the creator's hand-up and apply banners.
     */
    private VideoHandUpDialog handUpDialog;// 查看我有问题对话框
    private VideoApplyDialog applyDialog;// 查看加入会议申请对话框
    private VideoLogDialog logDialog;// 退会统计明细对话框

    /**
     * isPanelHidden becomes false at the start of showControls but true only at the end of
     * hideControls. While isAnimating is true, taps on the video area are ignored, so a second
     * toggle cannot start mid-animation.
     */
    private boolean isPanelHidden;// 面板是否已隐藏
    private boolean isAnimating;// 动画中

    /**
     * channelId, userId and role are copied from the manager once in onCreate and not read again.
     * role is compared with 1 only to pick the leave dialog texts; control visibility asks the
     * manager instead.
     */
    private String channelId;
    private long userId;// 我的Id
    private int role;// 我的角色

    private VideoChannelUserAdapter userAdapter;
    /**
     * Every click handler returns early when clickGuard reports shaking. eventGuard is a separate
     * guard, built with 3000 instead of 500, that is asked per user id and event type before
     * channel events are handled.
     */
    private AntiShakeUtils clickGuard;
    private AntiShakeUtils eventGuard;

    /**
     * Set wherever a layout is chosen. It selects the list direction and item size in setupViews,
     * the dialog window layouts, and the animation axes in showControls and hideControls.
     */
    private boolean isLandscape = false;

    /**
     * Stays -1 unless a UserRemoveEvent that includes this user stores its reason.
     * finishCurrentActivity passes the value to ChannelFinishActivity.
     */
    private int removeReason = -1;// T出会议原因
    /**
     * Starts as an empty LogInfo, so events can be logged before loadLogInfo's response replaces
     * the whole object.
     */
    private LogInfo logInfo = new LogInfo();// 退会统计信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮，锁屏时亮屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The same layout choice is made again in onConfigurationChanged. ButterKnife must bind
        // after setContentView so the fields point at views of the chosen layout.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 不全屏显示页面
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_port);
            ButterKnife.bind(this);
            isLandscape = false;
        } else {
            // 全屏显示页面
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_land);
            ButterKnife.bind(this);
            isLandscape = true;
        }
        StatusBarCompat.setTranslucent(this, true);
        // Registration happens before the call-state check, so the early exit below has to
        // unregister again before finishing.
        EventBus.getDefault().register(this);

        clickGuard = new AntiShakeUtils(500);
        eventGuard = new AntiShakeUtils(3000);
        channelManager = ChannelManager.getInstance();
        // Any call state other than 2 closes the screen before identity, views or permissions are
        // touched.
        if (channelManager.getCallState() != 2) {
            EventBus.getDefault().unregister(this);
            finish();
            return;
        }
        role = channelManager.getJoinType();
        channelId = channelManager.getSessionId();
        userId = channelManager.getSelfId();
        // Views and dialogs are built before permissions are asked, so they exist even when the
        // user refuses and the refusal dialog ends the call.
        setupViews();
        checkAudioPermission();
    }

    /**
     * First step of the chain audio → camera → initData. When audio is missing, request code 1
     * returns through onRequestPermissionsResult, which either resumes the chain or shows the
     * refusal dialog.
     */
    private void checkAudioPermission() {
        if (!checkPermission(Manifest.permission.RECORD_AUDIO)) {
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要音频权限",
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            checkCameraPermission();
        }
    }

    /**
     * Second step. Request code 2 asks for camera and external storage together, but
     * onRequestPermissionsResult decides only on the first result.
     */
    private void checkCameraPermission() {
        if (!checkPermission(Manifest.permission.CAMERA)) {
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要拍照和读写权限",
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else {
            initData();
        }
    }

    /**
     * Defers the channel join until the root layout has been laid out once. All setup that depends
     * on a joined channel lives inside the listener.
     */
    private void initData() {
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the join runs on the first layout pass
                // only, even though the root is laid out again many times later.
                layout_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Any nonzero result from joinRtcChannel ends the call through the normal exit
                // path. Nothing below runs in that case.
                int result = channelManager.joinRtcChannel();
                if (result != 0) {
                    finishCurrentActivity();// 加入Rtc频道失败,结束当前会议
                    return;
                }
                // 初始化RTC频道数据
                channelManager.getSelfUser().setMuteVideo(false);// 默认开启视频
                // These run only after a successful join. refreshControls also pushes the self
                // user's mute flags to the engine, so the video flag set just above takes effect
                // there.
                updateUserNumber();
                refreshControls();
                refreshLocalUser();
                refreshUserList();

                // 开始心跳
                channelManager.startHeartbeat();

                // 读取当前退会统计日志
                loadLogInfo(channelId);
                // 计时器
                long channelCreatedAt = channelManager.getChannelCreatedAt();
                long timeOffset = channelManager.getTimeOffset();
                // The timer starts at the time already elapsed since the channel was created, on
                // the same offset-corrected clock used for log timestamps. For example, with
                // timeOffset + elapsedRealtime = 1,000,600,000 and channelCreatedAt =
                // 1,000,000,000, it starts at 600,000.
                tv_time.start(timeOffset + SystemClock.elapsedRealtime() - channelCreatedAt, "通话中");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when runActivity hits this existing instance, since getIntent sets
        // REORDER_TO_FRONT. A call state other than 2 makes the screen finish.
        if (channelManager.getCallState() != 2) {
            finish();
        }
        // Back from the floating window or the notification, the call shows here again.
        channelManager.hideCallingViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs instead of recreation only when the activity is declared to handle orientation
        // changes itself. The instance keeps channelManager, the dialogs and logInfo, but every
        // bound view is replaced by the new layout.
        super.onConfigurationChanged(newConfig);
        // The old timer view is about to be dropped with the old layout, so its value is read
        // first and passed to the new timer below.
        long timeValue = tv_time.getTime();// 计时器的旧时间值
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 不全屏显示页面
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_port);
            ButterKnife.bind(this);
            isLandscape = false;
        } else {
            // 全屏显示页面
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_land);
            ButterKnife.bind(this);
            isLandscape = true;
        }
        tv_time.start(timeValue, "通话中");
        // setupViews builds a fresh adapter for the new list direction and item size. It reuses
        // the existing dialogs and only switches their window layout.
        setupViews();
        updateUserNumber();
        refreshControls();
        refreshLocalUser();
        refreshUserList();
        // The banners are rebuilt from the dialogs' current id lists. Both dialogs exist because
        // setupViews already ran in onCreate.
        updateHandUp(handUpDialog.getHandUpIds());
        updateApply(applyDialog.getApplyIds());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 needs exactly one result, and it must be granted. Code 2 looks only at index 0,
        // which is the camera permission, so the storage result does not decide whether initData
        // runs.
        if (requestCode == 1) {
            //同意授权
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                showPermissionDeniedDialog(1);
            }
        }
        if (requestCode == 2) {
            //同意授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                showPermissionDeniedDialog(2);
            }
        }
    }

    /** 权限被拒绝时的提示弹框，确认后退出会议 */
    private void showPermissionDeniedDialog(int permissionType) {
        // Type 1 gets the recording texts and type 2 the camera texts. Any other type would show a
        // dialog with only the button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (permissionType == 1) {
            builder.title("请开启录音权限");
            builder.content("检测到录音权限失败，请尝试以下路径开启录音权限：\n安全中心 → 授权管理 → 应用权限管理 → 示例应用（应用管理）→ 录音 → 允许");
        } else if (permissionType == 2) {
            builder.title("请开启相机权限");
            builder.content("检测到相机权限失败，请尝试以下路径开启相机权限：\n安全中心 → 授权管理 → 应用权限管理 → 示例应用（应用管理）→ 相机 → 允许");
        }
        builder.positiveText("知道了");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finishCurrentActivity();
            }
        });
        // Back and outside taps cannot close the dialog, so the only way out is the button, which
        // ends the call.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.show();
    }

    private void setupViews() {
        // In landscape the list is a vertical column. Items are one fifth of screen height less
        // 44dp, and the list is 1.4 items wide. For example, 1080px height with 44dp at 132px
        // gives (1080−132)/5 = 189px items and a 264px list. Portrait does the same with screen
        // width and a list 1.3 items high.
        if (isLandscape) {
            int height = (int) (Utils.getScreenHeight(this) - Utils.dp2px(44));
            int itemSize = height / 5;// 用户列表item的宽高
            rv_users.getLayoutParams().width = (int) (itemSize * 1.4);
            rv_users.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            userAdapter = new VideoChannelUserAdapter(this,
                    channelManager.isCreator(userId), isLandscape, itemSize);
        } else {
            view_status_bar.getLayoutParams().height = Utils.getStatusBarHeight(this);
            int width = (int) (Utils.getScreenWidth(this) - Utils.dp2px(44));
            int itemSize = width / 5;// 用户列表item的宽高
            rv_users.getLayoutParams().height = (int) (itemSize * 1.3);// 用户列表高度比列表item高度多0.3
            rv_users.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            userAdapter = new VideoChannelUserAdapter(this,
                    channelManager.isCreator(userId), isLandscape, itemSize);
        }
        rv_users.setAdapter(userAdapter);
        // Tapping the join item starts a group call from this screen. Tapping a user makes them
        // the current speaker and redraws both the big view and the list.
        userAdapter.setClickListener(new VideoChannelUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View v) {
                // 邀请加入
                channelManager.startGroupCall(AgoraVideoChannelActivity.this);
            }

            @Override
            public void onUserClick(View user, long userId) {
                // 切换发言人
                channelManager.setCurrentSpeaker(userId);
                refreshLocalUser();
                refreshUserList();
            }
        });

        // 创建"我有话说"对话框
        if (handUpDialog == null) {
            // Only the first setupViews call creates each dialog, so their lists survive rotation.
            // Later calls only switch the window layout.
            handUpDialog = new VideoHandUpDialog(this, isLandscape);
        }
        handUpDialog.setWindowLayout(isLandscape);

        // 创建"加入会议"的申请对话框
        if (applyDialog == null) {
            applyDialog = new VideoApplyDialog(this, isLandscape);
        }
        applyDialog.setWindowLayout(isLandscape);

        // 创建"退会统计明细"对话框
        if (logDialog == null) {
            logDialog = new VideoLogDialog(this, isLandscape);
        }
        logDialog.setWindowLayout(isLandscape);
        // The listener reads the logInfo field when it fires, so read() is called on whatever
        // LogInfo is current at that moment, including one replaced by loadLogInfo.
        logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                logInfo.read();
            }
        });

        // A tap shows the panel when it is hidden and hides it otherwise. The tap is ignored while
        // either animation is running.
        layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {
                    return;
                }
                if (isPanelHidden) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It always goes through the leave confirmation.
        showLeaveConfirmDialog();
    }

    private void showLeaveConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Role 1 gets its own title, content and confirm text. Any other role gets a title and
        // confirm text without content.
        if (role == 1) {
            builder.title(R.string.agora_inviter_confirm_leave_channel);
            builder.content(R.string.agora_inviter_leave_channel_content);
            builder.positiveText(R.string.agora_inviter_leave_confirm);
        } else {
            builder.title(R.string.agora_invitee_confirm_leave_channel);
            builder.positiveText(R.string.agora_invitee_leave_confirm);
        }
        builder.negativeText(R.string.agora_dialog_cancel);
        // Only the positive button leaves. The negative button just dismisses the dialog, and the
        // call continues.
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
     * Shared exit path for leaving, being removed, denied permissions and incoming
     * calls. The order is: close dialogs, hang up, close contact screens, open the finish screen,
     * broadcast LeaveChannelEvent, finish.
     */
    private void finishCurrentActivity() {
        dismissDialog();
        // onError calls onSuccess, so the screen leaves the same way whether or not hangUp
        // succeeds. The finish screen receives removeReason, which is -1 unless a removal set it,
        // plus 2 and the stored role.
        AgoraVideoChannelActivity.this.channelManager.hangUp(new ChannelManager.Callback() {
            @Override
            public void onError(String error) {
                onSuccess();
            }

            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(
                        AgoraVideoChannelActivity.this, channelId, removeReason, 2, role);
                EventBus.getDefault().post(new LeaveChannelEvent());// 退出会议
                finish();
            }
        });
    }

    /** 加载日志操作信息 */
    private void loadLogInfo(String channelId) {
        // Fetches agora/log/<channelId>, tagged with this activity. On success the whole logInfo
        // field is replaced by the response data; on error only a toast appears.
        BaseRequest request = PelvaraRestClient.get("agora/log/" + channelId);
        request.tag(this);
        // The cast relies on PelvaraRestClient.get returning a GetRequest.
        GetRequest getRequest = (GetRequest) request;
        getRequest.execute(new WbgResponseCallback<WbgResponse<LogInfo>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onSuccess(WbgResponse<LogInfo> response) {
                logInfo = response.data;
            }
        });
    }

    @OnClick(R.id.iv_audio_minimize)
    public void minimizeVideo(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        // Both notification and overlay permission are required. With them, the floating window is
        // set up and the whole task moves to the back without hanging up; without them, only a
        // toast appears.
        if (NotificationPermissionUtils.isNotificationEnabled(this) && FloatingPermissionUtils.hasOverlayPermission(this)) {
            // 初始化视频悬浮窗
            channelManager.initFloatingWindow();
            moveTaskToBack(true);
        } else {
            showToast(R.string.agora_permissions_un_granted);
        }
    }

    @OnClick(R.id.layout_agora_manager)
    public void channelManager(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        // Opens the management screen. refreshControls shows this button only in creator mode.
        AgoraManagerActivity.runActivity(this);
    }

    @OnClick(R.id.layout_agora_mute)
    public void muteAudio(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        AgoraUser agoraUser = channelManager.getSelfUser();
        if (agoraUser == null) {
            return;
        }
        // Flips the self user's mute flag, then runs the same handler a remote mute event would.
        // That handler pushes the flag to the engine and the button only when the self user is a
        // guest, while refreshControls pushes it for every role.
        agoraUser.setMuteAudio(!agoraUser.isMuteAudio());
        onEventMainThread(new UserMuteAudioEvent(agoraUser.getUserId()));
    }

    @OnClick(R.id.layout_agora_close_camera)
    public void closeCamera(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        AgoraUser agoraUser = channelManager.getSelfUser();
        if (agoraUser == null) {
            return;
        }
        // Same pattern as muteAudio, for the camera. The video handler updates the engine, button
        // text and selection only for a self user who is a guest.
        agoraUser.setMuteVideo(!agoraUser.isMuteVideo());
        onEventMainThread(new UserMuteVideoEvent(agoraUser.getUserId()));
    }

    @OnClick(R.id.layout_agora_switch_camera)
    public void switchCamera(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        channelManager.switchCamera();
    }

    @OnClick(R.id.layout_agora_handup)
    public void hangup(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        AgoraUser user = channelManager.getSelfUser();
        if (user == null) {
            return;
        }
        // The flag is flipped locally before the request, and its new value is sent as the handUp
        // parameter. On error only a toast is shown, and the flag keeps its new value.
        user.setHandUp(!user.isHandUp());
        BaseRequest baseRequest = PelvaraRestClient.get("agora/broadcast/hand_up");
        baseRequest.tag(this);
        baseRequest.param("channelId", channelId);
        baseRequest.param("handUp", String.valueOf(user.isHandUp()));
        baseRequest.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                App.showToast(errMsg);
            }
        });
    }

    @OnClick(R.id.tv_log)
    public void showLog(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        // Each list dialog opens only when it is not already showing. The log dialog is handed the
        // current logInfo, while the hand-up and apply dialogs load their lists themselves.
        if (logDialog != null) {
            Dialog dialog = logDialog;
            if (!dialog.isShowing()) {
                logDialog.showLogs(logInfo);
            }
        }
    }

    @OnClick(R.id.tv_hand_up_list)
    public void showHandUpList(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        if (handUpDialog != null) {
            Dialog dialog = handUpDialog;
            if (!dialog.isShowing()) {
                handUpDialog.loadHandUpList();
            }
        }
    }

    @OnClick(R.id.tv_join_channel)
    public void showApplyList(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        if (applyDialog != null) {
            Dialog dialog = applyDialog;
            if (!dialog.isShowing()) {
                applyDialog.loadApplyList();
            }
        }
    }

    @OnClick(R.id.tv_video_close)
    public void closeVideo(View v) {
        if (clickGuard.isShaking()) {
            return;
        }
        showLeaveConfirmDialog();
    }

    private void refreshLocalUser() {
        // Redraws the big speaker area for the manager's current speaker: full name, mute or
        // speaking icon, and the status view through the adapter's static helper. If the speaker
        // id is not found, nothing changes.
        long speakerId = channelManager.getCurrentSpeakerId();
        AgoraUser agoraUser = channelManager.getUser(speakerId);
        if (agoraUser == null) {
            return;
        }
        Contact contact = agoraUser.getContact();
        tv_localName.setText(contact.getFullName());

        // 刷新静音图标
        refreshMuteAudioIcon();
        VideoChannelUserAdapter.updateStatusView(agoraUser, layout_video, tv_status);
    }

    private void refreshUserList() {
        userAdapter.updateItems();
    }

    /**
     * The current speaker can be in one of three states. Muted shows the static mute image.
     * Speaking shows the running volume animation. Neither stops the animation and hides the icon.
     * Nothing changes when the speaker is not found.
     */
    private void refreshMuteAudioIcon() {
        long speakerId = channelManager.getCurrentSpeakerId();
        AgoraUser agoraUser = channelManager.getUser(speakerId);
        if (agoraUser == null) {
            return;
        }
        if (agoraUser.isMuteAudio()) {
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            // A running animation is stopped before the static image replaces it.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            iv_remote_muteAudio.setImageResource(R.drawable.agora_remote_mute_audio);
            iv_remote_muteAudio.setVisibility(View.VISIBLE);
        } else {
            if (agoraUser.isSpeaking()) {
                Drawable drawable = iv_remote_muteAudio.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animatableDrawable = (AnimationDrawable) drawable;
                    if (!animatableDrawable.isRunning()) {
                        animatableDrawable.start();
                    }
                } else {
                    // The drawable is cast right after setImageResource, so agora_volume_gif must
                    // inflate to an AnimationDrawable.
                    iv_remote_muteAudio.setImageResource(R.drawable.agora_volume_gif);
                    AnimationDrawable animatableDrawable = (AnimationDrawable) iv_remote_muteAudio.getDrawable();
                    animatableDrawable.start();
                }
                iv_remote_muteAudio.setVisibility(View.VISIBLE);
            } else {
                Drawable drawable = iv_remote_muteAudio.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                iv_remote_muteAudio.setVisibility(View.GONE);
            }
        }
    }

    private void updateUserNumber() {
        // Fills the four placeholders of agora_video_number: joined guests, guest list size minus
        // one, joined audiences, and full audience list size. For example, 3 guests with 2 joined
        // and 4 audiences with 1 joined give 2, 2, 1, 4.
        int joinedGuestCount = channelManager.countJoinedGuests();
        int unJoinedGuestCount = channelManager.getGuestUsers().size() - 1;

        int joinedAudienceCount = channelManager.countJoinedAudiences();
        int unJoinedAudienceCount = channelManager.getAudienceUsers().size();

        String text = getString(R.string.agora_video_number, joinedGuestCount, unJoinedGuestCount, joinedAudienceCount, unJoinedAudienceCount);
        tv_userNumber.setText(text);
    }

    private void refreshControls() {
        AgoraUser agoraUser = channelManager.getSelfUser();
        if (agoraUser == null) {
            return;
        }
        // The engine always gets the self user's current mute flags first, whatever the role.
        channelManager.muteLocalAudio(agoraUser.isMuteAudio());
        channelManager.muteLocalVideo(agoraUser.isMuteVideo());

        // Creator mode shows mute, camera, switch and manage, and applies both banners. Guest mode
        // shows only the media controls. Audience mode shows only the hand-up button, selected by
        // the hand-up flag. A user who matches no role keeps whatever was shown before.
        if (channelManager.isCreator(userId)) {// 创建者模式
            layout_muteAudio.setVisibility(View.VISIBLE);
            layout_muteAudio.setSelected(agoraUser.isMuteAudio());
            layout_switchCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setSelected(agoraUser.isMuteVideo());
            tv_closeCamera.setText(agoraUser.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);

            layout_manager.setVisibility(View.VISIBLE);
            layout_handup.setVisibility(View.GONE);
            tv_closeVideo.setText("结束会议");

            updateHandUp(handUpDialog.getHandUpIds());
            updateApply(applyDialog.getApplyIds());
        } else if (channelManager.isGuest(userId)) {// 通话模式
            layout_muteAudio.setVisibility(View.VISIBLE);
            layout_muteAudio.setSelected(agoraUser.isMuteAudio());
            layout_switchCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setSelected(agoraUser.isMuteVideo());
            tv_closeCamera.setText(agoraUser.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);

            layout_manager.setVisibility(View.GONE);
            layout_handup.setVisibility(View.GONE);
            tv_closeVideo.setText("退出会议");

            // For non-creators these null calls return at the creator check in updateHandUp and
            // updateApply.
            updateHandUp(null);
            updateApply(null);
        } else if (channelManager.isAudience(userId)) {// 观众模式
            layout_muteAudio.setVisibility(View.GONE);
            layout_switchCamera.setVisibility(View.GONE);
            layout_closeCamera.setVisibility(View.GONE);

            layout_manager.setVisibility(View.GONE);
            layout_handup.setVisibility(View.VISIBLE);

            tv_closeVideo.setText("退出会议");

            layout_handup.setSelected(agoraUser.isHandUp());

            updateApply(null);
            updateHandUp(null);
        }
    }

    public void updateHandUp(List<Long> handUpIds) {
        // Only the creator acts. Null or empty hides the banner. Otherwise the count goes into the
        // text, for example 3 ids give the text with 3, and the scale-in plays. The dialog
        // refreshes unless the list was null.
        if (!channelManager.isCreator(userId)) {
            return;
        }
        if (handUpIds == null) {
            tv_hand_up_list.setVisibility(View.GONE);
            return;
        }
        int count = handUpIds.size();
        if (count == 0) {
            tv_hand_up_list.setVisibility(View.GONE);
        } else {
            tv_hand_up_list.setVisibility(View.VISIBLE);
            tv_hand_up_list.setText("点击处理" + count + "条举手申请");
            animateScaleIn(tv_hand_up_list);
        }
        handUpDialog.refresh();
    }

    public void updateApply(List<Long> applyIds) {
        // Only the creator acts. Null or empty hides the banner. One id shows that contact's full
        // name without the scale-in. Two or more show the count with the scale-in. The dialog
        // refreshes unless the list was null.
        if (!channelManager.isCreator(userId)) {
            return;
        }
        if (applyIds == null) {
            tv_join_channel.setVisibility(View.GONE);
            return;
        }
        int count = applyIds.size();
        if (count == 0) {
            tv_join_channel.setVisibility(View.GONE);
        } else if (count == 1) {
            Contact contact = Contact.fromId(applyIds.get(0));
            tv_join_channel.setVisibility(View.VISIBLE);
            tv_join_channel.setText(contact.getFullName() + "申请加入会议");
        } else {
            tv_join_channel.setVisibility(View.VISIBLE);
            tv_join_channel.setText("有" + count + "人申请加入会议");
            animateScaleIn(tv_join_channel);
        }
        applyDialog.refresh();
    }

    private void showControls() {
        // The fraction runs from 0 to 1 over 200 ms. Top items move from one own height above
        // their place to zero, so a 60px bar starts at −60 and ends at 0 as its alpha rises. In
        // portrait the side banners come in from the left by their width, and the list and options
        // slide up from below.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1).setDuration(200);
        animator1.setInterpolator(new DecelerateInterpolator(0.5f));
        if (!isLandscape) {
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(value);
                    layout_status.setTranslationY((value - 1) * layout_status.getHeight());
                    iv_minimize.setAlpha(value);
                    iv_minimize.setTranslationY((value - 1) * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(value);
                    tv_closeVideo.setTranslationY((value - 1) * tv_closeVideo.getHeight());
                    tv_log.setAlpha(value);
                    tv_log.setTranslationY((value - 1) * tv_log.getHeight());
                    tv_userNumber.setAlpha(value);
                    tv_userNumber.setTranslationY((value - 1) * tv_userNumber.getHeight());
                    ll_net_speed.setAlpha(value);
                    ll_net_speed.setTranslationY((value - 1) * ll_net_speed.getHeight());
                    tv_hand_up_list.setAlpha(value);
                    tv_hand_up_list.setTranslationX((value - 1) * tv_hand_up_list.getWidth());
                    tv_join_channel.setAlpha(value);
                    tv_join_channel.setTranslationX((value - 1) * tv_join_channel.getWidth());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(value);
                    rv_users.setTranslationY(-(layoutParams.bottomMargin + rv_users.getHeight()) * (value - 1));
                    layout_options.setAlpha(value);
                    layout_options.setTranslationY(-rv_users.getHeight() * (value - 1));
                    // isAnimating stays true until the last frame, where the fraction is exactly
                    // 1.
                    isAnimating = value != 1;
                }
            });
        } else {
            // In landscape the list comes in from the left by its left margin plus width, the
            // options start one list width to the right, and the join banner rises from one own
            // height below.
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(value);
                    layout_status.setTranslationY((value - 1) * layout_status.getHeight());
                    iv_minimize.setAlpha(value);
                    iv_minimize.setTranslationY((value - 1) * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(value);
                    tv_closeVideo.setTranslationY((value - 1) * tv_closeVideo.getHeight());
                    tv_log.setAlpha(value);
                    tv_log.setTranslationY((value - 1) * tv_log.getHeight());
                    tv_userNumber.setAlpha(value);
                    tv_userNumber.setTranslationY((value - 1) * tv_userNumber.getHeight());
                    tv_hand_up_list.setAlpha(value);
                    tv_hand_up_list.setTranslationY((value - 1) * tv_hand_up_list.getHeight());
                    ll_net_speed.setAlpha(value);
                    ll_net_speed.setTranslationY((value - 1) * ll_net_speed.getHeight());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(value);
                    rv_users.setTranslationX((layoutParams.leftMargin + rv_users.getWidth()) * (value - 1));
                    layout_options.setAlpha(value);
                    layout_options.setTranslationX(-rv_users.getWidth() * (value - 1));
                    tv_join_channel.setAlpha(value);
                    tv_join_channel.setTranslationY(-tv_join_channel.getHeight() * (value - 1));
                    isAnimating = value != 1;
                }
            });
        }
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel counts as shown from the first frame, so a tap after the animation
                // hides it again.
                isPanelHidden = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator1.start();
    }

    private void hideControls() {
        // Mirrors showControls. The same fraction drives alpha 1 − value and offsets scaled by
        // value, so at the end each view sits exactly where showControls starts it.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1).setDuration(200);
        animator1.setInterpolator(new DecelerateInterpolator(0.5f));
        if (!isLandscape) {
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(1 - value);
                    layout_status.setTranslationY(-value * layout_status.getHeight());
                    iv_minimize.setAlpha(1 - value);
                    iv_minimize.setTranslationY(-value * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(1 - value);
                    tv_closeVideo.setTranslationY(-value * tv_closeVideo.getHeight());
                    tv_log.setAlpha(1 - value);
                    tv_log.setTranslationY(-value * tv_log.getHeight());
                    tv_userNumber.setAlpha(1 - value);
                    tv_userNumber.setTranslationY(-value * tv_userNumber.getHeight());
                    ll_net_speed.setAlpha(1 - value);
                    ll_net_speed.setTranslationY(-value * ll_net_speed.getHeight());
                    tv_join_channel.setAlpha(1 - value);
                    tv_join_channel.setTranslationX(-value * tv_join_channel.getWidth());
                    tv_hand_up_list.setAlpha(1 - value);
                    tv_hand_up_list.setTranslationX(-value * tv_hand_up_list.getWidth());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(1 - value);
                    rv_users.setTranslationY((layoutParams.bottomMargin + rv_users.getHeight()) * value);
                    layout_options.setAlpha(1 - value);
                    layout_options.setTranslationY(rv_users.getHeight() * value);
                    isAnimating = value != 1;
                }
            });
        } else {
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(1 - value);
                    layout_status.setTranslationY(-value * layout_status.getHeight());
                    iv_minimize.setAlpha(1 - value);
                    iv_minimize.setTranslationY(-value * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(1 - value);
                    tv_closeVideo.setTranslationY(-value * tv_closeVideo.getHeight());
                    tv_log.setAlpha(1 - value);
                    tv_log.setTranslationY(-value * tv_log.getHeight());
                    tv_userNumber.setAlpha(1 - value);
                    tv_userNumber.setTranslationY(-value * tv_userNumber.getHeight());
                    tv_hand_up_list.setAlpha(1 - value);
                    tv_hand_up_list.setTranslationY(-value * tv_hand_up_list.getHeight());
                    ll_net_speed.setAlpha(1 - value);
                    ll_net_speed.setTranslationY(-value * ll_net_speed.getHeight());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(1 - value);
                    rv_users.setTranslationX(-value * (layoutParams.leftMargin + rv_users.getWidth()));
                    layout_options.setAlpha(1 - value);
                    layout_options.setTranslationX(rv_users.getWidth() * value);
                    tv_join_channel.setAlpha(1 - value);
                    tv_join_channel.setTranslationY(tv_join_channel.getHeight() * value);
                    isAnimating = value != 1;
                }
            });
        }
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel counts as hidden only once the slide-out has finished.
                isPanelHidden = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator1.start();
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, AgoraVideoChannelActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context; a minimized call's
        // screen is brought back rather than opened again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static void runActivity(Context context) {
        context.startActivity(getIntent(context));
    }

    private void animateScaleIn(final View target) {
        // Scale falls from 1.5 to 1 as alpha rises from 0 to 1. At fraction 0.5, scale is 1 + 0.5
        // × 0.5 = 1.25 and alpha is 0.5.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                float scale = 1 + (1 - value) * 0.5f;
                target.setScaleX(scale);
                target.setScaleY(scale);
                target.setAlpha(value);
            }
        });
        animator.start();
    }

    /*****************************************************事件处理******************************************************************/

    /** 用户预加入频道 */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserPreJoinEvent event) {
        // Merges userIds and extraUserIds, either of which may be null. If eventGuard flags any id
        // under a key such as 42UserPreJoinEvent, the whole event is dropped, log entry included.
        // Otherwise the counts and list refresh, and every id is logged with code 9 at the
        // offset-corrected current time.
        List<Long> userIds = new ArrayList<>();
        if (event.userIds != null) {
            userIds.addAll(event.userIds);
        }
        if (event.extraUserIds != null) {
            userIds.addAll(event.extraUserIds);
        }
        for (long userId : userIds) {
            if (eventGuard.isShakingFor(userId + "UserPreJoinEvent")) {
                return;
            }
        }
        updateUserNumber();
        refreshUserList();
        // 退会统计
        long timeOffset = channelManager.getTimeOffset();
        long nowMillis = timeOffset + SystemClock.elapsedRealtime();
        logInfo.add(userIds, 9, nowMillis);
    }

    /** 用户加入频道 */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserJoinedEvent event) {
        // The guard key joins the id and event name, for example 42UserJoinedEvent. A joining
        // current speaker redraws only the big view; anyone else redraws the list. The event's own
        // time is logged with code 1.
        if (eventGuard.isShakingFor(event.userId + "UserJoinedEvent")) {
            return;
        }
        updateUserNumber();
        if (event.userId == channelManager.getCurrentSpeakerId()) {
            refreshLocalUser();
        } else {
            refreshUserList();
        }
        // 退会统计
        logInfo.add(event.userId, 1, event.time);
    }

    /** 用户被移出频道 */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserRemoveEvent event) {
        // As with pre-join, a single flagged id drops the whole event, including its log entry.
        for (long userId : event.userIds) {
            if (eventGuard.isShakingFor(userId + "UserRemoveEvent")) {
                return;
            }
        }
        if (event.includesSelf) {
            // The reason is stored before leaving, so finishCurrentActivity hands it to the finish
            // screen.
            this.removeReason = event.reason;
            // 结束当前会议
            finishCurrentActivity();
        } else {
            updateUserNumber();
            // The big view is redrawn when the last speaker was among those removed, or when the
            // status of the manager's current user differs from the current speaker's. The list is
            // always redrawn.
            int status = channelManager.getCurrentUser().getStatus();

            int speakerStatus = channelManager.getUser(channelManager.getCurrentSpeakerId()).getStatus();

            if (event.userIds.contains(channelManager.getLastSpeakerId()) || status != speakerStatus) {
                refreshLocalUser();
            }
            refreshUserList();
        }
        // 退会统计
        logInfo.add(event.userIds, event.reason, event.time);
    }

    /** 静音操作更新 */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserMuteAudioEvent event) {
        // Events are ignored while the RTC side is inactive. A user who cannot be found skips the
        // engine sync and falls through to the list refresh.
        if (!channelManager.isRtcActive()) {
            return;
        }
        AgoraUser agoraUser = channelManager.getUser(event.userId);
        // 同步本地音频静音状态
        if (event.userId == userId && channelManager.isGuest(event.userId) && agoraUser != null) {
            channelManager.muteLocalAudio(agoraUser.isMuteAudio());
            layout_muteAudio.setSelected(agoraUser.isMuteAudio());
        }
        if (event.userId == channelManager.getCurrentSpeakerId() && agoraUser != null) {
            refreshMuteAudioIcon();
        } else {
            refreshUserList();
        }
    }

    /** 关闭或打开摄像头操作更新 */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserMuteVideoEvent event) {
        // Inactive RTC ignores the event after the lookup. The current speaker redraws the big
        // view even when the lookup returned null; others redraw the list.
        AgoraUser agoraUser = channelManager.getUser(event.userId);
        if (!channelManager.isRtcActive()) {
            return;
        }
        // 同步本地视频开关状态
        if (event.userId == userId && channelManager.isGuest(event.userId) && agoraUser != null) {
            channelManager.muteLocalVideo(agoraUser.isMuteVideo());
            tv_closeCamera.setText(agoraUser.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);
            layout_closeCamera.setSelected(agoraUser.isMuteVideo());
        }
        if (event.userId == channelManager.getCurrentSpeakerId()) {
            refreshLocalUser();
        } else {
            refreshUserList();
        }
    }

    /** 用户角色变化广播 */
    @SuppressWarnings("unused")
    public void onEventMainThread(RoleChangeEvent event) {
        // Type 14 redraws counts, controls, the big view and the list, because this user's role
        // may have changed. Every other type is only logged, with the type as the log code.
        if (event.type == 14) {
            updateUserNumber();
            refreshControls();
            refreshLocalUser();
            refreshUserList();
        } else {// 记录退会统计信息
            logInfo.add(event.userId, event.type, event.time);
        }
    }

    /** 申请加入会议更新接口 */
    @SuppressWarnings("unused")
    public void onEventMainThread(ApplyEvent event) {
        // Only the creator tracks applications. Action 0 adds the user at the head unless already
        // present, and action 1 removes them. The list returned by the dialog is edited and then
        // passed to updateApply.
        if (channelManager.isCreator(userId)) {
            List<Long> applyIds = applyDialog.getApplyIds();
            if (event.action == 0) {
                if (!applyIds.contains(event.userId)) {
                    applyIds.add(0, event.userId);
                }
            } else if (event.action == 1) {
                // Long.valueOf selects remove(Object); a bare long would widen to remove(int
                // index).
                applyIds.remove(Long.valueOf(event.userId));
            }
            updateUserNumber();
            updateApply(applyIds);
        }
    }

    /** 我有问题更新 */
    @SuppressWarnings("unused")
    public void onEventMainThread(HandUpDownEvent event) {
        // The creator edits the dialog's list like ApplyEvent does. Any other user only resyncs
        // the hand-up button with the local flag.
        if (channelManager.isCreator(userId)) {
            List<Long> handUpIds = handUpDialog.getHandUpIds();
            if (event.action == 0) {
                if (!handUpIds.contains(event.userId)) {
                    handUpIds.add(0, event.userId);
                }
            } else if (event.action == 1) {
                handUpIds.remove(Long.valueOf(event.userId));
            }
            updateHandUp(handUpIds);
        } else {
            AgoraUser agoraUser = channelManager.getSelfUser();
            if (agoraUser == null) {
                return;
            }
            layout_handup.setSelected(agoraUser.isHandUp());
        }

        // 退会统计
        if (event.action == 2) {
            // Action 2 logs code 11 for the event's user, whatever the branch above did. manually
            // is true when this device's user is not the creator.
            boolean manually = !channelManager.isCreator(userId);
            long timeOffset = channelManager.getTimeOffset();
            long nowMillis = timeOffset + SystemClock.elapsedRealtime();
            logInfo.add(event.userId, 11, nowMillis, manually);
        }
    }

    /** 远端第一帧视频事件 */
    @SuppressWarnings("unused")
    public void onEventMainThread(FirstRemoteVideoDecodedEvent event) {
        // A decoded first frame means this user is sending video, so the video mute flag is
        // cleared before redrawing the big view or the list.
        AgoraUser agoraUser = channelManager.getUser(event.userId);
        if (agoraUser == null) {
            return;
        }
        agoraUser.setMuteVideo(false);
        if (event.userId == channelManager.getCurrentSpeakerId()) {
            refreshLocalUser();
        } else {
            refreshUserList();
        }
    }

    /** RTC回调当前的所有连接统计 */
    @SuppressWarnings("unused")
    public void onEventMainThread(RtcStatsEvent event) {
        // Sums sent and received kbit rates. The integer division by 8 is done on the value times
        // 100, then divided by 100.0 to keep two decimals: 13 gives 1300/8 = 162, then 1.62; 1000
        // gives 125.0.
        int sum = event.stats.txKBitRate + event.stats.rxKBitRate;
        double net_speed = sum * 100 / 8 / 100d;// 保留两位小数
        tv_net_speed.setText(net_speed + "kb/s");
    }

    /** 实时更新用户网络质量 */
    @SuppressWarnings("unused")
    public void onEventMainThread(QualityEvent event) {
        // Quality 1 or 2 paints the dot green; every other value paints it red.
        if (event.quality == 1 || event.quality == 2) {
            iv_net_status.setBackgroundResource(R.drawable.agora_view_green);
        } else {
            iv_net_status.setBackgroundResource(R.drawable.agora_view_red);
        }
    }

    /** 音量变化 */
    @SuppressWarnings("unused")
    public void onEventMainThread(VolumeEvent event) {
        // A volume change can start or stop speaking, so both the speaker icon and the list items
        // are redrawn.
        refreshMuteAudioIcon();
        refreshUserList();
    }

    /** 来电响铃时退出会议 */
    @SuppressWarnings("unused")
    public void onEventMainThread(PhoneStatusEvent event) {
        // Only the ringing state ends the call; other phone states are ignored.
        if (event.state == TelephonyManager.CALL_STATE_RINGING) {
            finishCurrentActivity();
        }
    }
}
