/*
 * Shows the summary screen after a call ends. The intent gives the channel id, leave reason, call
 * type and invite type, and applyIntent stores them and fetches the channel from the server.
 * callingType picks the request: 0 loads the audio channel record, and any other value loads the
 * broadcast record. Each success handler finds the current user's own entry to fill in their
 * start, end and duration, then passes the creator id to showHostInfo, which builds the host line
 * and the end or exit message. The host line is redrawn on contact-book changes, using the ownerId
 * field that the last response stored.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChannelFinishActivity extends BaseActivity {
    @BindView(R.id.conference_info)
    TextView infoView;

    @BindView(R.id.tv_owner_name)
    TextView ownerNameView;
    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView ownerAvatarView;
    @BindView(R.id.conference_user_name)
    TextView userNameView;
    @BindView(R.id.conference_time)
    TextView timeView;

    @BindView(R.id.conference_start_time)
    TextView startTimeView;
    @BindView(R.id.conference_end_time)
    TextView endTimeView;


    /**
     * Only the value 13 is tested. It switches the message to the host being offline unless
     * inviteType is 1. It is -1 when the intent lacks the extra.
     */
    private int leaveReason;// 13 -- host went offline

    private String channelId;
    /**
     * 0 means audio and any other value means video; it picks both the request path and the word
     * filled into the info string.
     */
    private int callingType;
    /**
     * 1 says the host ended the meeting, 2 (the default) says the current user left, and any other
     * value says the host removed the user.
     */
    private int inviteType;

    /**
     * Creator id from the last response. It is 0 until one arrives, and the contact-book event
     * handler reuses it.
     */
    private long ownerId;

    /**
     * Applies the new intent's extras and reloads, so the screen shows the channel from the latest
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    /**
     * Reads extras with defaults of no leave reason (-1), audio call (0) and invite type 2, then
     * sets the title ("meeting details") and the toolbar and starts the load.
     */
    private void applyIntent(Intent intent){
        channelId = intent.getStringExtra("channelId");
        leaveReason = intent.getIntExtra("leaveReason", -1);
        callingType = intent.getIntExtra("callingType", 0);
        inviteType = intent.getIntExtra("inviteType", 2);
        setTitle("会议详情");
        initToolbar();
        loadChannelInfo();
    }

    private void loadChannelInfo() {
        // Each branch's callback closes this progress dialog in its onFinish.
        showDialog();
        if (callingType == 0) {
            GetRequest request = PelvaraRestClient.get("agora/channel/" + channelId);
            request.tag(this);
            request.execute(new WbgResponseCallback<WbgResponse<AudioChannelInfo>>() {
                @Override
                public void onFinish() {
                    dismissDialog();
                }

                @Override
                public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                    AudioChannelInfo info = response.data;

                    ownerId = info.channel.createdById;
                    showHostInfo(ownerId);
                    // Only the first principal whose id equals the logged-in user's id supplies
                    // the times; if none matches, the time views are left as the layout set them.
                    List<Principal> principals = info.principals;
                    long userId = StringUtils.toLong(Account.getInstance().getUserId());
                    for (int i = 0; i < principals.size(); i++) {
                        if (principals.get(i).principalId == userId) {
                            showDuration(principals.get(i));
                            break;
                        }
                    }

                }
            });
        } else {
            GetRequest request = PelvaraRestClient.get("agora/broadcast/" + channelId);
            request.tag(this);
            request.execute(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
                @Override
                public void onFinish() {
                    dismissDialog();
                }

                @Override
                public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                    VideoChannelInfo channelInfo = response.data;
                    // The creator counts as the current user's entry only when the ids match;
                    // otherwise it is cleared so that a guest or audience match can take its
                    // place.
                    Principal creator = response.data.creator;
                    long userId = StringUtils.toLong(Account.getInstance().getUserId());
                    if (creator.principalId != userId) {
                        creator = null;
                    }
                    // Guests and then audience members are scanned without breaking, so the last
                    // match wins. If nothing matches, creator stays null and showDuration returns
                    // without touching the views.
                    for (int i = 0; i < channelInfo.guest.size(); i++) {
                        Principal member = channelInfo.guest.get(i);
                        if (member.principalId == userId) {
                            creator = member;
                        }
                    }
                    for (int i = 0; i < channelInfo.audience.size(); i++) {
                        Principal member = channelInfo.audience.get(i);
                        if (member.principalId == userId) {
                            creator = member;
                        }
                    }
                    // The host id is read from response.data again, so it comes from the creator
                    // record even when the local creator was replaced or cleared above.
                    ownerId = response.data.creator.createdById;
                    showDuration(creator);
                    showHostInfo(ownerId);
                }
            });
        }

    }

    /**
     * Looks the host up in the local contact book for the avatar (the "-small" variant) and the
     * "host:" label, then picks the message line.
     */
    private void showHostInfo(long ownerId){
        Contact contact = ContactDoc.getInstance().getContact(ownerId);
        ownerAvatarView.setImageURI(Uri.parse(contact.getAvatar() + "-small"));
        ownerNameView.setText("主持人：" + contact.getFullName());
        // inviteType 1 shows the host ended the meeting; the info line then uses the finish
        // string, filled with audio for callingType 0 and video otherwise.
        if (inviteType == 1) {
            userNameView.setText(Html.fromHtml(
                    "<font color='#3DBEEB'>" + contact.getFullName() + "</font>" +
                            "&nbsp;&nbsp;<font color='#666666'>结束了会议</font>"
            ));
            if (callingType == 0) {
                infoView.setText(String.format(getString(R.string.agora_conference_finish), "音频"));
            } else {
                infoView.setText(String.format(getString(R.string.agora_conference_finish), "视频"));
            }
        } else {
            // Leave reason 13 wins over inviteType here. For example, leaveReason 13 with
            // inviteType 2 shows the host is offline, not that the user left.
            if (leaveReason == 13) {
                userNameView.setText(Html.fromHtml(
                        "<font color='#666666'>主持人</font>" +
                                "<font color='#3DBEEB'>&nbsp;&nbsp;" + contact.getFullName() + "</font>" +
                                "&nbsp;&nbsp;<font color='#666666'>已离线</font>"
                ));
            } else if (inviteType == 2) {
                // Names the current user, not the host, as the one who left.
                userNameView.setText(Html.fromHtml(
                        "<font color='#3DBEEB'>" + Account.getInstance().getUserName() + "</font>" +
                                "&nbsp;&nbsp;<font color='#666666'>退出了会议</font>"
                ));
            } else {
                userNameView.setText(Html.fromHtml(
                        "<font color='#3DBEEB'>" + contact.getFullName() + "</font>" +
                                "&nbsp;&nbsp;<font color='#666666'>从会议中移除了你</font>"
                ));
            }

            // Every invite type other than 1 shares the exit string, again filled with the call
            // type.
            if (callingType == 0) {
                infoView.setText(String.format(getString(R.string.agora_conference_exit), "音频"));
            } else {
                infoView.setText(String.format(getString(R.string.agora_conference_exit), "视频"));
            }
        }

    }

    private void showDuration(Principal userInfo) {
        // Null means the user's own entry was not found.
        if (userInfo == null) {
            return;
        }
        // The formatted duration is split on colons, and its first three parts fill hours, minutes
        // and seconds. For example, "01:02:03" renders as large 01, 02 and 03, each followed by a
        // small unit label.
        long duration = userInfo.over - userInfo.start;
        String[] duraiton = AgoraUtils.formatDuration(duration).split(":");
        // The condensed font is loaded from assets on each call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");
        timeView.setTypeface(tf);
        timeView.setTextSize(Utils.sp2px(7));
        timeView.setText(Html.fromHtml("<big>" + duraiton[0] + "</big><small>小时</small>" +
                "<big>" + duraiton[1] + "</big><small>分钟</small>" +
                "<big>" + duraiton[2] + "</big><small>秒</small>"));

        // Start and end are formatted as full date-times and passed into the two string resources.
        String start = DateUtils.format(userInfo.start, "yyyy-MM-dd HH:mm:ss");
        String over = DateUtils.format(userInfo.over, "yyyy-MM-dd HH:mm:ss");
        startTimeView.setText(getString(R.string.agora_start_time, start));
        endTimeView.setText(getString(R.string.agora_end_time, over));
    }


    /**
     * Packs the four values under the keys that applyIntent reads; reason is stored as
     * leaveReason.
     */
    public static void runActivity(Context context, String channelId, int reason, int callingType, int inviteType) {
        Intent intent = new Intent(context, ChannelFinishActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("leaveReason", reason);
        intent.putExtra("callingType", callingType);
        intent.putExtra("inviteType", inviteType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        ButterKnife.bind(this);
        // Registered before applyIntent, so a contact-book change during the load is received; it
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        applyIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread for each contact-book change, so the host name and avatar refresh
     * once contacts update. Before any response arrives, it looks up ownerId 0.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        showHostInfo(ownerId);
    }
}
