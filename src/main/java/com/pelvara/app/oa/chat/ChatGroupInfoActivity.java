/*
 * Runs the settings screen for a group chat. onCreate wires the views in initView, and every
 * onResume reloads "chats/<groupId>" and hands the JSON to bindGroupInfo. bindGroupInfo sets the
 * shared ownerId, isOwner and members fields and picks which controls show, depending on ownership
 * and targetType. The onClick dispatcher and showMembers read those fields to open dialogs,
 * pickers and other screens. Rename, add-member, pin, notify, exit and dissolve go through REST
 * helpers whose callbacks either refresh the view, update local caches, or broadcast a close of
 * the chat page and finish. initView must run before any bind, since bindGroupInfo uses the views
 * it looks up.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.api.EditGroupApi;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactListActivity;
import com.lanritor.contact.ContactListParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.module.Router;
import com.pelvara.app.oa.app.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.ISelect {

    /**
     * A clone of the cached contact, taken in onCreate; renameGroup edits it and writes it back
     * through ContactDoc.updateContact.
     */
    private Contact groupContact;
    private SwitchCompat pinnedSwitch;
    private SwitchCompat notifySwitch;
    private View groupNameLayout;
    private TextView groupNameText;
    private View groupNameArrow;
    private Button deleteExitButton;

    /**
     * Members parsed from the last bound "userIds" array, holding only ids that resolve to valid
     * contacts; rebuilt on each bind.
     */
    private ArrayList<Contact> members = new ArrayList<>();
    private Long ownerId;
    private String groupId;
    private String targetType;
    /**
     * Decided only in bindGroupInfo by comparing "ownerId" with the current account; it controls
     * dissolve versus exit, the add slot and the transfer entry.
     */
    private boolean isOwner = false;
    private LinearLayout memberLayout;
    private LinearLayout transferOwnerLayout;
    private LinearLayout qrCodeLayout;
    private TextView noticeText;
    private GroupNotice groupNotice;

    private TextView showMoreText;

    /**
     * The current user leaves the group. On success the chat list is told to refresh and a local
     * broadcast asks the open chat page to close before this screen finishes; on error only a
     * toast is shown.
     */
    private void exitGroup() {
        showDialog();
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                dismissDialog();
                if (err == null) {
                    Toast.makeText(ChatGroupInfoActivity.this, R.string.exit_group_success, Toast
                            .LENGTH_SHORT).show();
                    EventBus.getDefault().post(OnChatlistChanged.getInst());
                    Intent intent = new Intent("com.pelvara.oa.action.finishchatpage");
                    LocalBroadcastManager.getInstance(ChatGroupInfoActivity.this).sendBroadcast
                            (intent);
                    finish();
                } else {
                    App.showToast(err);
                }

            }
        };
        PelvaraRestClient.postResult(this, "chats/" + groupId + "/leave", null, null, handler);
    }

    /**
     * Adds the picked users by posting their ids as a JSON "userIds" array to "group/<groupId>".
     * Success reloads the whole group so the member strip and count pick up the new members.
     */
    private void addMembers(final ArrayList<String> userIds) {
        showDialog();
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                dismissDialog();
                if (err == null) {
                    loadGroupInfo();
                } else {
                    App.showToast(err);
                }
            }
        };
        JSONObject postData = new JSONObject();
        JsonHelp.put(postData, "userIds", Contact.buildJsonIds(Contact.toLongIds(userIds)));
        PelvaraRestClient.postResult(this, "group/" + groupId, null, postData.toString(), handler);
    }

    /**
     * Owner-only path behind the dissolve confirmation. It deletes "chats/<groupId>" and, on
     * success, closes the chat page and this screen the same way exitGroup does.
     */
    private void dissolveGroup() {
        showDialog();
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                dismissDialog();
                if (err == null) {
                    EventBus.getDefault().post(OnChatlistChanged.getInst());
                    Toast.makeText(ChatGroupInfoActivity.this, "群组解散成功", Toast
                            .LENGTH_SHORT).show();
                    Intent intent = new Intent("com.pelvara.oa.action.finishchatpage");
                    LocalBroadcastManager.getInstance(ChatGroupInfoActivity.this).sendBroadcast
                            (intent);
                    finish();
                } else {
                    App.showToast(err);
                }

            }
        };

        PelvaraRestClient.deleteResult(this, "chats/" + groupId, null, null, handler);
    }

    /**
     * The new name is shown and written to the cached contact only after the server accepts it. If
     * groupContact is invalid, only the label changes.
     */
    private void renameGroup(final String name) {
        showDialog();
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                dismissDialog();
                if(err == null) {
                    groupNameText.setText(name);
                    App.showToast("修改成功");
                    if (Contact.isValidContact(groupContact)) {
                        groupContact.setName(name);
                        ContactDoc.getInstance().updateContact(groupContact);
                    }
                } else {
                    App.showToast(err);
                }
            }
        };
        EditGroupApi.updateGroupName(this, groupId, name, handler);
    }

    /**
     * Passes null for the pinned argument so only the notify setting is sent. The local chat list
     * flag is updated only on success.
     */
    private void setNotify (final Boolean on) {
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                if(err == null) {
                    ChatListManager.getInstance().setNotify(on, groupId);
                    App.showToast("设置成功");
                } else{
                    App.showToast(err);
                }

            }
        };
        EditGroupApi.updateGroupSettings(this, groupId, null, on, handler);
    }

    /**
     * Mirror of setNotify: only the pinned value is sent, and ChatListManager is updated only
     * after the server succeeds.
     */
    private void setPinned (final Boolean on) {
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                if(err == null) {
                    ChatListManager.getInstance().setPinned(on, groupId);
                    App.showToast("设置成功");
                } else{
                    App.showToast(err);
                }

            }
        };
        EditGroupApi.updateGroupSettings(this, groupId, on, null, handler);
    }

    /**
     * Runs on every onResume and after members are added, so returning from pickers or other
     * screens always shows fresh server data.
     */
    private void loadGroupInfo() {
        showDialog();
        PelvaraRestClient.IHttpResult handler = new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String err, JSONObject jsonData, JSONArray jsonArray, String
                    allResults) {
                dismissDialog();
                if(err == null) {
                    bindGroupInfo(jsonData);
                } else {
                    App.showToast(err);
                }
            }
        };
        PelvaraRestClient.getResult(this, "chats/" + groupId, null, handler);
    }

    /**
     * Draws up to five slots. When the owner may add members (targetType is not "11"), the first
     * slot becomes an add button and four remain for members. For example, an owner of a 3-member
     * group gets the add button plus three avatars; loop index 3 is past the list and produces no
     * visible item.
     */
    private void showMembers (List<Contact> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        memberLayout.removeAllViews();
        int showLen = 5;
        int size = members.size();
        // 群主可加人(类型11除外),添加按钮占一个位置
        if(isOwner && !"11".equals(targetType)) {
            View memberItem = inflater.inflate(R.layout.group_user_item,
                    memberLayout, false);
            // Giving the generated item the add_btn id routes its click into onClick's add-members
            // branch.
            memberItem.setId(R.id.add_btn);
            SimpleDraweeView userImage = memberItem.findViewById(R.id.user_photo);
            userImage.setImageURI(Uri.parse("res:///2131231473"));
            memberItem.setLayoutParams(params);
            memberItem.setOnClickListener(this);
            memberLayout.addView(memberItem);
            showLen--;
        }

        for(int i = 0; i < showLen; i++) {
            View memberItem = inflater.inflate(R.layout.group_user_item,
                    memberLayout, false);
            if(i >= size) {
                memberItem.setVisibility(View.INVISIBLE);
                continue;
            }
            SimpleDraweeView userImage = memberItem.findViewById(R.id.user_photo);
            TextView userName = memberItem.findViewById(R.id.user_name);
            ImageView userRole = memberItem.findViewById(R.id.user_role_icon);
            final Contact member = members.get(i);
            memberItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (member != null) {
                        UserContactDetailActivity.runActivity(ChatGroupInfoActivity.this, member.getSId());
                    }
                }
            });
            // Marks the group owner's avatar with the role icon.
            if (member != null && ownerId == member.getId()) {
                userRole.setVisibility(View.VISIBLE);
            }
            // A null member gets a bundled placeholder image and an empty name instead of an
            // avatar URL.
            Uri uri = member == null ? Uri.parse("res:///2131232536") : Uri.parse(ImageUtil.getImageUrl(member.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            userImage.setImageURI(uri);
            userName.setText(member == null ? "" : member.getFullName());
            memberItem.setLayoutParams(params);
            memberLayout.addView(memberItem);
        }
    }


    private void initView() {
        showMoreText = findViewById(R.id.show_more_text);
        setTitle(R.string.chat_group_info);
        groupNameText= findViewById(R.id.chat_group_name);
        groupNameArrow = findViewById(R.id.group_name_arrow);
        deleteExitButton = findViewById(R.id.btn_delete_exit);
        deleteExitButton.setOnClickListener(this);
        groupNameLayout = findViewById(R.id.groupname_layout);
        pinnedSwitch = findViewById(R.id.pinned_onoff);
        notifySwitch = findViewById(R.id.notify_onoff);
        transferOwnerLayout = findViewById(R.id.transfer_owner);
        memberLayout = findViewById(R.id.group_user_layout);
        qrCodeLayout = findViewById(R.id.group_qrcode_layout);
        noticeText = findViewById(R.id.group_notice_message);
        View projectEnterLayout=findViewById(R.id.go_to_project);
        projectEnterLayout.setOnClickListener(this);
        // The project entry shows only when ChatPreferences holds a nonzero project id for this
        // group; go_to_project later opens that same id.
        long proId=ChatPreferences.getProjectGroupId(groupId);
        projectEnterLayout.setVisibility(proId!=0?View.VISIBLE:View.GONE);
        groupNameLayout.setOnClickListener(this);
        findViewById(R.id.group_document_layout).setOnClickListener(this);
        findViewById(R.id.clear_history_layout).setOnClickListener(this);
        findViewById(R.id.show_more).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        findViewById(R.id.transfer_owner).setOnClickListener(this);
        findViewById(R.id.group_qrcode_layout).setOnClickListener(this);
        findViewById(R.id.group_notice_layout).setOnClickListener(this);
        findViewById(R.id.linearReport).setOnClickListener(this);
        // A click has already flipped the switch, so isChecked is the new pinned state to send.
        pinnedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PelvaraAgent.trackEvent("M10486");
                setPinned(pinnedSwitch.isChecked());
            }
        });
        // The switch shows the inverse of the server's "notify" flag (see bindGroupInfo), so the
        // checked state is negated before it is sent. For example, checking the switch sends
        // notify=false.
        notifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PelvaraAgent.trackEvent("M10485");
                setNotify(!(notifySwitch.isChecked()));
            }
        });

    }

    /**
     * Opens a contact picker that lists every member except the owner, sorted by pinyin name.
     * ChatTransferOwnerActivity receives the group id and name through param.extra, and its result
     * comes back as a TransferOwnerResult event.
     */
    private void openTransferOwner() {
        ContactListParam param = ContactListParam.createDefault();
        param.title = "选择新群主";
        param.activityClass = ChatTransferOwnerActivity.class;
        // Sorting a copy keeps the members field in server order for the member strip.
        ArrayList<Contact> clone = new ArrayList<>(members);
        Contact.sortByPinyinName(clone);
        ArrayList<Long> contactIds = new ArrayList<>();
        for (Contact contact: clone) {
            if (contact.getId() != ownerId) {
                contactIds.add(contact.getId());
            }
        }
        param.contactList = contactIds;
        ChatTransferOwnerActivity.GroupParam groupParam = new ChatTransferOwnerActivity.GroupParam();
        groupParam.groupId = groupId;
        Contact contact = Contact.fromId(groupId);
        groupParam.groupName = contact.getFullName();
        param.extra = groupParam;
        ContactListActivity.runActivity(this, param);
    }

    /**
     * Applies one group JSON object to the whole screen. It is used both for the "chats/<groupId>"
     * response and for the data carried by a transfer-owner result.
     */
    private void bindGroupInfo(JSONObject jsonData) {
        String name = JsonHelp.getString(jsonData, "fullname");
        groupNameText.setText(name);
        isOwner = false;
        String groupNoticeJson = JsonHelp.getString(jsonData, "groupNotice");
        if (TextUtils.isEmpty(groupNoticeJson)) {
            groupNotice = null;
            noticeText.setVisibility(View.GONE);
        } else {
            // "groupNotice" holds a JSON string that is parsed separately; a notice whose content
            // is empty keeps the text hidden.
            groupNotice = Convert.fromJson(groupNoticeJson, GroupNotice.class);
            noticeText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(groupNotice.getContent())) {
                noticeText.setVisibility(View.GONE);
            } else {
                noticeText.setText(groupNotice.getContent());
            }
        }
        String ownerIdStr = JsonHelp.getString(jsonData, "ownerId");
        ownerId = StringUtils.toLong(ownerIdStr);
        // The string form of the owner id is compared with the current account; ownerId keeps the
        // numeric form for the avatar badge and the transfer list.
        if (Account.getInstance().isCurrentUserId(ownerIdStr)) {
            deleteExitButton.setVisibility(View.VISIBLE);
            transferOwnerLayout.setVisibility(View.VISIBLE);
            isOwner = true;
        } else {
            groupNameArrow.setVisibility(View.GONE);
            groupNameLayout.setEnabled(false);
            deleteExitButton.setVisibility(View.VISIBLE);
            deleteExitButton.setText(R.string.exit_group);
            transferOwnerLayout.setVisibility(View.GONE);
            isOwner = false;
        }

        // Type "11" groups are managed elsewhere, so renaming, transfer, exit or dissolve and the
        // QR code are all turned off. This check runs after the owner branch so it overrides it.
        // Only type "1" shows the QR code entry.
        if ("11".equals(targetType)) {
            transferOwnerLayout.setVisibility(View.GONE);
            groupNameArrow.setVisibility(View.GONE);
            groupNameLayout.setEnabled(false);
            deleteExitButton.setEnabled(false);
            deleteExitButton.setVisibility(View.INVISIBLE);
            qrCodeLayout.setVisibility(View.GONE);
        }
        else if ("1".equals(targetType)) {
            qrCodeLayout.setVisibility(View.VISIBLE);
        }

        JSONArray idArr = JsonHelp.getJSONArray(jsonData, "userIds");
        members.clear();
        // Ids that do not resolve to a valid contact are dropped, so the count shown can be
        // smaller than the server's list.
        for (int i = 0; i < idArr.length(); i++) {
            Contact contact = Contact.fromId(
                    JsonHelp.getString(idArr, i + ""));
            if (Contact.isValidContact(contact)) {
                members.add(contact);
            }
        }
        setTitle("群资料");
        showMoreText.setText(String.valueOf(members.size()));
        showMembers(members);

        boolean isPinned = JsonHelp.getBoolean(jsonData, "pinned");
        pinnedSwitch.setChecked(isPinned);
        boolean isNotify = JsonHelp.getBoolean(jsonData, "notify");
        // The notify switch is inverted: it is checked when the server reports notify=false.
        notifySwitch.setChecked(!isNotify);
    }

    public static void runActivity(Context context, String groupId, String  targetType) {
        Intent intent = new Intent(context, ChatGroupInfoActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("target_type", targetType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        // The same button dissolves the group for the owner and exits it for anyone else; each
        // path asks for confirmation first.
        if (v.getId() == R.id.btn_delete_exit) {
            if (isOwner) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content(getString(R.string.delete_group_confirm));
                builder.positiveText(getString(R.string.confirm_dismiss));
                builder.negativeText(getString(R.string.cancel));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dissolveGroup();
                    }
                });
                builder.build().show();
            } else {
                // exit
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content(getString(R.string.exit_group_confirm));
                builder.positiveText(getString(R.string.confirm));
                builder.negativeText(getString(R.string.cancel));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        exitGroup();
                    }
                });
                builder.build().show();
            }
        } else if (v.getId() == R.id.show_more) {
            // The full member list screen receives the ids, ownership and owner id, so it can
            // apply the same owner and type rules.
            GroupUserSearchActivity.navGroupUserSearchActivity(this, groupId,
                    Contact.extractStringIds(members), isOwner, ownerId, targetType);
        } else if (v.getId() == R.id.add_btn) {
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加群组成员",
                    this);
            // Current members are passed as grayed ids so the picker does not offer them again;
            // the chosen ids come back through onSelect.
            param.selectedGrayIds = Contact.extractIds(members);
            ContactBookActivity.runActivity(this, param);
        }  else if (v.getId() == R.id.clear_history_layout) {
            // clear history
            Toast.makeText(this, R.string.clear_group_history, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.groupname_layout) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.input_group_title);
            builder.inputType(InputType.TYPE_CLASS_TEXT);
            builder.negativeText("取消");
            // The dialog is prefilled with the current name, and an empty entry is rejected before
            // any request is made.
            builder.input("", groupNameText.getText().toString(), false,
                    new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (!TextUtils.isEmpty(input)) {
                                renameGroup(input.toString());
                            } else {
                                App.showToast("群名称不能为空");
                            }

                        }
                    });
            builder.show();
        } else if (v.getId() == R.id.group_document_layout) {
            // The group's documents live in the network-disk folder "group_<groupId>".
            FolderModel folder = FolderModel.emptyInstance();
            folder.id = "group_" + groupId;
            folder.name = "群文档";
            NetDiskModule.getInstance().openFolder(this, folder);
        } else if (v.getId() == R.id.group_notice_layout) {
            // groupNotice is null while the last bound group has no notice.
            GroupNoticeActivity.runActivity(this, this.isOwner, StringUtils.toLong(groupId),
                    Convert.toJson(groupNotice));
        } else if (v.getId() == R.id.transfer_owner) {
            openTransferOwner();
        } else if (v.getId() == R.id.group_qrcode_layout) {
            ChatGroupQRCodeActivity.runActivity(this, groupId);
        }else if (v.getId()==R.id.go_to_project) {
            Router.Builder builder =new Router.Builder();
            builder.setContext(ChatGroupInfoActivity.this);
            builder.setUrl("wbg://project/detail");
            // Uses the same project id lookup that controlled whether this row was shown.
            builder.putParam("projectId", String.valueOf(ChatPreferences.getProjectGroupId(groupId)));
            builder.open();
        }else if (v.getId() == R.id.linearReport) {
            ChatReportActivity.toReport(this,groupId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_detail);
        EventBus.getDefault().register(this);
        initToolbar();
        enableKeyboardAutoHide();
        groupId = getIntent().getStringExtra("group_id");
        targetType = getIntent().getStringExtra("target_type");
        // groupContact is taken once here from the contact cache; later binds update only the
        // views, not this contact.
        groupContact = (Contact)ContactDoc.getInstance().getContact(StringUtils.toLong(groupId)).clone();

        initView();
    }

    @Override
    protected void onDestroy() {
        // Sync the contact book from the server when leaving, so renames or membership changes
        // made here reach the cache.
        ContactDoc.getInstance().syncFromServer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A transfer result carries group JSON; binding it flips isOwner and the owner-only controls
     * without waiting for the next reload.
     */
    public void onEventMainThread(ChatTransferOwnerActivity.TransferOwnerResult evt) {
        if (evt.data != null) {
            bindGroupInfo(evt.data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGroupInfo();
    }

    @Override
    public boolean onSelect(final List<Long> contactIds, int contactType) {
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                addMembers(Contact.toStringIds(contactIds));
            }
        }, 20);
        return true;
    }
}
