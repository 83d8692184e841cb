/*
 * Shows the record of one phone conference and lets the user rejoin it or start a new one with the
 * same participants. onCreate reads the channel, owner, type, start time, duration and participant
 * ids from the launching intent, then asks the server for the owner's status.
 * updateConferenceStatus turns the reply into the shared status field, and updateStateView draws
 * either the ongoing layout or the finished one. The action button opens a dialog; the current
 * user's own status is then checked before acceptConference joins the channel or
 * startNewConference opens the contact picker. Picked contacts pass through checkCanInvite,
 * checkTargetStatus and confirmBusyUsers before createConference asks the server for a new
 * session.
 */
package com.pelvara.app.oa.agora.activity;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.agora.adapter.RecordDetailAdapter;
import com.pelvara.app.oa.agora.manager.AgoraManager;
import com.pelvara.app.oa.agora.model.AcceptInfoModel;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.pelvara.app.oa.agora.model.GlobalUserStatusModel;
import com.pelvara.app.oa.agora.model.InviteInfoModel;
import com.pelvara.app.oa.agora.model.UserListModel;
import com.pelvara.app.oa.agora.view.WaveView;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.contact.UserObj;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ButterKnife injects the annotated views in onCreate, so none of those fields may be used before
 * that call.
 */
public class ConferenceRecordActivity extends BaseActivity {

    /**
     * These are the keys for the launch intent. navConferenceRecordActivity writes them and
     * readIntentExtras reads them back with the same types, so a type change must be made in both
     * places.
     */
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_OWNER_ID = "EXTRA_OWNER_ID";
    public static final String EXTRA_CONFERENCE_TYPE = "EXTRA_CONFERENCE_TYPE";
    public static final String EXTRA_CREATE_TIME = "EXTRA_CREATE_TIME";
    public static final String EXTRA_TALK_SECONDS = "EXTRA_TALK_SECONDS";
    public static final String EXTRA_USER_LIST = "EXTRA_USER_LIST";

    private static final String TAG = ConferenceRecordActivity.class.getSimpleName();

    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;
    @BindView(R.id.layout_conference_done)
    RelativeLayout conferenceDoneLayout;
    @BindView(R.id.layout_conference_ongoing)
    RelativeLayout conferenceOngoingLayout;
    @BindView(R.id.tv_conference_status)
    TextView conferenceStatusTextView;
    @BindView(R.id.tv_conference_done)
    TextView conferenceDoneView;
    @BindView(R.id.tv_owner)
    TextView ownerView;
    @BindView(R.id.tv_time)
    TextView timeView;
    @BindView(R.id.tv_type)
    TextView typeView;
    @BindView(R.id.rv_user_list)
    RecyclerView usersRecyclerView;
    @BindView(R.id.layout_enter_conference)
    RelativeLayout enterConferenceLayout;
    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView ogAvatar;
    @BindView(R.id.tv_owner_name)
    TextView ogName;
    @BindView(R.id.tv_ongoing)
    TextView ogGoing;
    @BindView(R.id.waveview)
    WaveView waveView;
    @BindView(R.id.layout_re_enter_conference)
    RelativeLayout reEnterConferenceLayout;

    /**
     * These are filled from the intent. A missing string extra becomes null and a missing int
     * extra becomes 0, replacing the initial values.
     */
    String channelId = "";
    String ownerId = "";
    /**
     * 0 means audio throughout this class, and any other value is treated as video. The exception
     * is checkCanInvite, which applies its size limits only to 0 and 1.
     */
    int conferenceType = 0;
    String createTime = "";
    int talkSeconds;
    ArrayList<String> userIdList;
    /**
     * Starts as DONE and is changed only by updateConferenceStatus. It decides which layout is
     * drawn, which views get the owner's details and which action the dialog offers.
     */
    ConferenceStatus status = ConferenceStatus.DONE;
    /**
     * initUserList appends to this list, and the adapter is built on this same list.
     */
    ArrayList<AgoraUserData> agoraUsers = new ArrayList<>();
    RecordDetailAdapter adapter;

    /**
     * Builds the launch intent. userList is stored as a Serializable extra, which is why
     * readIntentExtras casts it back to ArrayList<String>.
     */
    public static void navConferenceRecordActivity(Context context, String channelId, String ownerId,
                                                   int conferenceType, String createTime, int talkSeconds, ArrayList<String> userList) {
        Intent intent = new Intent(context, ConferenceRecordActivity.class);
        intent.putExtra(ConferenceRecordActivity.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(ConferenceRecordActivity.EXTRA_OWNER_ID, ownerId);
        intent.putExtra(ConferenceRecordActivity.EXTRA_CONFERENCE_TYPE, conferenceType);
        intent.putExtra(ConferenceRecordActivity.EXTRA_CREATE_TIME, createTime);
        intent.putExtra(ConferenceRecordActivity.EXTRA_TALK_SECONDS, talkSeconds);
        intent.putExtra(ConferenceRecordActivity.EXTRA_USER_LIST, userList);
        context.startActivity(intent);
    }

    /**
     * Order matters here. Views must be bound before initView hides them, and the extras must be
     * read before fetchConferenceStatus uses ownerId. The EventBus registration is paired with the
     * unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_record);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        readIntentExtras();
        initView();
        fetchConferenceStatus(ownerId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, contact-book events are no longer delivered to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 读取Intent传递的参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        channelId = intent.getStringExtra(ConferenceRecordActivity.EXTRA_CHANNEL_ID);
        ownerId = intent.getStringExtra(ConferenceRecordActivity.EXTRA_OWNER_ID);
        conferenceType = intent.getIntExtra(ConferenceRecordActivity.EXTRA_CONFERENCE_TYPE, 0);
        createTime = intent.getStringExtra(ConferenceRecordActivity.EXTRA_CREATE_TIME);
        talkSeconds = intent.getIntExtra(ConferenceRecordActivity.EXTRA_TALK_SECONDS, 0);
        userIdList = (ArrayList<String>) intent.getSerializableExtra(ConferenceRecordActivity.EXTRA_USER_LIST);
    }

    /**
     * All three layouts start hidden, so the screen stays blank until the status request answers
     * and one of them is chosen.
     */
    private void initView() {
        setTitle("会议记录");
        initToolbar();
        setLayoutVisibility(false, false, false);
    }

    /**
     * 绑定会议已结束页面
     */
    private void bindDoneView() {
        // Runs only for DONE. For example, a conferenceType of 1 fills the format string with the
        // video label.
        String doneText = String.format(getString(R.string.agora_record_done),
                conferenceType == 0 ? "音频" : "视频");
        conferenceStatusTextView.setText(doneText);
        refreshOwnerInfo();
        // Seconds are multiplied by 1000L so the product is computed as a long. For example, 90
        // seconds becomes 90000 ms before formatting.
        timeView.setText(AgoraUtils.formatDuration(talkSeconds * 1000L));
        if (conferenceType == 0) {
            typeView.setText("音频会议");
        } else {
            typeView.setText("视频会议");
        }
        initUserList();

        enterConferenceLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showRejoinOrStartDialog();
            }
        });
        // The finished layout is made visible last, after its text, grid and click handler are
        // set.
        setLayoutVisibility(false, true, false);
    }

    /**
     * 绑定会议进行中页面
     */
    private void bindOngoingView() {
        String ongoingText = String.format(getString(R.string.agora_record_ongoing),
                conferenceType == 0 ? "音频" : "视频");
        ogGoing.setText(ongoingText);
        refreshOwnerInfo();
        waveView.startWaveAnimation();
        reEnterConferenceLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showRejoinOrStartDialog();
            }
        });

        setLayoutVisibility(false, false, true);
    }

    /**
     * Looks the owner up in the local contact cache by numeric id. If the owner is found, the
     * avatar and name go into whichever layout status selects.
     */
    private void refreshOwnerInfo() {
        List<Long> idList = new ArrayList<>();
        idList.add(StringUtils.toLong(ownerId));
        ArrayList<Contact> contactList = ContactDoc.getInstance().getContactsFromCollection(idList);
        if (contactList.size() > 0) {
            Contact contact = contactList.get(0);
            // Which views receive the name depends on status, so this must run after
            // updateConferenceStatus. If the cache has no contact for the owner, nothing is set;
            // the OnContactBookChanged handler calls this again when contacts change.
            if (status == ConferenceStatus.ONGOING) {
                ogAvatar.setImageURI(Uri.parse(contact.getAvatar() + "-small"));
                ogName.setText(contact.getFullName());
            } else {
                conferenceDoneView.setText(String.format(getResources().getString(R.string.agora_conference_done), contact.getFullName()));
                ownerView.setText(contact.getFullName());
            }
        }
    }

    /**
     * 初始化用户列表视图
     */
    private void initUserList() {
        // Each participant id becomes an AgoraUserData with the id parsed to a long, and the
        // adapter renders these entries.
        for (int i = 0; i < userIdList.size(); i++) {
            AgoraUserData data = new AgoraUserData(0x30);
            data.setUserId(StringUtils.toLong(userIdList.get(i)));
            agoraUsers.add(data);
        }
        adapter = new RecordDetailAdapter(this, agoraUsers);
        // The grid has four columns. With 10 participants it shows three rows, and the last row
        // holds two entries.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        usersRecyclerView.setLayoutManager(layoutManager);
        usersRecyclerView.setAdapter(adapter);
    }

    /**
     * 设置页面显示状态
     *
     * @param isEmpty       空页面
     * @param done          会议已经结束显示的页面
     * @param conferenceing 会议进行中显示的页面
     */
    private void setLayoutVisibility(boolean isEmpty, boolean done, boolean conferenceing) {
        // Each flag is set independently. Callers pass exactly one true, or all false while the
        // status is still loading.
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        conferenceOngoingLayout.setVisibility(conferenceing ? View.VISIBLE : View.GONE);
        conferenceDoneLayout.setVisibility(done ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the layout from status; each bind method ends by making its own layout visible.
     */
    private void updateStateView() {
        if (status == ConferenceStatus.ONGOING) {
            bindOngoingView();
        } else {
            bindDoneView();
        }
    }

    /**
     * A conference counts as ongoing only when the server's channel equals the one from the intent
     * and its status code is 3. A different channel or any other code marks it DONE. For example,
     * a matching channel with status 0 gives DONE.
     */
    private void updateConferenceStatus(String channelId, int status) {
        if (TextUtils.equals(this.channelId, channelId) && status == 3) {
            this.status = ConferenceStatus.ONGOING;
        } else {
            this.status = ConferenceStatus.DONE;
        }
    }

    /**
     * 重新加入会议或重新发起会议
     */
    private void showRejoinOrStartDialog() {
        // Both the content line and the positive button text depend on status, and the positive
        // button is the one that proceeds.
        String posTitle;
        String negTitle;
        if (status == ConferenceStatus.ONGOING) {
            posTitle = "重新加入会议";
            negTitle = "加入会议";
        } else {
            posTitle = "重新发起会议";
            negTitle = "发起会议";
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(ConferenceRecordActivity.this);
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        builder.cancelable(false);
        builder.content(posTitle);
        builder.positiveText(negTitle);
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // The check that follows uses the signed-in user's own status, not the owner's.
                fetchUserStatus(Account.getInstance().getUserId());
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
     * Joins the existing channel. The server is told the session id and this device's label, and
     * only a reply status of "0" starts the local session with the value 2 and closes the screen.
     */
    private void acceptConference() {
        App.showToast("重新加入会议");

        //调用后台接口
        AcceptInfoModel model = new AcceptInfoModel();
        model.sessionId = channelId;
        model.device = AgoraUtils.getDeviceLabel();
        // The progress dialog shown here is closed in onFinish, whatever the outcome.
        showDialog();

        PelvaraRestClient.put((Object) ConferenceRecordActivity.this, "agora/accept", null, Convert.toJson(model),
                new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On failure the manager's status is set to 3 and the server's message is
                        // shown; the screen stays open.
                        AgoraManager.getInstance().setStatus(3);
                        App.showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        if (TextUtils.equals(response.status, "0")) {
                            AgoraManager.getInstance().startSession(getApplicationContext(), 2, conferenceType, channelId);
                            finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Uses the same endpoint as fetchConferenceStatus, but for the signed-in user. Status 0 lets
     * the action run: acceptConference while ONGOING, startNewConference otherwise. Any other
     * status shows the other-device dialog instead.
     */
    private void fetchUserStatus(final String uid) {
        final String url = "agora/status/" + uid;
        PelvaraRestClient.get(url)
                .execute(new WbgResponseCallback<WbgResponse<GlobalUserStatusModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GlobalUserStatusModel> response) {
                        super.onSuccess(response);
                        GlobalUserStatusModel data = response.data;
                        if (data.status == 0) {
                            if (status == ConferenceStatus.ONGOING) {
                                acceptConference();
                            } else {
                                startNewConference();
                            }
                        } else {
                            // A null device name becomes empty, so string concatenation does not
                            // put the word null into the message.
                            showOtherDeviceDialog(data.device != null ? data.device : "");
                        }
                    }
                });
    }

    private void showOtherDeviceDialog(String deviceName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(ConferenceRecordActivity.this);
        builder.cancelable(false);
        builder.title(R.string.agora_another_device_in_conference);
        builder.content("你正在通过其他设备" + deviceName + "使用电话会议，请挂断该设备后再发起会议。");
        builder.positiveText("好");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 重新发起会议
     */
    private void startNewConference() {
        // Starting is blocked if the manager already holds a session or the phone is in a system
        // call. When both are true, the in-session message is the one shown.
        boolean isCalling = AgoraUtils.isInCall(getApplicationContext());
        if (AgoraManager.getInstance().isInSession() || isCalling) {
            if (AgoraManager.getInstance().isInSession()) {
                App.showToast(R.string.agora_unable_new_session);
            } else if (isCalling) {
                App.showToast(R.string.agora_unable_because_of_system_calling);
            }
        } else {
            // The participant cap includes the current user: 60 for audio and 6 for video.
            // checkCanInvite compares the picked count against the cap minus one.
            int size = conferenceType == 0 ? 60 : 6;
            long owner = Long.valueOf(Account.getInstance().getUserId());

            final int limit = size;

            // 默认选人列表中需要选中本人
            List<Long> grayIds = new ArrayList<>();
            grayIds.add(owner);

            ArrayList<Long> selectIds = new ArrayList<>();
            // Pre-selects the record's participants, keeping only the ids that the contact cache
            // resolves to users.
            List<UserObj> oldIds = ContactDoc.getInstance().getUsersByIds(Contact.toLongIds(userIdList));
            for (UserObj id : oldIds) {
                selectIds.add(id.getId());
            }
            // owner is a primitive long, so it is boxed and removed as an object rather than used
            // as an index. The current user then appears only as the gray entry.
            selectIds.remove(owner);

            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起电话会议",
                    new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> selectIds, int reason) {
                            // The picker's answer comes from checkCanInvite, which also starts the
                            // server status check when it returns true.
                            return checkCanInvite(selectIds, limit, conferenceType);
                        }
                    })
            ;
            param.selectedIds = selectIds;
            param.selectedGrayIds = grayIds;
            ContactBookActivity.runActivity(this, param);
        }
    }

    /**
     * 检查选中的联系人是否小于该电话会议的限制人数
     *
     * @param selectIds      选中的用户
     * @param conferenceSize 会议的人数限制
     * @param conferenceType 会议类型(音频[0]，还是视频[1])
     * @return 是否满足条件的状态
     */
    private boolean checkCanInvite(List<Long> selectIds, int conferenceSize, int conferenceType) {
        // For example, an audio call with 59 picked contacts passes (60 - 1) and 60 fails; for
        // video, 5 passes and 6 fails. Types other than 0 and 1 skip the size checks.
        boolean canInvite = false;
        if (selectIds.size() == 0) {
            App.showToast("请选择用户发起会议！");
        } else if (conferenceType == 0 && selectIds.size() > conferenceSize - 1) {
            App.showToast(R.string.agora_unable_enter_voice);
        } else if (conferenceType == 1 && selectIds.size() > conferenceSize - 1) {
            App.showToast(R.string.agora_unable_enter_video);
        } else {
            canInvite = true;

            // The status request starts before true is returned, so its result arrives later,
            // separately from the picker's answer.
            checkTargetStatus(selectIds, conferenceType);
        }
        return canInvite;
    }

    /**
     * 检查选中的联系人状态
     *
     * @param targetIds 选中的联系人
     */
    private void checkTargetStatus(final List<Long> targetIds, final int sessionType) {
        UserListModel model = new UserListModel();
        model.targetIds = targetIds;
        // The reply is read as an object keyed by each user id in string form, and each entry is
        // parsed as a GlobalUserStatusModel.
        PelvaraRestClient.post(ConferenceRecordActivity.this, "agora/status", null, Convert.toJson(model), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String failMsg, JSONObject response, JSONArray responseArray, String httpCode) {
                // Only an object answer is read; a failure shows its message and changes nothing.
                if (response == null) {
                    if (failMsg != null) {
                        App.showToast(failMsg);
                    }
                    return;
                }
                List<UserObj> unselectedList = new ArrayList<>();
                List<Long> selectedList = new ArrayList<>();
                for (int i = 0; i < targetIds.size(); i++) {
                    String uid = String.valueOf(targetIds.get(i));
                    GlobalUserStatusModel model = Convert.fromJson(JsonHelp.getString(response, uid), GlobalUserStatusModel.class);
                    // A nonzero status puts the user in the busy list by id only, while a zero
                    // status keeps the user for the invite. For example, targets 11 and 12 with 12
                    // busy give selected [11] and busy [12].
                    if (model.status != 0) {
                        unselectedList.add(UserObj.fromUserId(uid));
                    } else {
                        selectedList.add(targetIds.get(i));
                    }
                }
                confirmBusyUsers(selectedList, unselectedList, sessionType);
            }
        });
    }

    /**
     * With no busy users, the conference is created at once. Otherwise a dialog names the busy
     * users and needs confirmation. Continuing creates the conference with the free users only, or
     * shows a toast if none are left.
     */
    private void confirmBusyUsers(final List<Long> selectids, final List<UserObj> unselectedIds, final int sessionType) {
        if (unselectedIds.size() > 0) {
            final String[] usersList = new String[unselectedIds.size()];
            for (int i = 0; i < usersList.length; i++) {
                usersList[i] = unselectedIds.get(i).getFullName();
            }
            String names = "";
            // The names are joined with no separator between them.
            for (int i = 0; i < usersList.length; i++) {
                names = names + usersList[i];
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(ConferenceRecordActivity.this);
            builder.title("提示");
            String content = "有" + unselectedIds.size()
                    + "位邀请对象因在其他电话会议中\n无法参会，对方离开会议后可再次邀请。\n" + names;
            builder.content(content);
            builder.positiveText("继续");
            builder.negativeText("取消");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    if (selectids.size() > 0) {
                        createConference(selectids, sessionType);
                    } else {
                        App.showToast("已无邀请对象，请重新发起会议");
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

        } else {
            createConference(selectids, sessionType);
        }
    }

    /**
     * EventBus calls this on the main thread whenever the contact book changes, so names and
     * avatars from the cache can fill in once loaded. The adapter check covers events that arrive
     * before the finished layout has built the adapter.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        refreshOwnerInfo();
    }

    /**
     * 调用后端接口创建会议
     *
     * @param targetIds 所有邀请对象的id
     * @param sessionType 会议类型
     */
    private void createConference(List<Long> targetIds, final int sessionType) {
        // The system-call check runs again here, at the moment of creation.
        if (AgoraUtils.isInCall(getApplicationContext())) {
            App.showToast(getResources().getString(R.string.agora_unable_because_of_system_calling));
        } else {
            ArrayList<String> selectedUids = Contact.toStringIds(targetIds);
            // The current user is removed from the targets and then appended once to userIds.
            // userIds therefore holds every invitee plus the inviter, while targetIds lists
            // invitees only. For example, targets [11, me] give targetIds [11] and userIds [11,
            // me].
            if (selectedUids.contains(Account.getInstance().getUserId())) {
                selectedUids.remove(Account.getInstance().getUserId());
            }
            ArrayList<String> valiUserList = new ArrayList<>();
            for (int i = 0; i < selectedUids.size(); i++) {
                valiUserList.add(selectedUids.get(i));
            }
            valiUserList.add(Account.getInstance().getUserId());

            InviteInfoModel model = new InviteInfoModel();
            model.action = "0";
            model.sessionType = String.valueOf(sessionType);
            model.chatId = "";
            model.chatType = "";
            model.userIds = valiUserList;
            model.targetIds = selectedUids;
            model.invitedById = Account.getInstance().getUserId();
            model.device = AgoraUtils.getDeviceLabel();

            PelvaraRestClient.post((Object) ConferenceRecordActivity.this, "agora/create", null, Convert.toJson(model), new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    App.showToast(errorMessage);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    // The reply's data is the new session id. The local session starts with the
                    // value 1 and the record screen closes.
                    String confSessionId = response.data;
                    AgoraManager.getInstance().startSession(getApplicationContext(), 1, sessionType, confSessionId);
                    finish();
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * 根据用户id获取用户的当前状态
     *
     * @param uid
     */
    private void fetchConferenceStatus(String uid) {
        // The loading dialog stays up until onFinish, and all layouts stay hidden during that
        // time.
        showDialog();
        final String url = "agora/status/" + uid;
        PelvaraRestClient.get(url)
                .execute(new WbgResponseCallback<WbgResponse<GlobalUserStatusModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GlobalUserStatusModel> response) {
                        super.onSuccess(response);
                        GlobalUserStatusModel data = response.data;
                        String channelId = data.channelId;
                        int status = data.status;
                        // status must be set before updateStateView, which reads it to choose the
                        // layout, and before refreshOwnerInfo runs inside the bind methods.
                        updateConferenceStatus(channelId, status);
                        updateStateView();

                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // Any request error shows only the empty view, and neither layout is
                        // drawn.
                        setLayoutVisibility(true, false, false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    /**
     * Only two states are kept; updateConferenceStatus reduces the server's numeric status to one
     * of them.
     */
    private enum ConferenceStatus {
        ONGOING, DONE
    }
}
