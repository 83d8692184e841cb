/*
 * Settings page for a one-to-one chat, identified by the "chat_user_id" intent extra. onCreate
 * builds a member strip from the peer and the current user, then reads the local chat record to
 * set the pinned and do-not-disturb switches. After that, each switch change is sent to the server
 * through EditGroupApi, and on success it is also written to ChatListManager. Tapping the add
 * button opens a multi-select contact book; onSelect merges the picks with both current members
 * and creates a group chat. A local broadcast on the finish-chat-page action closes the page, and
 * the receiver is unregistered in onDestroy.
 */
package com.pelvara.app.oa.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.api.EditGroupApi;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.app.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatInfoActivity extends BaseActivity implements
        View.OnClickListener, ContactBookParam.ISelect {

    /**
     * Holds the peer at index 0 and the current user at index 1; renderMemberList shows only index
     * 0, while the add flow and onSelect use the ids of every entry.
     */
    private List<UserObj> members = new ArrayList<>(); // 成员
    private LinearLayout memberLayout;
    private SwitchCompat notifySwitch; // 会话免打扰开关
    private SwitchCompat pinnedSwitch; // 会话置顶开关
    private String chatUserId; // 当前会话用户id
    /**
     * Stays null when no local chat record exists; onClick then falls back to chatUserId and an
     * empty name.
     */
    private ChatData chatData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail);
        initToolbar();
        // Registered before any view setup and paired with the unregister in onDestroy, so the
        // receiver lives exactly as long as the activity.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(finishReceiver, new IntentFilter("com.pelvara.oa.action.finishchatpage"));
        memberLayout = findViewById(R.id.group_user_layout);
        setTitle(R.string.chat_info);

        findViewById(R.id.chat_history_btn).setOnClickListener(this);
        findViewById(R.id.clear_history_layout).setOnClickListener(this);
        findViewById(R.id.document_layout).setOnClickListener(this);
        findViewById(R.id.linearReport).setOnClickListener(this);
        notifySwitch = findViewById(R.id.notify_onoff);
        pinnedSwitch = findViewById(R.id.pinned_onoff);

        chatUserId = getIntent().getStringExtra("chat_user_id");
        // The peer is added first because renderMemberList takes the first entry as the user to
        // display.
        UserObj contact = UserObj.fromUserId(chatUserId);
        UserObj cacheAdd = UserObj.fromUserId(Account.getInstance().getUserId());
        members.add(contact);
        members.add(cacheAdd);
        renderMemberList(members);
        loadLocalGroupInfo(chatUserId);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onSelect(List<Long> selectedGrayIds, final int thirdSelectType) {
        // An empty or null selection only shows a toast; nothing is created.
        if (selectedGrayIds == null || selectedGrayIds.size() == 0) {
            App.showToast("请选择人员来创建群聊");
            return false;
        }
        // Picked ids come first, followed by the ids of the peer and the current user; no
        // de-duplication is done before the group chat is created.
        ArrayList<Long> selectedIds = new ArrayList<>();
        selectedIds.addAll(selectedGrayIds);
        selectedIds.addAll(Contact.extractIds(members));
        ContactBookActivity.createGroupChat(ChatInfoActivity.this, selectedIds, true);
        return false;
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pelvara.oa.action.finishchatpage")) {
                finish();
            }
        }
    };



    /**
     * newValue is the stored notify flag, already inverted from the switch state by the caller.
     * Only the notify argument is set; pinned is passed as null.
     */
    private void updateNotifySetting(final Boolean newValue) {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject obj, JSONArray arr, String fullUrlPath) {
                // Success here is a strictly null errMsg. Only on success is the local
                // ChatListManager record updated, so a failed call leaves local data unchanged
                // while the switch keeps its new position.
                if (errMsg == null) {
                    ChatListManager.getInstance().setNotify(newValue, chatUserId);
                    // Posting OnChatlistChanged makes ChatListActivity resync from the server and
                    // reload its list; the pinned path does not post this event.
                    EventBus.getDefault().post(OnChatlistChanged.getInst());
                    App.showToast("设置成功");
                } else {
                    App.showToast(errMsg);
                }
            }
        };
        EditGroupApi.updateGroupSettings(this, chatUserId, null, newValue, httpResult);
    }

    private void updatePinnedSetting(final Boolean isPinned) {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject obj, JSONArray arr, String fullUrlPath) {
                if (errMsg == null) {
                    ChatListManager.getInstance().setPinned(isPinned, chatUserId);
                    App.showToast("设置成功");
                } else {
                    App.showToast(errMsg);
                }
            }
        };
        // Mirror of updateNotifySetting: pinned is set and notify is passed as null.
        EditGroupApi.updateGroupSettings(this, chatUserId, isPinned, null, httpResult);
    }

    /**
     * Initial checked states are applied before the listeners are attached, so setting them does
     * not fire a server update. If no local chat record exists, the switches keep their layout
     * defaults and have no listeners at all.
     */
    private void loadLocalGroupInfo(String chatId) {
        try {
            chatData = ChatListManager.getInstance().getChat(chatId);
            if (chatData != null) {
                pinnedSwitch.setChecked(chatData.pinned);
                // 免打扰取反，不然开关效果反了
                notifySwitch.setChecked(!chatData.notify);
                pinnedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PelvaraAgent.onEvent("M10513");
                        updatePinnedSetting(isChecked);
                    }
                });
                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PelvaraAgent.onEvent("M10512");
                        // 免打扰取反，不然开关效果反了
                        updateNotifySetting(!isChecked);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from the lookup or the switch binding is logged, and the page stays
            // open with whatever state was already applied.
            PelvaraLog.error("ChatInfoActivity", "getLocalGroupInfo", e);
        }

    }

    /**
     * Renders at most two tiles: an optional add button and a tile for the first member. With
     * members [peer, me], the strip becomes the add button followed by the peer's tile.
     */
    private void renderMemberList(final List<UserObj> memberList) {
        if (memberList == null || memberList.size() <= 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each tile is 65dp wide with wrapped height.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(Utils.dp2px(65), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (memberLayout != null) {
            final UserObj firstUser = memberList.get(0);
            // The add button, and the clearing of existing views, happen only for a non-null first
            // user whose isWeimi is false. In every other case the member tile is appended to
            // whatever views are already there.
            if (firstUser != null && !firstUser.isWeimi()) {
                memberLayout.removeAllViews();
                View addBtn = inflater.inflate(R.layout.group_user_item, null, false);
                // Giving the inflated view the add_btn id is what routes its taps to the add
                // branch in onClick.
                addBtn.setId(R.id.add_btn);
                SimpleDraweeView head = addBtn.findViewById(R.id.user_photo);
                head.setImageURI(Uri.parse("res:///" + R.drawable.add_group_member_btn));
                addBtn.setLayoutParams(itemParams);
                addBtn.setOnClickListener(this);
                memberLayout.addView(addBtn);
            }

            View user = inflater.inflate(R.layout.group_user_item, null, false);
            SimpleDraweeView photo = user.findViewById(R.id.user_photo);
            TextView name = user.findViewById(R.id.user_name);
            // A null first user gets a bundled drawable and an empty name, and its click listener
            // does nothing.
            photo.setImageURI(firstUser == null ? Uri.parse("res:///" + R.drawable.weimiiconpicacrace)
                    : Uri.parse(ImageUtil.getImageUrl(firstUser.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            name.setText(firstUser == null ? "" : firstUser.getFullName());
            user.setLayoutParams(itemParams);
            user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (firstUser != null)
                        UserContactDetailActivity.runActivity(ChatInfoActivity.this, firstUser.getSId());
                }
            });
            memberLayout.addView(user);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_history_layout) {
            // Only shows a toast from a string resource; no history is cleared in this method.
            Toast.makeText(this, R.string.clear_group_history, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.chat_history_btn) {
            // With a local record, the record's targetId and full name are used; otherwise the raw
            // chatUserId is used with an empty name.
            if (chatData != null) {
                ChatMessageSearchActivity.navChatMessageSearchActivity(this, chatData.targetId, "2", chatData.getFullname(), false);
            } else {
                ChatMessageSearchActivity.navChatMessageSearchActivity(this, chatUserId, "2", "", false);
            }
        } else if (v.getId() == R.id.add_btn) {
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起群聊", this);
            // The current members' ids are passed as gray ids, which onSelect later adds back into
            // the group.
            param.selectedGrayIds = Contact.extractIds(members);
            ContactBookActivity.runActivity(this, param);
        } else if (v.getId() == R.id.document_layout) {
            String from = "聊天文档";
            // The disk id is "single_" plus the chat user id, for example "single_1001" for user
            // 1001.
            String id = "single_" + chatUserId;
            NetDiskModule.getInstance().startChatDisk(this, from, id);
        } else if (v.getId() == R.id.linearReport) {
            ChatReportActivity.toReport(this, chatUserId);
        }
    }
}
