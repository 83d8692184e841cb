/*
 * Composes a share post with text, attachments and receivers, and sends it. On create, receivers
 * default to the whole company when the user has an organization id. Picking contacts (request
 * 2000) replaces userIds, groupIds and the summary text. Send checks content and receivers. With
 * files it starts uploadFile at index 0, passing the paths and uploadPathArray to
 * ShareUploadFileCallback; without files it calls sendShare directly, which posts CreateShareApi.
 * The back button and back key both save a draft and the receivers through AppSettings before
 * finishing.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CreateShareApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.DeletableEditText;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends PhotoChooseActicity implements View.OnClickListener {

    /**
     * Passed unchanged to CreateShareApi; nothing in this class sets it.
     */
    private int shareType = -1;
    private TextView backButton;
    private TextView sendButton;
    private TextView titleText;
    private DeletableEditText contentEdit;
    private TextView receiversText;
    private View selectContactsView;

    /**
     * One slot per local file, filled through the upload callbacks; null when there are no files.
     */
    private String[] uploadPathArray;
    private ArrayList<String> filePaths = new ArrayList<String>();
    private ArrayList<User> users = new ArrayList<User>();
    /**
     * Receiver ids of this class; replaced by new lists after each pick.
     */
    private ArrayList<String> userIds = new ArrayList<String>();
    private ArrayList<String> groupIds = new ArrayList<String>();
    private ArrayList<Organization> organizations = new ArrayList<Organization>();
    private ArrayList<ChatData> chatDatas = new ArrayList<ChatData>();
    private Gson gson11 = new Gson();

    /**
     * Starts with the whole-company entry and is handed to the picker as the current choice.
     */
    private ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        enableHideKeyboardOnTouch();

        backButton = findViewById(R.id.backButton);
        sendButton = findViewById(R.id.send_button);
        titleText = findViewById(R.id.titleTextView);
        titleText.setText(R.string.share);
        sendButton.setText(R.string.send);
        sendButton.setVisibility(View.VISIBLE);
        contentEdit = findViewById(R.id.content_edit);
        receiversText = findViewById(R.id.receivers_text);
        selectContactsView = findViewById(R.id.select_contacts_perform);
        selectContactsView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        bindPicker(findViewById(R.id.remindedit), contentEdit, 0x69);

        YXUser user = YXUser.currentUser(this);
        // With no user or organization id there is no default receiver, so send is refused until
        // contacts are picked.
        if (user != null && user.getOrganizationId() != null) {
            ContactsModel cm = new ContactsModel();
            cm.setContactId(user.getOrganizationId());
            cm.setFullname("全公司");
            cm.setKey("quangongsi");
            cm.setType(2);
            selectedContacts.add(cm);
            // Seeds groupIds so a post can be sent without opening the picker.
            groupIds.add(cm.getContactId());
            receiversText.setText("全公司");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                // The draft and receivers are saved before finish so they are kept on exit.
                saveDraft();
                reportExit();
                finish();
                break;
            case R.id.send_button:
                boolean flag = true;
                // Send is blocked only when the text, files data and path list are all empty; any
                // one of them is enough.
                if (TextUtils.isEmpty(contentEdit.getText().toString()) &&
                        listView.getFilesData().isEmpty() &&
                        listView.getPathList().isEmpty()) {
                    flag = false;
                    Toast.makeText(this, getResources().getString(R.string.share_empty_share_alert), Toast.LENGTH_SHORT).show();
                } else if (userIds.size() == 0 && groupIds.size() == 0) {
                    flag = false;
                    Toast.makeText(this, getResources().getString(R.string.share_empty_receiver_alert), Toast.LENGTH_SHORT).show();
                }
                if (flag) {
                    // The cast relies on getPathList returning an ArrayList.
                    filePaths = (ArrayList<String>) listView.getPathList();
                    removeStaleMentions(contentEdit.getText().toString());
                    if (filePaths.isEmpty()) {
                        uploadPathArray = null;
                        sendShare();
                    } else {
                        String[] filePathArray = new String[filePaths.size()];
                        filePaths.toArray(filePathArray);
                        // Same length as filePaths; for example, 3 paths give 3 slots, and the
                        // first upload is index 0.
                        uploadPathArray = new String[filePaths.size()];
                        uploadFile(filePathArray, 0, uploadPathArray);
                    }
                }
                break;
            case R.id.select_contacts_perform:
                Intent intent = new Intent(this, ContactBookScopeActivity.class);
                intent.putExtra("type", 3);
                // Passes the current selection so the picker opens with it preselected.
                intent.putExtra("selectedContacts", selectedContacts);
                startActivityForResult(intent, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    final void onImagePicked(String pathName) {

    }

    @Override
    final void onImagesPicked(List<String> pathList) {

    }

    final void sendShare() {
        String content = contentEdit.getText().toString();
        // flag blocks a second request while one is in flight; a repeated tap only shows a
        // toast.
        if (!flag) {
            flag = true;
            showDefaultLoading();
            // userIds, groupIds and shareType belong to this class; super.userIds, chooseFileList
            // and orgIds come from the parent, so the two userIds lists are distinct. The title
            // argument is an empty string.
            CreateShareApi api = new CreateShareApi("", content, shareType, userIds, groupIds,
                    uploadPathArray, chooseFileList, super.userIds, orgIds);
            new PelvaraHttpResponseHandler(this, api, new ShareCreateCallback(this));
            PelvaraRestClient.execute(api);
        } else {
            Toast.makeText(this, R.string.Please_do_not_operate_frequently, Toast.LENGTH_SHORT).show();
        }
    }

    final void reportExit() {
        // Receivers are stored under the simple class name; the null arguments are slots this
        // screen does not fill.
        AppSettings.saveReceivers(this, getClass().getSimpleName(), null,
                userIds, groupIds, null, selectedContacts);
    }

    void uploadFile(String[] filePath, final int index, final String[] uploadPathArray) {
        // For example, index 0 of 3 files formats (1, 3) into chat_upload_format.
        String uploadMsg = String.format(getString(R.string.chat_upload_format), (index + 1), filePath.length);
        showLoading(uploadMsg);
        UploadFileApi api = new UploadFileApi(filePath[index]);
        new PelvaraHttpResponseHandler(this, api, new ShareUploadFileCallback(this, uploadPathArray, index, filePath));
        PelvaraRestClient.execute(api);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result with data replaces the receivers.
        if (requestCode == 2000 && data != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            users.clear();
            organizations.clear();
            chatDatas.clear();
            chatDatas.clear();
            // Types 0 and 1 become users, 4 and 2 organizations, 5 and 11 chats; other types add
            // no ids.
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (selectedContacts.get(i).getType() == 0 || selectedContacts.get(i).getType() == 1) {
                    users.add(UserModel.getInstance(this).convertToUser(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 4 || selectedContacts.get(i).getType() == 2) {
                    organizations.add(OrganizationModel.getInstance(this).revertContacts(selectedContacts.get(i)));

                } else if (selectedContacts.get(i).getType() == 5 || selectedContacts.get(i).getType() == 11) {
                    chatDatas.add(ChatModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                }
            }
            userIds = collectUserIds(users);
            groupIds = collectGroupIds();
            // Only the summary text changes here; the whole selection goes back to the picker next
            // time.
            receiversText.setText(buildReceiverNames(selectedContacts));
        }
    }

    private ArrayList<String> collectUserIds(ArrayList<User> users) {
        ArrayList<String> userIds = new ArrayList<String>();
        for (User user : users) {
            userIds.add(user.getUserId());
        }
        return userIds;
    }

    private ArrayList<String> collectGroupIds() {
        ArrayList<String> groupIds = new ArrayList<String>();
        for (Organization organization : organizations) {
            groupIds.add(organization.getOrganizationId());
        }
        for (ChatData chatData : chatDatas) {
            groupIds.add(chatData.targetId);
        }
        return groupIds;
    }

    /**
     * Joins up to four names with "、" and cuts longer lists after the fourth name with "等". Three
     * contacts A, B, C give "A、B、C"; four give "A、B、C、D"; five or more give "A、B、C、D等". One
     * contact gives just its name, and an empty list gives "".
     */
    private static String buildReceiverNames(final ArrayList<ContactsModel> contacts) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < contacts.size(); i++) {
            if (i > 2 && contacts.size()>4) {
                buffer.append(contacts.get(i).getFullname());
                buffer.append("等");
                break;
            } else if (i <= 2 && i != contacts.size() - 1) {
                buffer.append(contacts.get(i).getFullname());
                buffer.append("、");
            } else if (i == contacts.size() - 1) {
                buffer.append(contacts.get(i).getFullname());
            }
        }
        return buffer.toString();
    }


    private void saveDraft() {
        // The draft fields keep their short names because they are the stored JSON keys.
        ShareDraft shareDraft = new ShareDraft(this);
        shareDraft.a = contentEdit.getText().toString();
        shareDraft.b = (ArrayList<String>) listView.getPathList();
        // The draft JSON is stored under the simple class name.
        AppSettings.saveDraft(this, getClass().getSimpleName(), gson11.toJson(shareDraft));
    }

    void clearDraft() {
        // Uses the same key as saveDraft.
        AppSettings.clearDraft(this, getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            reportExit();
            finish();
        }
        // Even after finish, the key event still goes on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen slides out to the right.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Applies the same exit animation when a child activity is closed.
        overridePendingTransition(0, R.anim.push_right_out);
    }
}
