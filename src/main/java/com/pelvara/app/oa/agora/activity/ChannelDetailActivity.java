/*
 * Shows the record of one audio or video conference and lets the current user rejoin it while it
 * is ongoing or start a new call with the same people. onCreate reads the channel id, creator id
 * and type from the launch intent. loadChannelInfo then fetches the members from the server, fills
 * the guest and audience id lists, the creator and the current user's principal, and
 * showChannelDetail picks the empty, finished or ongoing layout. Rejoining starts in reEnter; for
 * non-audio channels applyToJoin checks local and server status before sendApplyRequest asks to
 * join, and the host's answer arrives later as an ApplyEvent on the EventBus. The re-enter button
 * is disabled while a request is pending and re-enabled on the refusal and error paths.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.UserDetailAdapter;
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.UserStatus;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.view.WaveView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State is filled in two steps: intent values in onCreate, then server values in loadChannelInfo's
 * callbacks. The click handlers read both, so they rely on loading having finished.
 */
public class ChannelDetailActivity extends BaseActivity {

    @BindView(R.id.tv_type)
    TextView tv_type;

    @BindView(R.id.tv_time)
    TextView tv_time;

    @BindView(R.id.tv_conference_done)
    TextView tv_done;

    @BindView(R.id.tv_owner)
    TextView tv_owner;

    @BindView(R.id.tv_conference_status)
    TextView tv_status;

    /**
     * Filled only for a finished conference, as a five-column grid of members.
     */
    @BindView(R.id.rv_user_list)
    RecyclerView rv_users;

    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView iv_on_avatar;

    @BindView(R.id.tv_owner_name)
    TextView tv_on_name;

    @BindView(R.id.tv_create_time)
    TextView tv_create_time;

    @BindView(R.id.tv_ongoing)
    TextView tv_ongoing;

    @BindView(R.id.mEmpty_view)
    EmptyView emptyView;

    @BindView(R.id.imageview)
    ImageView imageView;

    /**
     * Animated only in the ongoing layout.
     */
    @BindView(R.id.waveview)
    WaveView v_waveView;

    @BindView(R.id.layout_conference_done)
    RelativeLayout layout_finish;

    @BindView(R.id.layout_conference_ongoing)
    RelativeLayout layout_going;

    @BindView(R.id.tv_re_enter_conference)
    TextView tv_reEnter;

    /**
     * Filled by loadChannelInfo, where in an audio channel every member other than the creator
     * lands here; read by applyToJoin, the member grid and reCreate.
     */
    private List<Long> guestIds;
    /**
     * Filled only from a video channel's audience list; stays empty for audio channels.
     */
    private List<Long> audienceIds;
    /**
     * Creator's over minus start, e.g. start 1000 and over 61000 give 60000, later passed to
     * AgoraUtils.formatDuration.
     */
    private long duration;
    /**
     * Taken from the launch intent, not from the loaded data; used for the contact lookup, the
     * member grid and reCreate.
     */
    private long creatorId;
    /**
     * Set in onCreate before loading, since the load callbacks compare each principal against it.
     */
    private long currentUserId;
    /**
     * Its status 3 selects the ongoing layout; while null, only the empty view shows.
     */
    private Principal creator;

    private String channelId;
    /**
     * 2 selects the broadcast endpoint in loadChannelInfo; 0 selects audio titles and icons and
     * the direct rejoin path in reEnter.
     */
    private int channelType;

    private ChannelManager channelManager;
    /**
     * The loaded entry whose id matches currentUserId; its status decides which rejoin path
     * applyToJoin takes. It stays null if the user is in no member list, which keeps the empty
     * view.
     */
    private Principal currentPrincipal;

    /**
     *                   申请加入当前视频会议
     */
    private void sendApplyRequest() {
        // The request body is the JSON of a VideoDataInfo that carries only the channel id.
        VideoDataInfo info = new VideoDataInfo();
        info.channelId = channelId;
        PutRequest putRequest = (PutRequest) PelvaraRestClient.put("agora/broadcast/apply");
        putRequest.tag(this);
        putRequest.body(Convert.toJson(info));
        putRequest.execute(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
            @Override
            public void onError(String code, String msg) {
                showToast(msg);
                dismissDialog();
                // Re-enable so the user can try again.
                updateReEnterButton(true);
            }

            @Override
            public void onSuccess(WbgResponse<VideoDataResponse> response) {
                dismissDialog();
            }
        });
    }

    /**
     * Decides how to rejoin a non-audio conference, with the cheapest check first: local principal
     * status, then the server's status for this user, then local call state, and only then a join
     * request. The caller has already disabled the re-enter button; the refusal and error branches
     * turn it back on.
     */
    private void applyToJoin() {
        // Status 7 comes with a toast saying the host removed the user, so no request is
        // attempted.
        if (this.currentPrincipal.status == 7) {
            showToast("你已被主持人移除，无法主动申请加入");
            updateReEnterButton(true);
            return;
        }
        // Guests with status 1, 2, 6 or 8 and audience members with status 1 or 6 rejoin directly
        // without asking the host. For example, a guest with status 2 skips the server check,
        // while an audience member with status 2 falls through to it.
        if (guestIds.contains(currentUserId)) {
            if (this.currentPrincipal.status == 1 || this.currentPrincipal.status == 2 || this.currentPrincipal.status == 6 || this.currentPrincipal.status == 8) {
                channelManager.prepareAcceptCall(this, channelId, channelType);
                updateReEnterButton(true);
                return;
            }
        } else if (audienceIds.contains(currentUserId) && (this.currentPrincipal.status == 1 || this.currentPrincipal.status == 6)) {
            channelManager.prepareAcceptCall(this, channelId, channelType);
            updateReEnterButton(true);
            return;
        }

        // Everyone else needs the server's current status for this user before applying.
        showDialog();
        GetRequest getRequest = (GetRequest) PelvaraRestClient.get("agora/status/" + currentUserId);
        getRequest.tag(this);
        getRequest.execute(new WbgResponseCallback<WbgResponse<UserStatus>>() {
            @Override
            public void onError(String code, String msg) {
                showToast(msg);
                dismissDialog();
                updateReEnterButton(true);
            }

            @Override
            public void onSuccess(WbgResponse<UserStatus> response) {
                dismissDialog();
                UserStatus userStatus = response.data;
                // Status 3 with the same device label and the same channel leads straight to
                // rejoining; status 3 with any other device or channel shows the device-busy
                // dialog instead.
                if (userStatus.status == 3) {
                    if (TextUtils.equals(userStatus.device, AgoraUtils.getDeviceLabel()) && TextUtils.equals(userStatus.channelId, channelId)) {
                        channelManager.prepareAcceptCall(ChannelDetailActivity.this, channelId, channelType);
                    } else {
                        ChannelManager.showDeviceBusyDialog(ChannelDetailActivity.this, userStatus);
                        updateReEnterButton(true);
                    }
                } else {
                    // Before applying, refuse while a system phone call or another RTC session is
                    // active, checked in that order.
                    if (AgoraUtils.isInCall(ChannelDetailActivity.this)) {
                        showToast(R.string.agora_unable_because_of_system_calling);
                        updateReEnterButton(true);
                    } else {
                        if (channelManager.isRtcActive()) {
                            showToast(R.string.agora_unable_new_session);
                            updateReEnterButton(true);
                        } else {
                            sendApplyRequest();
                        }
                    }
                }
            }
        });

    }

    /**
     * Channel type 2 reads the broadcast record, which has separate guest and audience lists; any
     * other type reads the channel record, which has a single member list. Both callbacks fill
     * guestIds, creator, duration and currentPrincipal, then call showChannelDetail. The ids are
     * appended without clearing, so this relies on being called once, from onCreate.
     */
    private void loadChannelInfo() {
        showDialog();
        if (channelType == 2) {
            GetRequest getRequest = (GetRequest) PelvaraRestClient.get("agora/broadcast/" + channelId);
            getRequest.tag(this);
            getRequest.execute(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
                @Override
                public void onError(String code, String msg) {
                    dismissDialog();
                    showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                    VideoChannelInfo videoChannelInfo = response.data;
                    // currentPrincipal ends as the last match, so creator beats audience and
                    // audience beats guest; e.g. a user listed as both guest and creator gets the
                    // creator entry.
                    for (Principal principal : videoChannelInfo.guest) {
                        guestIds.add(principal.principalId);
                        if (principal.principalId == currentUserId) {
                            currentPrincipal = principal;
                        }
                    }
                    for (Principal principal : videoChannelInfo.audience) {
                        audienceIds.add(principal.principalId);
                        if (principal.principalId == currentUserId) {
                            currentPrincipal = principal;
                        }
                    }
                    creator = videoChannelInfo.creator;
                    if (creator.principalId == currentUserId) {
                        currentPrincipal = creator;
                    }
                    duration = creator.over - creator.start;
                    showChannelDetail();
                    dismissDialog();
                }
            });
        } else {
            GetRequest getRequest = (GetRequest) PelvaraRestClient.get("agora/channel/" + channelId);
            getRequest.tag(this);
            getRequest.execute(new WbgResponseCallback<WbgResponse<AudioChannelInfo>>() {
                @Override
                public void onError(String code, String msg) {
                    dismissDialog();
                    showToast(msg);
                }

                @Override
                public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                    for (Principal principal : response.data.principals) {
                        // The creator is the member whose createdById equals its own principalId.
                        // Every other member counts as a guest, so audienceIds stays empty for
                        // this type.
                        if (principal.createdById == principal.principalId) {
                            creator = principal;
                            duration = creator.over - creator.start;
                        } else {
                            guestIds.add(principal.principalId);
                        }
                        if (principal.principalId == currentUserId) {
                            currentPrincipal = principal;
                        }
                    }

                    showChannelDetail();
                    dismissDialog();
                }
            });
        }

    }

    /**
     * Disabled shows a waiting label and blocks repeat taps while a request or the host's answer
     * is pending.
     */
    private void updateReEnterButton(boolean enabled) {
        if (enabled) {
            tv_reEnter.setText("重新加入会议");
            tv_reEnter.setEnabled(true);
        } else {
            tv_reEnter.setText("等待响应...");
            tv_reEnter.setEnabled(false);
        }

    }

    /**
     * Each caller passes true for exactly one of the three, so only one section is visible at a
     * time.
     */
    private void setLayoutVisibility(boolean showEmpty, boolean finished, boolean going) {
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        layout_finish.setVisibility(finished ? View.VISIBLE : View.GONE);
        layout_going.setVisibility(going ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs both creator and currentPrincipal; without either, e.g. when the user is in no member
     * list, only the empty view stays up.
     */
    private void showChannelDetail() {

        if (creator == null || currentPrincipal == null) {
            setLayoutVisibility(true, false, false);
            return;
        }

        // The pattern appends a fixed literal after the date and time; createdAt goes to new Date,
        // so it is read as epoch milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm 发起", Locale.getDefault());
        // The creator's name and avatar come from the local contact store by the intent's
        // creatorId, not from the loaded principal.
        Contact contact = ContactDoc.getInstance().getContact(creatorId);
        String title;
        if (channelType == 0) {
            title = "音频会议";
            imageView.setImageResource(R.drawable.agora_record_audio_ongoing);
        } else {
            title = "视频会议";
            imageView.setImageResource(R.drawable.agora_record_video_ongoing);
        }

        // Creator status 3 picks the ongoing layout; any other status shows the finished summary
        // and the member grid.
        if (creator.status == 3) {
            setLayoutVisibility(false, false, true);
            // Appends -small to the avatar address before loading it.
            iv_on_avatar.setImageURI(Uri.parse(contact.getAvatar() + "-small"));
            tv_on_name.setText(contact.getFullName());
            tv_ongoing.setText(String.format(getString(R.string.agora_record_ongoing), title));
            v_waveView.startWaveAnimation();
            // Rejoin is offered unless the current user's status is 9.
            updateReEnterButton(currentPrincipal.status != 9);
        } else {
            setLayoutVisibility(false, true, false);
            tv_done.setText(String.format(getResources().getString(R.string.agora_conference_done), contact.getFullName()));
            tv_create_time.setText(simpleDateFormat.format(new Date(creator.createdAt)));
            tv_owner.setText(contact.getFullName());
            tv_status.setText(String.format(getString(R.string.agora_record_done), title));
            tv_time.setText(AgoraUtils.formatDuration(duration));
            tv_type.setText(title);
            // Five columns: view type 0 spans the whole row and every other item takes one cell.
            // For example, a type-0 item followed by seven others gives rows of 1, 5 and 2 items.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
            final UserDetailAdapter adapter = new UserDetailAdapter(this, channelType, creatorId, guestIds, audienceIds);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize = 0;
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            spanSize = 5;
                            break;
                        default:
                            spanSize = 1;
                            break;
                    }
                    return spanSize;
                }
            });
            rv_users.setLayoutManager(gridLayoutManager);
            rv_users.setAdapter(adapter);
        }
    }

    /**
     * Order matters here: views are bound before any use, the lists exist before the load
     * callbacks append to them, and the channel fields and currentUserId are set before
     * loadChannelInfo, whose callbacks read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_record);
        ButterKnife.bind(this);
        channelManager = ChannelManager.getInstance();
        // Registered here and unregistered in onDestroy, so ApplyEvent answers reach
        // onEventMainThread while the screen exists.
        EventBus.getDefault().register(this);
        guestIds = new ArrayList<>();
        audienceIds = new ArrayList<>();
        Intent intent = getIntent();
        // The AudioChannelList extra wins if both extras are present. For the video record,
        // channelId comes from the creator entry, while creatorId and type come from
        // broadcastInfo.
        if (intent.hasExtra("AudioChannelList")) {
            AudioChannelList list = (AudioChannelList) intent.getSerializableExtra("AudioChannelList");
            channelId = list.channelId;
            creatorId = list.createdById;
            channelType = list.type;
        } else if (intent.hasExtra("VideoChannelInfo")) {
            VideoChannelInfo videoChannelInfo = (VideoChannelInfo) intent.getSerializableExtra("VideoChannelInfo");
            channelId = videoChannelInfo.creator.channelId;
            creatorId = videoChannelInfo.broadcastInfo.createdById;
            channelType = videoChannelInfo.broadcastInfo.type;
        }
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        setTitle("会议记录");
        initToolbar();
        // The empty view shows until the load callback picks a layout.
        setLayoutVisibility(true, false, false);
        loadChannelInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the host's answer to an apply request. Action 2 offers a dialog that joins through
     * prepareAcceptCall or, on cancel, re-enables the button; action 3 for the current user shows
     * a refusal and re-enables the button. Other actions are ignored.
     */
    public void onEventMainThread(ApplyEvent event) {
        if (event.action == 2) {
            if (event.userId == currentUserId) {
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Not cancelable, so the button state is restored only through one of the dialog
            // buttons.
            builder.cancelable(false);
            builder.content("主持人同意你加入会议");
            builder.positiveText("确定");
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    updateReEnterButton(true);
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    channelManager.prepareAcceptCall(ChannelDetailActivity.this, channelId, channelType);
                }
            });
            builder.show();
        } else if (event.action == 3) {
            if (event.userId != currentUserId) {
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.cancelable(false);
            builder.content("主持人拒绝你加入会议");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    updateReEnterButton(true);
                }
            });
            builder.show();
        }
    }


    /**
     * Starts a new call with the same people, leaving out the current user, who starts it. E.g.
     * guestIds [1, 2, 3], audienceIds [4], current user 2 and creator 9 give guests [1, 3, 9] and
     * audiences [4]. Type 0 passes 0 to startCallWithUsers and any other type passes 2.
     */
    @OnClick(2131300317)
    public void reCreate(final View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.content("重新发起会议");
        builder.positiveText("发起会议");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                List<Long> guests = new ArrayList<>();
                for (long id : guestIds) {
                    if (id != currentUserId) {
                        guests.add(id);
                    }
                }
                // The old creator is invited back as a guest unless they are the one starting
                // again.
                if (creatorId != currentUserId) {
                    guests.add(creatorId);
                }
                List<Long> audiences = new ArrayList<>();
                for (long id : audienceIds) {
                    if (id != currentUserId) {
                        audiences.add(id);
                    }
                }
                if (channelType == 0) {
                    channelManager.startCallWithUsers(ChannelDetailActivity.this, guests, audiences, 0);
                } else {
                    channelManager.startCallWithUsers(ChannelDetailActivity.this, guests, audiences, 2);
                }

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
     * Audio channels rejoin at once. Other types disable the button first, so a second tap cannot
     * send a duplicate apply, then run applyToJoin.
     */
    @OnClick(R.id.tv_re_enter_conference)
    public void reEnter(View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.content("重新加入会议");
        builder.positiveText("加入会议");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (channelType == 0) {
                    channelManager.prepareAcceptCall(ChannelDetailActivity.this, channelId, channelType);
                } else {
                    updateReEnterButton(false);
                    applyToJoin();
                }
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
     * The extra keys set here must match the ones onCreate checks.
     */
    public static void runActivity(Context context, AudioChannelList audioChannelList) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("AudioChannelList", audioChannelList);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, VideoChannelInfo info) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("VideoChannelInfo", info);
        context.startActivity(intent);
    }
}
