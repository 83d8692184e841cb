/*
 * Shows the incoming call screen for an audio or video channel invite, over the lock screen, while
 * the default ringtone loops and the phone vibrates. The static runActivity overloads put either
 * an AudioDataInfo or a VideoDataInfo extra, and handleIntent reads that extra into the shared
 * channelId, callType and inviterId fields. The refuse and agree buttons, the back-button dialog
 * and the phone-state event all pass those fields to ChannelManager. For video invites, a delayed
 * channel lookup closes the screen if the user has already been placed in the channel. onDestroy
 * undoes the ring, the pending lookup, the keyguard change and the EventBus registration.
 */
package com.pelvara.app.oa.agora.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.view.LoadingView;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

// 频道邀请提示
public class AgoraInviteActivity extends BaseActivity {

    @BindView(R.id.iv_agora_alert_avatar)
    SimpleDraweeView iv_avatar;
    @BindView(R.id.blur_bg)
    ImageView iv_blur;
    @BindView(R.id.tv_agora_alert_name)
    TextView tv_name;
    @BindView(R.id.tv_agora_alert_calling)
    LoadingView loadingView;
    /**
     * Built with a 500 ms window; refuse and agree drop a click while it reports shaking.
     */
    private AntiShakeUtils antiShakeUtils;
    private String channelId;
    /**
     * Set from info.invitedById for audio and info.channelCreator for video; reused when the
     * contact book changes.
     */
    private long inviterId;//邀请人id
    /**
     * 0 for an audio invite and 2 for a video invite, as set in handleIntent and passed unchanged
     * to ChannelManager.
     */
    private int callType;
    /**
     * Parsed from the account on every handleIntent and compared against principal ids in
     * requestChannelInfo.
     */
    private long userId;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Holds only the 60 second video check, so removeCallbacksAndMessages(null) cancels nothing
     * else.
     */
    private Handler handler;
    private ChannelManager channelManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agora_alert_video);
        StatusBarCompat.setTranslucent(this);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        antiShakeUtils = new AntiShakeUtils(500L);
        handler = new Handler();
        // Lets the invite show over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        @SuppressLint("InvalidWakeLockTag") final KeyguardManager.KeyguardLock kl = km
                .newKeyguardLock("");
        kl.disableKeyguard();
        // Kept so onDestroy can call reenableKeyguard on the same lock it disabled.
        keyguardLock = kl;
        startRingAndVibrator();
        channelManager = ChannelManager.getInstance();
        // Runs last because handleIntent uses the bound views and the handler created above.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A second invite reaching this instance is read again, replacing channelId, callType and
        // inviterId.
        handleIntent(intent);
    }

    public static void runActivity(Context context, AudioDataInfo info) {
        Intent intent = new Intent(context, AgoraInviteActivity.class);
        // NEW_TASK lets callers that are not activities, such as a service, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AudioDataInfo", info);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, VideoDataInfo info) {
        Intent intent = new Intent(context, AgoraInviteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("VideoDataInfo", info);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        userId = StringUtils.toLong(Account.getInstance().getUserId());
        // The extra's key picks the call type; an intent with neither key leaves the fields as
        // they were.
        if (intent.hasExtra("AudioDataInfo")) {
            AudioDataInfo info = (AudioDataInfo) intent.getSerializableExtra("AudioDataInfo");
            channelId = info.sessionId;
            callType = 0;
            inviterId = info.invitedById;
            // Stopping first so the loading view restarts with the new hint when a later intent
            // arrives.
            loadingView.stop();
            String voiceHintText = getString(R.string.agora_voice_call_in);
            loadingView.start(voiceHintText);
            loadCallerInfo(inviterId);
        } else if (intent.hasExtra("VideoDataInfo")) {
            VideoDataInfo info = (VideoDataInfo) intent.getSerializableExtra("VideoDataInfo");
            channelId = info.channelId;
            callType = 2;
            inviterId = info.channelCreator;
            loadingView.stop();
            String videoHintText = getString(R.string.agora_video_call_in);
            loadingView.start(videoHintText);
            loadCallerInfo(inviterId);
            // Clearing first means a repeated video invite restarts the 60 second wait instead of
            // queuing a second check.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestChannelInfo();
                }
            }, 60 * 1000L);
        }
    }

    /**
     * Does nothing when the contact is not yet in ContactDoc; OnContactBookChanged calls this
     * again once the book updates.
     */
    private void loadCallerInfo(long invitedById) {
        Contact contact = ContactDoc.getInstance().getContact(invitedById);
        if (contact != null) {
            tv_name.setText(contact.getFullName());
            // The avatar URL gets a "-small" suffix, and progressive rendering lets partial images
            // show while loading.
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(contact.getAvatar() + "-small"))
                    .setProgressiveRenderingEnabled(true);
            ImageRequest requestSmall = builder.setPostprocessor(new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    // The postprocessor gets the decoded small bitmap and hands it to
                    // AgoraUtils.applyBlur to fill the blurred background view.
                    AgoraUtils.applyBlur(AgoraInviteActivity.this, bitmap, iv_blur);
                }
            }).build();
            AbstractDraweeController controller = (AbstractDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(iv_avatar.getController())
                    .setAutoPlayAnimations(true)
                    .setImageRequest(requestSmall)
                    .build();
            iv_avatar.setController(controller);
        }
    }

    @OnClick(R.id.tv_agora_alert_refuse)
    public void refuse() {
        if (antiShakeUtils.isShaking()) return;
        // The screen is not finished here; leaving depends on what ChannelManager.refuseCall does
        // with this activity.
        channelManager.refuseCall(this, channelId, callType);
    }

    @OnClick(R.id.tv_agora_alert_agree)
    public void agree(View view) {
        if (antiShakeUtils.isShaking()) return;
        channelManager.prepareAcceptCall(this, channelId, callType);
    }

    public void onEventMainThread(OnContactBookChanged event) {
        loadCallerInfo(inviterId);
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only state 1 triggers the refusal; it stops PhoneStatusService if an instance exists,
        // then refuses like the button.
        if (event.state == 1) {
            if (PhoneStatusService.getInstance() != null) {
                PhoneStatusService.getInstance().stop();
            }
            refuse();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserRemoveEvent event) {
        // The PUT with an empty JSON body is sent on every UserRemoveEvent, before deciding
        // whether to close.
        BaseRequest baseRequest = PelvaraRestClient.put("agora/onCallingKickOut");
        baseRequest.tag(this);
        PutRequest putRequest = (PutRequest) baseRequest;
        putRequest.body("{}");
        putRequest.execute(new WbgResponseCallback<>());
        // Closes when the event includes this user, or when no guests other than the creator
        // remain, for example a list of size 0.
        if (event.includesSelf || channelManager.getGuestListExceptCreator().size() <= 0) {
            finishCurrentActivity();
        }
    }

    public void finishCurrentActivity() {
        dismissDialog();
        // Passing null means no callback runs after hang-up; the event and finish follow at once.
        channelManager.hangUp(null);
        EventBus.getDefault().post(new LeaveChannelEvent());
        finish();
    }

    private void requestChannelInfo() {
        // Runs 60 seconds after a video invite; the response decides whether the user has already
        // joined.
        BaseRequest baseRequest = PelvaraRestClient.get("agora/broadcast/" + channelId);
        baseRequest.tag(this);
        GetRequest getRequest = (GetRequest) baseRequest;
        getRequest.execute(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
            @Override
            public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                VideoChannelInfo info = response.data;
                // A user found among the guests only closes this screen, without hanging up.
                for (Principal principal : info.guest) {
                    if (principal.principalId == userId) {
                        finish();
                        return;
                    }
                }
                // A user found among the audience goes through finishCurrentActivity, which hangs
                // up and posts LeaveChannelEvent; if the user is in neither list, the screen
                // stays.
                for (Principal principal : info.audience) {
                    if (principal.principalId == userId) {
                        finishCurrentActivity();
                        return;
                    }
                }
            }

            @Override
            public void onError(String code, String error) {
                showToast(error);
            }
        });
    }

    private void startRingAndVibrator() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state so setDataSource is allowed again.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            // A failure here only skips the ringtone; vibration below still starts.
            e.printStackTrace();
        }

        // 震动
        long[] pattern = {700, 1300, 700, 1300};   // 停止 开启
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Repeat index 2 plays the full pattern once, then loops from the third value, so it keeps
        // cycling 700 ms off and 1300 ms on.
        vibrator.vibrate(pattern, 2);
    }

    @Override
    protected void onDestroy() {
        stopRingAndVibrator();
        // Cancels a pending video check so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void stopRingAndVibrator() {
        // stop is called only while playing, but release runs for any existing player, and the
        // field is nulled so a later start creates a fresh one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: only the positive button refuses and then runs the default
        // back action, while negative just closes the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.agora_confirm_refuse_conference);
        builder.positiveText(R.string.agora_refuse);
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                refuse();
                // Calls the superclass back handling, bypassing this override so the dialog is not
                // shown again.
                AgoraInviteActivity.super.onBackPressed();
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
}
