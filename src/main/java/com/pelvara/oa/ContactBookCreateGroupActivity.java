/*
 * Group-creation variant of the add-user picker. Confirming, or a child screen returning result
 * code 501, turns the selected contacts into a group-creation request named after the first
 * members. createGroup collects their contact ids and refuses a group made only of the current
 * user. It then sends CreateGroupApi through PelvaraRestClient with a CreateGroupCallback, and the
 * creating flag blocks further requests meanwhile.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CreateGroupApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;

/**
 * 创建群组
 * 
 */
public class ContactBookCreateGroupActivity extends ContactBookGroupAddUserActivity {

    /**
     * 是否从聊天联系人进入
     */
    private boolean fromChatUser = false;

    /**
     * True while a create request is pending; CreateGroupCallback clears it.
     */
    boolean creating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When entered from a chat's contacts, the existing members are added to the selection at
        // creation time.
        if (getIntent().getExtras() != null && getIntent().hasExtra("isFromChatUser")) {
            fromChatUser = getIntent().getBooleanExtra("isFromChatUser", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_confirm) {// 确定，建群聊
            if (selectedContacts2.size() == 0) {// 必须设置有选择后才能向下进行
                this.showToast(R.string.contact_create_discussion_no_user);
            } else {
                createGroup();
            }
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();

        searchEdit.setOnTouchListener(new CreateGroupTouchListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1003 for request 1002 replaces the selection and redraws chips and check marks
        // without creating anything.
        if (requestCode == 1002
                && resultCode == 1003
                && data.getExtras() != null) {
            selectedContacts2 = (ArrayList<ContactsModel>) data
                    .getSerializableExtra("selectedContacts");
            refreshSelectedViews();
            adapter.setmSelectedUsers(selectedContacts2);
            adapter.notifyDataSetChanged();

        }

        if (resultCode == 501 && data != null) {
            selectedContacts2 = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");

            if (selectedContacts2.size() == 0) {
                showToast(R.string.contact_create_discussion_no_user);
            } else {
                this.createGroup();
            }
        }
    }

    /**
     * 根据人名生成群的名称
     */
    private static String buildGroupName(ArrayList<ContactsModel> users) {
        // Joins at most the first three full names, each followed by a space: ["A","B","C","D"]
        // gives "A B C ", and a single name gives "A ".
        StringBuffer nameBuilder = new StringBuffer("");
        int max = (users.size() > 3) ? 3
                : users.size();
        for (int i = 0; i < max; i++) {
            nameBuilder.append(users.get(i).getFullname()).append(" ");
        }
        return nameBuilder.toString();
    }

    private void createGroup() {
        // creating turns repeated confirms into no-ops while a request is pending. Within this
        // method it is reset only when the only-self check stops the request.
        if (!creating) {
            creating = true;
            if (fromChatUser) {// 从聊天联系人进入时，加入已有成员
                // This mutates selectedContacts2 itself, so the chat's existing members end up in
                // both the id list and the group name.
                selectedContacts2.addAll(existContacts);
            }

            ArrayList<ContactsModel> selectedContacts = selectedContacts2;
            ArrayList<String> yxids = new ArrayList<String>();
            for (ContactsModel contactsModel : selectedContacts) {
                yxids.add(contactsModel.getContactId());
            }
            // 如果只选中了自己，则不进行处理
            if (yxids.size() == 1 && YXUser.isCurrentUserId(ContactBookCreateGroupActivity.this, yxids.get(0))) {
                Toast.makeText(this, R.string.contact_detail_only_self_not_create_group, Toast.LENGTH_SHORT).show();
                creating = false;
                return;
            }
            // 群聊名称
            String groupName = buildGroupName(selectedContacts2);

            CreateGroupApi api = new CreateGroupApi(groupName, yxids);
            new PelvaraHttpResponseHandler(this, api, new CreateGroupCallback(this, groupName));
            PelvaraRestClient.execute(api);
        }
    }
}
