/*
 * Composes and sends a notice with a title, text, images or files, and receivers picked from
 * contacts. onCreate wires the views and restores a saved draft. checkInput validates;
 * uploadImagesAndSend then either sends at once or starts uploading images by index through
 * uploadFile, and sendNotice posts everything through CreateNoticeApi. onActivityResult turns the
 * picked contacts into userIds and organizationIds, which checkInput and sendNotice read. Pressing
 * back saves the draft and receivers under the class's simple name before closing.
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
import com.pelvara.oa.net.CreateNoticeApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.uicomp.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends PhotoChooseActicity {

    private View backView, selectUserView;
    DeletableEditText titleEdit, contentEdit;
    private TextView titleText, submitButton, receiverText;
    /**
     * This class never reassigns it, so each notice is built with -1.
     */
    private int noticeType = -1;
    ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<User> selectedUsers = new ArrayList<User>();
    /**
     * Replaced as a whole on each contacts result, not appended to.
     */
    ArrayList<String> userIds = new ArrayList<String>();
    private ArrayList<ChatData> selectedChats = new ArrayList<ChatData>();
    private ArrayList<Organization> selectedOrganizations = new ArrayList<Organization>();
    /**
     * Holds organization ids and chat target ids together, so picking only chats still counts as
     * having receivers.
     */
    ArrayList<String> organizationIds = new ArrayList<String>();
    private DialogClickListener clickListener;
    ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
    /**
     * Null when there are no images; otherwise one slot per image path, handed to the upload
     * callback.
     */
    String[] uploadedUrls;
    private Gson gson8 = new Gson();

    /**
     * Draft of the notice, stored as JSON between visits.
     */
    class ReportDraft {
        /**
         * Gson maps these fields by name to and from the draft JSON.
         */
        public String title, content;
        public ArrayList<String> images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity);
        clickListener = new NoticeClickListener(this);
        enableHideKeyboardOnTouch();
        backView = findViewById(R.id.back);
        submitButton = findViewById(R.id.button_add);
        titleText = findViewById(R.id.title_view);
        titleText.setText(R.string.notice);
        submitButton.setText(R.string.announce);
        submitButton.setVisibility(View.VISIBLE);
        titleEdit = findViewById(R.id.notice_title);
        contentEdit = findViewById(R.id.edit_content);
        receiverText = findViewById(R.id.receiver_text);
        selectUserView = findViewById(R.id.select_user_view);
        selectUserView.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        bindPicker(findViewById(R.id.add_image), contentEdit, 104);
        // Uses the same key saveDraft writes, the simple class name; an empty or missing draft
        // leaves the fields blank.
        String json = AppSettings.getDraft(this, getClass().getSimpleName());
        if (!TextUtils.isEmpty(json)) {
            ReportDraft draft = gson8.fromJson(json, ReportDraft.class);
            if (draft != null) {
                titleEdit.setText(draft.title);
                contentEdit.setText(draft.content);
                listView.addImageView(draft.images, "file://");
            }
        }
    }


    @Override
    final void onImagesPicked(List<String> imageUrls) {
    }

    @Override
    final void onImagePicked(String imagePath) {
    }

    /**
     * Checks title, content and receivers, showing a toast for the first missing one.
     */
    final boolean checkInput() {
        boolean valid = false;
        // The title is trimmed, so one made only of spaces fails here.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.title_not_empty), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contentEdit.getText().toString()) && listView.getPathList().isEmpty()
                && listView.getFilesData().isEmpty()) {
            // Content counts as present if there is text, an image path or an attached file; all
            // three must be empty to fail.
            Toast.makeText(this, getResources().getString(R.string.content_not_empty), Toast.LENGTH_SHORT).show();
        } else if (userIds.size() == 0 && organizationIds.size() == 0) {
            // Either list being non-empty is enough.
            Toast.makeText(this, getResources().getString(R.string.receiver_not_empty), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Sends the notice directly, or uploads the chosen images first.
     */
    final void uploadImagesAndSend() {
        // Takes the current image paths from the picker view; removeStaleMentions then runs on the
        // content text before anything is sent.
        imagePaths = (ArrayList<String>) listView.getPathList();
        removeStaleMentions(contentEdit.getText().toString());
        if (imagePaths.isEmpty()) {
            // With no images, uploadedUrls is set to null.
            uploadedUrls = null;
            sendNotice();
        } else {
            // Three paths give a three-element array to upload and an empty three-slot
            // uploadedUrls, and uploading starts at index 0; sendNotice is not called on this
            // path.
            String[] uploadImageUrls = new String[imagePaths.size()];
            imagePaths.toArray(uploadImageUrls);
            uploadedUrls = new String[imagePaths.size()];
            uploadFile(uploadImageUrls, 0, uploadedUrls);
        }
    }

    final void clearDraft() {
        AppSettings.clearDraft(this, getClass().getSimpleName());
    }

    final void sendNotice() {
        String title = titleEdit.getText().toString();
        String contents = contentEdit.getText().toString();
        // Unlike checkInput this test does not trim, so a title of spaces passes here.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, getResources().getString(R.string.title_not_empty), Toast.LENGTH_SHORT).show();
        } else {
            showDefaultLoading();
            // One request carries the current receivers, uploadedUrls (null without images) and
            // chooseFileList.
            CreateNoticeApi api = new CreateNoticeApi(title, contents, noticeType, userIds, organizationIds, uploadedUrls, chooseFileList);
            new PelvaraHttpResponseHandler(this, api, new NoticeSubmitCallback(this));
            PelvaraRestClient.execute(api);
        }
    }

    final void cacheReceivers() {
        // Only user ids, organization ids and the contact list are cached under the class name;
        // the other slots get null.
        AppSettings.saveCachedReceivers(this, getClass().getSimpleName(), null, userIds, organizationIds, null, selectedContacts);
    }

    void uploadFile(String[] uploadImageUrls, int index, String[] uploadedUrls) {
        // Progress shows index + 1 of the total, e.g. index 0 with two paths reads as 1 and 2.
        showLoading(String.format(getString(R.string.notice_upload_image), (index + 1), uploadImageUrls.length));
        UploadFileApi updteImageRequest = new UploadFileApi(uploadImageUrls[index]);
        // The callback gets the shared uploadedUrls array, this index and the full path array, so
        // upload progress lives in those arguments rather than in fields.
        new PelvaraHttpResponseHandler(NoticeActivity.this, updteImageRequest, new NoticeUploadCallback(this, uploadedUrls, index, uploadImageUrls));
        PelvaraRestClient.execute(updteImageRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2000 with data is handled; a result without data keeps the earlier
        // receivers.
        if (requestCode == 2000 && data != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            // The selection lists are cleared and refilled, so each result replaces the previous
            // selection rather than adding to it.
            selectedUsers.clear();
            selectedOrganizations.clear();
            selectedChats.clear();
            selectedChats.clear();
            for (int j = 0; j < selectedContacts.size(); j++) {
                // Contacts of type 0 or 1 become users, 4 or 2 organizations, and 5 or 11 chats;
                // other types are still named in receiverText but give no id.
                if (selectedContacts.get(j).getType() == 0 || selectedContacts.get(j).getType() == 1) {
                    selectedUsers.add(UserModel.getInstance(this).convertToUser(selectedContacts.get(j)));
                } else if (selectedContacts.get(j).getType() == 4 || selectedContacts.get(j).getType() == 2) {
                    selectedOrganizations.add(OrganizationModel.getInstance(this).revertContacts(selectedContacts.get(j)));
                } else if (selectedContacts.get(j).getType() == 5 || selectedContacts.get(j).getType() == 11) {
                    selectedChats.add(ChatModel.getInstance(this).revertContacts(selectedContacts.get(j)));
                }
            }
            // Maps each user to its id in order, e.g. two users give a two-entry list.
            ArrayList<User> temp = selectedUsers;
            ArrayList<String> result = new ArrayList<String>();
            for (User user : temp) {
                result.add(user.getUserId());
            }
            userIds = result;
            organizationIds = collectOrganizationIds();
            receiverText.setText(joinContactNames(selectedContacts));
        }
    }

    /**
     * Organization ids come first, then chat target ids, each in selection order.
     */
    private ArrayList<String> collectOrganizationIds() {
        ArrayList<String> result = new ArrayList<String>();
        for (Organization o : selectedOrganizations) {
            result.add(o.getOrganizationId());
        }
        for (ChatData c : selectedChats) {
            result.add(c.targetId);
        }
        return result;
    }

    /**
     * Shows at most four names. Three contacts A, B and C give "A、B、C", four give "A、B、C、D".
     * Five or more give "A、B、C、D等", dropping any later names. An empty list gives no text.
     */
    private static String joinContactNames(ArrayList<ContactsModel> contacts) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < contacts.size(); i++) {
            if (i > 2 && contacts.size() > 4) {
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


    final void saveDraft() {
        ReportDraft draft = new ReportDraft();
        draft.title = titleEdit.getText().toString();
        draft.content = contentEdit.getText().toString();
        draft.images = (ArrayList<String>) listView.getPathList();
        AppSettings.saveDraft(this, getClass().getSimpleName(), gson8.toJson(draft));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Draft and receivers are saved before finish, so leaving with back keeps them for the
        // next visit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            cacheReceivers();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation applies to every finish, including the one after back.
        overridePendingTransition(0, R.anim.fly_out_bottom);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Gives finishActivity the same exit animation as finish.
        overridePendingTransition(0, R.anim.fly_out_bottom);
    }
}
