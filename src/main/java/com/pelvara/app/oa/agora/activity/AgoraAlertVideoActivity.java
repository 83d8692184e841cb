/*
 * A full-screen incoming call prompt. It parses the invite JSON from the intent, rings and
 * vibrates, wakes the screen over the keyguard, shows the caller's name and avatar, and animates a
 * one-to-three-dot text. Accepting posts agora/accept and, on status "0", hands the session to
 * AgoraManager. Refusing posts agora/refuse and then marks the manager status 3 and posts
 * CallResultEvent(3). EventBus events for departures, call state and contact book changes also
 * close or refresh the screen. onDestroy undoes the ringing, the dot loop, the keyguard change and
 * the registration.
 */
package com.pelvara.app.oa.agora.activity;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.agora.manager.AgoraManager;
import com.pelvara.app.oa.agora.event.CallResultEvent;
import com.pelvara.app.oa.agora.event.CallStateEvent;
import com.pelvara.app.oa.agora.event.ParticipantsLeftEvent;
import com.pelvara.app.oa.agora.model.AcceptInfoModel;
import com.pelvara.app.oa.agora.model.InviteInfoModel;
import com.pelvara.app.oa.agora.model.LeaveInfoModel;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.lanritor.contact.Contact;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.contact.ContactDoc;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AgoraAlertVideoActivity extends BaseActivity {

    /**
     * Intent extra key whose value is the invite as InviteInfoModel JSON.
     */
    public final static String INTENT_SESSION_DATA = "_session_data";
    @BindView(R.id.tv_agora_alert_calling)
    TextView alertCallingView;
    @BindView(R.id.tv_agora_alert_loading)
    TextView loadingView;
    @BindView(R.id.iv_agora_alert_agree)
    ImageView mAgreeView;
    @BindView(R.id.iv_agora_alert_refuse)
    ImageView mRefuseView;
    @BindView(R.id.iv_agora_alert_avatar)
    SimpleDraweeView avatarView;
    @BindView(R.id.tv_agora_alert_name)
    TextView name;
    String sessionId;
    /**
     * Invitees from the invite with the current user removed.
     */
    List<String> userIds = new ArrayList<>();
    InviteInfoModel inviteInfo;
    /**
     * Cycles 1, 2, 3 to choose how many dots the loading text shows.
     */
    int loadingStep = 0;
    Vibrator vibrator;
    MediaPlayer mediaPlayer;
    /**
     * 0 selects the voice call label; any other value selects the video label. It is also passed
     * on when the session starts.
     */
    int sessionType;
    KeyguardManager.KeyguardLock keyguardLock;

    public static void navVedioAlertActivity(Context context, String sessionDate) {
        Intent intent = new Intent(context, AgoraAlertVideoActivity.class);
        // The new-task flag lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_SESSION_DATA, sessionDate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.agora_alert_video);
        ButterKnife.bind(this);
        // Pairs with unregister in onDestroy; events arrive on the onEventMainThread methods.
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is disabled here and re-enabled in onDestroy, so the keyguard stays lifted only
        // while this screen exists.
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        mAgreeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                acceptCall();
            }
        });
        mRefuseView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                refuseCall();
            }
        });
        // Ringing starts before the invite is checked, so the early finish paths still reach
        // stopRinging in onDestroy.
        startRinging();
        if (getIntent().hasExtra(INTENT_SESSION_DATA)) {
            String json = getIntent().getStringExtra(INTENT_SESSION_DATA);
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw here. With no extra at all, inviteInfo stays null
            // and the labels and avatar keep their layout defaults.
            inviteInfo = gson.fromJson(json, InviteInfoModel.class);
        }
        if (null != inviteInfo) {
            // An invite from the current user closes the prompt here, skipping the labels, the
            // avatar and the dot animation.
            if (TextUtils.equals(inviteInfo.invitedById, Account.getInstance().getUserId())) {
                finish();
                return;
            }
            sessionType = StringUtils.toInt(inviteInfo.sessionType);
            if (sessionType == 0) {
                alertCallingView.setText(getString(R.string.agora_voice_call_in));
            } else {
                alertCallingView.setText(getString(R.string.agora_video_call_in));
            }
            sessionId = inviteInfo.sessionId;
            userIds = inviteInfo.userIds;
            // List.remove(Object) drops only the first matching id.
            if (userIds.contains(Account.getInstance().getUserId())) {
                userIds.remove(Account.getInstance().getUserId());
            }
            loadAvatar(inviteInfo.invitedById);
        }
        // Starts the dot loop even without an invite; message 1 re-posts itself every second until
        // onDestroy removes it.
        loadingHandler.sendEmptyMessage(1);
    }

    /**
     * A null caller id closes the screen. The id must be numeric or Long.valueOf throws. When no
     * contact is found the default avatar and name stay, and OnContactBookChanged retries.
     */
    private void loadAvatar(String userId) {
        if (userId != null) {
            List<Long> list = new ArrayList<>();
            list.add(Long.valueOf(userId));
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(list);
            if (contacts.size() > 0) {
                // The first match's avatar URL gets the "-small" suffix before loading.
                avatarView.setImageURI(Uri.parse(contacts.get(0).getAvatar() + "-small"));
                name.setText(contacts.get(0).getFullName());
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        stopRinging();
        // Clearing the pending tick stops the loop from touching views after destruction.
        loadingHandler.removeMessages(1);
        keyguardLock.reenableKeyguard();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void acceptCall() {
        // Without a non-empty session id, tapping accept does nothing.
        if (null != inviteInfo && null != inviteInfo.sessionId && !TextUtils.isEmpty(inviteInfo.sessionId)) {
            AcceptInfoModel acceptInfo = new AcceptInfoModel();
            acceptInfo.sessionId = sessionId;
            acceptInfo.device = AgoraUtils.getDeviceLabel();
            // The body is the session id plus the device label as JSON.
            PelvaraRestClient.post((Object) AgoraAlertVideoActivity.this, "agora/accept", null, Convert.toJson(acceptInfo), new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String errorCode, String message) {
                    // A failed accept marks status 3, shows the server message and closes the
                    // prompt.
                    AgoraManager.getInstance().setStatus(3);
                    App.showToast(message);
                    AgoraAlertVideoActivity.this.finish();
                }

                @Override
                public void onSuccess(WbgResponse<String> responseObject) {
                    // Only status "0" starts the session and closes; any other status leaves the
                    // prompt open.
                    if (TextUtils.equals(responseObject.status, "0")) {
                        AgoraManager.getInstance().startSession(getApplicationContext(), 2, sessionType, sessionId);
                        AgoraAlertVideoActivity.this.finish();
                    }
                }

                @Override
                public void onFinish() {
                    AgoraAlertVideoActivity.this.dismissDialog();
                }
            });
        }
    }

    private void refuseCall() {
        sendRefuse();
    }

    private void sendRefuse() {
        // The progress dialog shown here is dismissed in onFinish.
        showDialog();
        LeaveInfoModel leaveInfo = new LeaveInfoModel();
        leaveInfo.sessionId = sessionId;
        PelvaraRestClient.post((Object) this, "agora/refuse", null, Convert.toJson(leaveInfo), new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String errorCode, String message) {
                App.showToast(message);
                AgoraAlertVideoActivity.this.finish();
            }

            @Override
            public void onSuccess(WbgResponse<String> responseObject) {

            }

            // All closing work sits in onFinish, since onSuccess is empty.
            @Override
            public void onFinish() {
                AgoraAlertVideoActivity.this.dismissDialog();
                AgoraManager.getInstance().setStatus(3);
                EventBus.getDefault().post(new CallResultEvent(3));
                finish();
            }
        });
    }

    private void startRinging() {
        // A ringtone failure is only logged, so vibration below still starts.
        try {
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
            }
            // reset lets a leftover player take a new data source.
            mediaPlayer.reset();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 开始震动
        long[] pattern = {700, 1300, 700, 1300}; // OFF/ON/OFF/ON...
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Repeat index 2 plays off 700, on 1300, off 700, on 1300 once, then loops from the third
        // entry: off 700, on 1300.
        vibrator.vibrate(pattern, 2);
    }

    private void stopRinging() {
        if (null != mediaPlayer) {
            // The player is released and nulled so startRinging builds a fresh one.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != vibrator) {
            vibrator.cancel();
        }
    }

    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingStep++;
                // Step 4 wraps to 1, so the text cycles ".", "..", "..." with one step per second.
                if (loadingStep > 3) {
                    loadingStep = 1;
                }
                switch (loadingStep) {
                    case 1:
                        loadingView.setText(".");
                        break;
                    case 2:
                        loadingView.setText("..");
                        break;
                    case 3:
                        loadingView.setText("...");
                        break;
                    default:
                        break;
                }
                loadingHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Back asks for confirmation first. Choosing refuse sends the refusal and closes at once;
     * cancel keeps the prompt.
     */
    @Override
    public void onBackPressed() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.agora_confirm_refuse_conference);
        dialogBuilder.positiveText(R.string.agora_refuse);
        dialogBuilder.negativeText(R.string.agora_dialog_cancel);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                refuseCall();
                AgoraAlertVideoActivity.super.onBackPressed();
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.build().show();
    }

    public void onEventMainThread(ParticipantsLeftEvent event) {
        // The kick-out request's callbacks add nothing, and the screen closes without waiting for
        // its result.
        PelvaraRestClient.post((Object) AgoraAlertVideoActivity.this, "agora/onCallingKickOut", null, "", new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> responseObject) {
                super.onSuccess(responseObject);
            }

            @Override
            public void onError(String errorCode, String message) {
                super.onError(errorCode, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        int type = event.getType();
        // Types 5, 6 and 9 each show their own toast; any other type closes silently.
        if (type == 5) {
            App.showToast(R.string.agora_inviter_hang_up_conference_over);
        } else if (type == 6) {
            App.showToast(R.string.agora_owner_delete_me);
        } else if (type == 9) {
            App.showToast(String.format(getResources().getString(R.string.agora_user_time_out), Account.getInstance().getUserName()));
        }
        AgoraManager.getInstance().setStatus(3);
        AgoraAlertVideoActivity.this.finish();
    }

    public void onEventMainThread(CallStateEvent event) {
        int state = event.state;
        // State 1 stops PhoneStatusService when an instance exists, then refuses through the same
        // path as the refuse button.
        if (state == 1) {
            if (PhoneStatusService.getInstance() != null) {
                PhoneStatusService.getInstance().stop();
            }
            refuseCall();
        }
    }

    /**
     * Retries the avatar and name once the contact book changes, for callers who were not yet in
     * it.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        if (inviteInfo != null && inviteInfo.invitedById != null) {
            loadAvatar(inviteInfo.invitedById);
        }

    }

}
