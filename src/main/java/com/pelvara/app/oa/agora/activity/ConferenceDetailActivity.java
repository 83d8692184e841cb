/*
 * Shows a summary after a conference: who hosted it, how long it lasted, when it started and
 * ended, and how it ended for this user. navConferenceDetailActivity packs the channel id,
 * conference type and exit reason into the intent, and onCreate reads them back before fetching
 * the channel from the server. On success, the current user's entry in the principal list supplies
 * the times and the host's id, which is kept in ownerId. The host's name and avatar come from the
 * local contact book, and a contact-book change event redraws them from that stored id.
 */
package com.pelvara.app.oa.agora.activity;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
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
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.agora.model.ChannelMessageModel;
import com.pelvara.app.oa.agora.model.UserStatusModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.contact.ContactDoc;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConferenceDetailActivity extends BaseActivity {

    /**
     * Intent keys written by navConferenceDetailActivity and read in initIntentData; both sides
     * must use these same constants.
     */
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_EXIT = "EXTRA_EXIT";

    /**
     * These are the values for EXTRA_EXIT. showOwnerInfo tests only EXIT_OWNER and EXIT_OWN, so
     * any other value falls into the removed-by-host text.
     */
    public static final int EXIT_OWNER = 0;// 会议结束
    public static final int EXIT_OWN = 1;// 我自己退出了会议
    public static final int EXIT_OWNER_REMOVE = 2;// 主持人把我移除会议

    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView ownerAvatarView;
    @BindView(R.id.tv_owner_name)
    TextView ownerNameView;
    @BindView(R.id.conference_info)
    TextView infoView;
    @BindView(R.id.conference_user_name)
    TextView userNameView;
    @BindView(R.id.conference_time)
    TextView timeView;
    @BindView(R.id.conference_start_time)
    TextView startTimeView;
    @BindView(R.id.conference_end_time)
    TextView endTimeView;

    String channelId;
    int conferenceType;
    int exitType;

    /**
     * The host id is taken from the loaded channel and kept so onEvent can redraw the host without
     * reloading. It stays 0 until onSuccess finds the user.
     */
    long ownerId;

    public static void navConferenceDetailActivity(Context context, String channelId, int type, int exitType){
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_EXIT, exitType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        ButterKnife.bind(this);
        // Registering before the load lets a OnContactBookChanged redraw the owner once contacts
        // arrive. It is paired with the unregister in onDestroy so the bus does not keep holding
        // the activity.
        EventBus.getDefault().register(this);

        initIntentData();
        initView();

        loadConference(channelId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        // A missing extra defaults to 0, which reads as an audio conference ended by the host.
        conferenceType = intent.getIntExtra(EXTRA_TYPE, 0);
        exitType = intent.getIntExtra(EXTRA_EXIT, 0);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setTitle("会议详情");
        initToolbar();
    }

    /**
     * 加载会议详情
     */
    private void loadConference(String channelId){
        String url = "agora/channel/" + channelId;
        // The progress dialog opened here is closed in the callback's onFinish rather than in
        // onSuccess.
        showDialog();
        PelvaraRestClient.get(url).execute(new WbgResponseCallback<WbgResponse<ChannelMessageModel>>() {
            @Override
            public void onSuccess(WbgResponse<ChannelMessageModel> response) {
                List<UserStatusModel> principals = response.data.principals;
                long userId = StringUtils.toLong(Account.getInstance().getUserId());
                // Only the first principal whose principalId equals the signed-in user's id is
                // used; if none matches, nothing on screen is filled in.
                for (int i=0; i < principals.size(); i++){
                    UserStatusModel model = principals.get(i);
                    if (model.principalId == userId) {
                        ownerId = model.createdById;
                        showConferenceTime(model);
                        showOwnerInfo(ownerId);
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    /**
     * 显示会议时间
     */
    private void showConferenceTime(UserStatusModel model){

        long startTime = model.start;
        long endTime = model.over;
        // The formatted duration is split on colons and its three fields are shown as hours,
        // minutes and seconds. A result such as 01:05:30 renders as 01 hours 05 minutes 30
        // seconds, with the numbers in big type and the units small.
        String time = AgoraUtils.formatDuration(endTime - startTime);
        String[] timeArr = time.split(":");
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");

        timeView.setTypeface(fontFace);
        timeView.setTextSize(Utils.dp2px(7.0F));
        timeView.setText(Html.fromHtml("<big>"+timeArr[0]+"</big><small>小时</small><big>"+timeArr[1]+"</big><small>分钟</small><big>"+timeArr[2]+"</big><small>秒</small>"));

        String startTimeStr = DateUtils.format(model.start, "yyyy-MM-dd HH:mm:ss");
        String endTimeStr = DateUtils.format(model.over, "yyyy-MM-dd HH:mm:ss");

        String startTimePre = getString(R.string.agora_start_time);
        String endTimePre = getString(R.string.agora_end_time);

        // agora_start_time and agora_end_time are format patterns that take the formatted date as
        // their argument.
        startTimeView.setText(String.format(startTimePre, startTimeStr));
        endTimeView.setText(String.format(endTimePre, endTimeStr));
    }

    /**
     * 显示创建者头像，名字
     */
    private void showOwnerInfo(long ownerId){

        List<Long> ids = new ArrayList<>();
        ids.add(ownerId);
        // The lookup reads the local contact collection. An empty result leaves the host views as
        // they are, to be filled by a later onEvent.
        ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(ids);
        if (contacts.size() > 0){
            Contact contact = contacts.get(0);
            // The -small suffix is appended to the avatar address before it is parsed into a Uri.
            ownerAvatarView.setImageURI(Uri.parse(contact.getAvatar()+"-small"));
            ownerNameView.setText("主持人："+contact.getFullName());

            // When the host ended the conference, the banner names the host and uses
            // agora_conference_finish; otherwise it uses agora_conference_exit. Conference type 0
            // gives the audio wording, and any other value gives video.
            if (exitType == EXIT_OWNER){
                userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>"+contact.getFullName()+"</font>&nbsp;&nbsp;<font color='#666666'>结束了会议</font>"));
                String strFormat;
                if (conferenceType == 0)
                    strFormat = "音频";
                else
                    strFormat = "视频";
                infoView.setText(String.format(getString(R.string.agora_conference_finish), strFormat));
            } else {
                if (exitType == EXIT_OWN){
                    // When the user left on their own, the banner shows the account's name rather
                    // than the host's.
                    userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>"+Account.getInstance().getUserName()+"</font>&nbsp;&nbsp;<font color='#666666'>退出了会议</font>"));
                } else {
                    userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>"+contact.getFullName()+"</font>&nbsp;&nbsp;<font color='#666666'>从会议中移除了你</font>"));
                }

                String strFormat;
                if (conferenceType == 0)
                    strFormat = "音频";
                else
                    strFormat = "视频";

                infoView.setText(String.format(getString(R.string.agora_conference_exit), strFormat));
            }
        }
    }

    /**
     * 通讯录改变
     */
    public void onEvent(OnContactBookChanged event){
        showOwnerInfo(ownerId);
    }
}
