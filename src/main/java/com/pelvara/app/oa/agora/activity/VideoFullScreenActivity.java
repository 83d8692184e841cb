/*
 * Shows one call participant's video or voice view full screen, with a call timer, network rates
 * and a mute badge. navVideoFullScreen packs the start point, invite type and users into intent
 * extras, and onCreate reads them back, draws the user, zooms in from the start point and starts a
 * once-a-second timer. EventBus events from the call then update the shown user or close the
 * screen. exitScreen sets exitState to 2 so onDestroy skips its minimize-or-hang-up step, and the
 * overridden finish shrinks the view back before the activity really ends.
 */
package com.pelvara.app.oa.agora.activity;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.agora.event.AudioMuteEvent;
import com.pelvara.app.oa.agora.event.CallStateEvent;
import com.pelvara.app.oa.agora.event.ChannelErrorEvent;
import com.pelvara.app.oa.agora.event.CloseScreenEvent;
import com.pelvara.app.oa.agora.event.MinimizeEvent;
import com.pelvara.app.oa.agora.event.NavigateFullScreenEvent;
import com.pelvara.app.oa.agora.event.NetworkSpeedEvent;
import com.pelvara.app.oa.agora.event.RemoteVideoDecodedEvent;
import com.pelvara.app.oa.agora.event.UserJoinEvent;
import com.pelvara.app.oa.agora.event.VideoMuteEvent;
import com.pelvara.app.oa.agora.manager.AgoraManager;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.pelvara.app.oa.agora.service.MessageHandlerService;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoFullScreenActivity extends BaseActivity {

    public static final String DRAWING_START_LOCATION_X = "DRAWING_START_LOCATION_X";
    public static final String DRAWING_START_LOCATION_Y = "DRAWING_START_LOCATION_Y";
    public static final String EXTRA_USER_IN_BIG_SCREEN = "EXTRA_USER_IN_BIG_SCREEN";
    public static final String EXTRA_USER_IN_SMALL_SCREENS = "EXTRA_USER_IN_SMALL_SCREENS";
    public static final String EXTRA_USER_OPERATION = "EXTRA_USER_OPERATION";
    public static final String EXTRA_INVITE_TYPE = "EXTRA_INVITE_TYPE";
    int startLocationX;
    int startLocationY;
    /**
     * Chooses the close icon and the leave dialog text; any value other than 1 gets the shorter
     * dialog.
     */
    int inviteType;
    @BindView(R.id.contentRoot)
    RelativeLayout contentRoot;
    @BindView(R.id.layout_video_full_screen_view)
    FrameLayout containerLayout;
    @BindView(R.id.iv_close)
    ImageView closeVideoView;
    @BindView(R.id.tv_rates)
    TextView ratesText;
    @BindView(R.id.tv_time)
    TextView timeText;
    @BindView(R.id.layout_voice_view)
    RelativeLayout voiceViewLayout;
    @BindView(R.id.layout_waiting_view)
    RelativeLayout waitingView;
    @BindView(R.id.tv_agora_user_name)
    TextView agoraUserNameView;
    @BindView(R.id.iv_video_item_mute)
    ImageView muteView;
    /**
     * These empty objects are replaced by whatever parseIntentData reads from the intent, and the
     * same objects are handed on in MinimizeEvent and in a relaunch.
     */
    AgoraUserData bigScreenUser = new AgoraUserData();
    ArrayList<AgoraUserData> smallScreenUsers = new ArrayList<AgoraUserData>();
    HashMap<String, Boolean> userOperations = new HashMap<String, Boolean>();
    // 1 while the screen is open; 2 once it has been exited on purpose
    int exitState = 1;

    /**
     * Any Context will do because FLAG_ACTIVITY_NEW_TASK is added; the map should be a HashMap,
     * since parseIntentData casts the extra back to HashMap.
     */
    public static void navVideoFullScreen(Context context, int startLocationX, int startLocationY, int inviteType,
                                          AgoraUserData bigScreenUser, ArrayList<AgoraUserData> smallScreenUsers,
                                          Map<String, Boolean> userOperations) {
        Intent intent = new Intent(context, VideoFullScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DRAWING_START_LOCATION_X, startLocationX);
        intent.putExtra(DRAWING_START_LOCATION_Y, startLocationY);
        intent.putExtra(EXTRA_INVITE_TYPE, inviteType);
        intent.putExtra(EXTRA_USER_IN_BIG_SCREEN, bigScreenUser);
        intent.putExtra(EXTRA_USER_IN_SMALL_SCREENS, smallScreenUsers);
        intent.putExtra(EXTRA_USER_OPERATION, (Serializable) userOperations);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No system transition is played, so the custom zoom is the only entry animation seen.
        overridePendingTransition(0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_full_screen);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Order matters: views are bound first, and parseIntentData must fill inviteType and
        // bigScreenUser before initViews and refreshUser read them.
        parseIntentData();
        initViews();
        refreshUser(bigScreenUser);
        // The zoom runs only on first creation; a recreated activity, which receives saved state,
        // appears at full size at once.
        if (savedInstanceState == null) {
            contentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so the zoom starts exactly once, just
                    // before the first frame, when the root already has its size.
                    contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    playEnterAnimation();
                    return true;
                }
            });
        }
        // Message 1 reschedules itself every second until onDestroy removes it.
        videoHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitState is still 1 only when the activity is destroyed without passing through
        // exitScreen; then the call is either handed to a MinimizeEvent or ended.
        if (exitState == 1) {
            // With minimize state 1 the current users and operations are posted and the state is
            // reset to 0, so a later destroy hangs up instead of posting again.
            if (AgoraManager.getInstance().getMinimizeState() == 1) {
                EventBus.getDefault().post(new MinimizeEvent(bigScreenUser, smallScreenUsers, userOperations));
                AgoraManager.getInstance().setMinimizeState(0);
            } else {
                MessageHandlerService.getInstance().hangUp();
            }
        }
        // Stops the ticker so it no longer writes to timeText after the activity is gone.
        if (videoHandler != null) {
            videoHandler.removeMessages(1);
        }
        EventBus.getDefault().unregister(this);
    }

    /** Entrance animation */
    private void playEnterAnimation() {
        // Starts at a tenth of full size, pivoted on the start point, and grows to full size over
        // 200 ms.
        contentRoot.setScaleX(0.1f);
        contentRoot.setScaleY(0.1f);
        contentRoot.setPivotX(startLocationX);
        contentRoot.setPivotY(startLocationY);
        contentRoot.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    public void parseIntentData() {
        Intent intent = getIntent();
        // Defaults are half the screen width and height, for example 540 and 960 on a 1080 by 1920
        // screen; inviteType falls back to 1.
        startLocationX = intent.getIntExtra(DRAWING_START_LOCATION_X, (int) Utils.getScreenWidth(this) / 2);
        startLocationY = intent.getIntExtra(DRAWING_START_LOCATION_Y, (int) Utils.getScreenHeight(this) / 2);
        inviteType = intent.getIntExtra(EXTRA_INVITE_TYPE, 1);
        bigScreenUser = (AgoraUserData) intent.getSerializableExtra(EXTRA_USER_IN_BIG_SCREEN);
        smallScreenUsers = (ArrayList<AgoraUserData>) intent.getSerializableExtra(EXTRA_USER_IN_SMALL_SCREENS);
        userOperations = (HashMap<String, Boolean>) intent.getSerializableExtra(EXTRA_USER_OPERATION);
    }

    public void initViews() {
        if (inviteType == 1) {
            closeVideoView.setImageDrawable(getResources().getDrawable(R.drawable.agora_video_icon_close_conference));
        } else if (inviteType == 2) {
            closeVideoView.setImageDrawable(getResources().getDrawable(R.drawable.agora_video_icon_leave_conference));
        }
        closeVideoView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showLeaveDialog();
            }
        });
        // A tap on the root, outside children that handle their own clicks, closes the screen
        // without hanging up; only the close icon offers to leave the call.
        contentRoot.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                closeScreen();
            }
        });
    }

    /**
     * Type 1 gets a title, body text and its own confirm label; every other type gets only a title
     * and confirm label.
     */
    private void showLeaveDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (inviteType == 1) {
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
                // Hanging up here and then calling exitScreen sets exitState to 2, so onDestroy
                // does not hang up a second time.
                if (MessageHandlerService.getInstance() != null) {
                    MessageHandlerService.getInstance().hangUp();
                }
                exitScreen();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Status 16 shows only the waiting view, a voice user gets the voice layout with no surface,
     * and any other user gets a fresh render surface bound to the engine; the mute badge and name
     * are updated in every case.
     */
    private void refreshUser(final AgoraUserData agoraUserData) {
        final long uid = agoraUserData.getUserId();
        if (agoraUserData.getUserStatus() == 16) {
            waitingView.setVisibility(View.VISIBLE);
        } else {
            waitingView.setVisibility(View.GONE);
            if (agoraUserData.isVoice()) {
                voiceViewLayout.setVisibility(View.VISIBLE);
                // Removing the old surface keeps stale video from staying attached after the
                // switch to voice.
                containerLayout.removeAllViews();
                containerLayout.setVisibility(View.GONE);
            } else {
                voiceViewLayout.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                // Each call discards the previous surface and binds a new one, so refreshUser can
                // be called again to rebind video from scratch.
                containerLayout.removeAllViews();
                final SurfaceView surfaceView = RtcEngine.CreateRendererView(getApplicationContext());
                containerLayout.addView(surfaceView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                AgoraManager.getInstance().getRtcEngine().enableVideo();
                // A uid equal to the signed-in account's id is shown as the local preview; any
                // other uid is bound as remote video.
                if (StringUtils.toLong(Account.getInstance().getUserId()) == uid) {
                    final VideoCanvas canvas = new VideoCanvas(surfaceView);
                    int ret = AgoraManager.getInstance().getRtcEngine().setupLocalVideo(canvas);
                    // A negative result triggers one retry after 500 ms, whose own result is not
                    // checked.
                    if (ret < 0) {
                        // retry once the engine is ready
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AgoraManager.getInstance().getRtcEngine().setupLocalVideo(canvas);
                                surfaceView.invalidate();
                            }
                        }, 500);
                    }
                } else {
                    final VideoCanvas canvas = new VideoCanvas(surfaceView, 1, (int) uid);
                    int ret = AgoraManager.getInstance().getRtcEngine().setupRemoteVideo(canvas);
                    if (ret < 0) {
                        // Same single 500 ms retry as the local case, with invalidate asking the
                        // surface to redraw afterwards.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AgoraManager.getInstance().getRtcEngine().setupRemoteVideo(canvas);
                                surfaceView.invalidate();
                            }
                        }, 500);
                    }
                }
            }
        }
        if (muteView != null) {
            if (agoraUserData.isMute()) {
                muteView.setVisibility(View.VISIBLE);
            } else {
                muteView.setVisibility(View.GONE);
            }
        }
        // The shown name is looked up by the user's id in the contact directory on each refresh.
        Contact contact = ContactDoc.getInstance().getContact(uid);
        agoraUserNameView.setText(contact.getFullName());
    }

    /**
     * Updates only the stored flag and the badge, leaving the video surface as it is.
     */
    private void applyMute(boolean muted) {
        bigScreenUser.setMute(muted);
        if (muteView != null) {
            if (bigScreenUser.isMute()) {
                muteView.setVisibility(View.VISIBLE);
            } else {
                muteView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Runs on the main thread, so it may update timeText. Each message 1 shows now minus the
     * manager's start time and queues the next one a second later: with a start of 10000 ms and
     * now 75000 ms, 65000 ms is passed to formatDuration.
     */
    public Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long currentTime;
            long duration;
            String formatedTime;
            switch (msg.what) {
                case 1:
                    duration = AgoraManager.getInstance().getStartTime();
                    currentTime = System.currentTimeMillis();
                    formatedTime = AgoraUtils.formatDuration(currentTime - duration);
                    timeText.setText(formatedTime);
                    videoHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    public void onEventMainThread(NetworkSpeedEvent event) {
        ratesText.setText(event.getRates());
    }

    /**
     * Only action 1 closes the screen, without posting CloseScreenEvent; other actions are
     * ignored.
     */
    public void onEventMainThread(final CallStateEvent event) {
        switch (event.action) {
            case 1:
                exitScreen();
                break;
        }
    }

    /**
     * Any join, whatever user joined, sets the big-screen user to status 32 and redraws, which
     * hides the waiting view.
     */
    public void onEventMainThread(UserJoinEvent event) {
        bigScreenUser.setUserStatus(32);
        refreshUser(bigScreenUser);
    }

    public void onEventMainThread(RemoteVideoDecodedEvent event) {
        PelvaraLog.log("声网会议", "FullScreen:onFirstRemoteVideoDecoded:VideoDecodedEvent:执行");
        // Decoded video from other users is ignored; for the big-screen user video mode is forced
        // so a remote surface is built.
        if (StringUtils.toLong(event.getUid()) != bigScreenUser.getUserId()) {
            return;
        }
        bigScreenUser.setUserStatus(32);
        bigScreenUser.setVoice(false);
        refreshUser(bigScreenUser);
    }

    public void onEventMainThread(AudioMuteEvent event) {
        // Mute changes for other users are ignored; the badge follows the event's flag.
        if (StringUtils.toLong(event.userId) != bigScreenUser.getUserId()) {
            return;
        }
        boolean muted = event.muted;
        applyMute(muted);
    }

    public void onEventMainThread(VideoMuteEvent event) {
        if (StringUtils.toLong(event.userId) != bigScreenUser.getUserId()) {
            return;
        }
        boolean muted = event.muted;
        // A video-muted user switches to voice mode and an unmuted one back to video, and
        // refreshUser rebuilds the view to match.
        bigScreenUser.setVoice(muted);
        refreshUser(bigScreenUser);
    }

    public void onEventMainThread(ChannelErrorEvent event) {
        int code = event.getCode();
        // Codes 4, 5 and 6 exit without announcing it; 16 to 20 go through closeScreen, which also
        // posts CloseScreenEvent; any other code leaves the screen open.
        switch (code) {
            case 4:
                exitScreen();
                break;
            case 5:
                exitScreen();
                break;
            case 6:
                exitScreen();
                break;
            case 18:
            case 16:
            case 17:
            case 19:
            case 20:
                closeScreen();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    // Announces that the full screen is closing, then exits
    private void closeScreen() {
        PelvaraLog.log("声网会议", "fullScreen:closeCurrentScreen:FullScreenEvent将被执行");
        // Posted before exitScreen so listeners hear of the close before this activity begins
        // finishing.
        EventBus.getDefault().post(new CloseScreenEvent(3));
        exitScreen();
    }

    private void exitScreen() {
        // Marking the exit as deliberate before finish keeps onDestroy from minimizing or hanging
        // up.
        exitState = 2;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoFullScreenActivity.this.finish();
    }

    @Override
    public void finish() {
        // Scale is reset to 1 first so the shrink starts from full size even if the enter zoom has
        // not ended.
        contentRoot.setScaleX(1);
        contentRoot.setScaleY(1);
        contentRoot.setPivotX(startLocationX);
        contentRoot.setPivotY(startLocationY);
        contentRoot.animate()
                .scaleX(0.1f)
                .scaleY(0.1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        VideoFullScreenActivity.super.finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    public void onEventMainThread(NavigateFullScreenEvent event) {
        // Relaunches this screen with the current start point, invite type, users and operations.
        navVideoFullScreen(this, startLocationX, startLocationY, inviteType, bigScreenUser, smallScreenUsers, userOperations);
    }
}
