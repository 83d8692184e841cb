/*
 * Records a sign made while away: place, coordinate, poi and map vendor arrive as intent extras,
 * and the user adds a description, contacts (request 4000), receivers (request 2000) and photos
 * before the sign is posted with CreateSiginOutsideApi. uploadPictures either posts at once when
 * no photos are listed or starts uploadFile at index 0, which hands the path array, index and id
 * slots to SignOutsideUploadFileCallback. checkInput requires a non-blank description and at least
 * one picked contact. Pressing back stores the text and photo paths, then the receiver selection,
 * under the class's simple name, and finishes.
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
import com.pelvara.oa.net.CreateSiginOutsideApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.uicomp.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

public class SignOutsideActivity extends PhotoChooseActicity {

    protected DeletableEditText inputEdit;
    protected TextView descriptionText;
    private TextView pickedNamesText;
    protected TextView selectedNamesText;
    protected TextView placeText;
    protected TextView headerText;
    protected TextView submitText;
    protected View placeRow, backButton;
    private View pickRow;
    private DialogClickListener clickListener;
    /**
     * Copied from intent extras in onCreate and passed unchanged to the submit request; any
     * missing extra stays null.
     */
    protected String place, coordinate, poi, mapServiceVendor;
    /**
     * One slot per listed photo, handed to the upload callback; null when there are no photos.
     */
    protected String[] uploadedFileIds;

    protected int selectedIndex = -1;
    protected ArrayList<String> filePaths = new ArrayList<>();
    /**
     * users, organizations and chats are rebuilt from selectedContacts on each receiver result:
     * users from types 0 and 1, organizations from 2 and 4, chats from 5 and 11.
     */
    protected ArrayList<User> users = new ArrayList<>();
    /**
     * Receiver user ids; this field hides a base class field of the same name, so in this class
     * userIds means this list and super.userIds means the other.
     */
    protected ArrayList<String> userIds = new ArrayList<>();
    protected ArrayList<Organization> organizations = new ArrayList<>();
    /**
     * Organization ids followed by chat target ids, as built by collectGroupIds.
     */
    protected ArrayList<String> groupIds = new ArrayList<>();
    protected ArrayList<ChatData> chats = new ArrayList<>();
    protected Gson gson = new Gson();
    protected ArrayList<ContactsModel> selectedContacts = new ArrayList<>();
    /**
     * Contacts chosen on request 4000; their contact ids become contactIds.
     */
    ArrayList<ContactsModel> pickedContacts = new ArrayList<>();
    /**
     * Photos to be uploaded as location shots (thumb "1"); nothing on this screen adds to it, so
     * every photo goes up as "0".
     */
    final ArrayList<String> originalPhotoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addsignoutside);
        clickListener = new SignOutsideClickListener(this);
        descriptionText = findViewById(R.id.et_content);
        backButton = findViewById(R.id.btn_back);
        submitText = findViewById(R.id.tv_submit);
        headerText = findViewById(R.id.tv_header);
        headerText.setText(R.string.sign_outside);
        submitText.setText(R.string.write_sign_outside);
        submitText.setVisibility(View.VISIBLE);
        inputEdit = findViewById(R.id.et_input);
        selectedNamesText = findViewById(R.id.tv_pepole);
        placeText = findViewById(R.id.tv_address);
        placeRow = findViewById(R.id.rl_address);
        placeRow.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        submitText.setOnClickListener(clickListener);
        pickedNamesText = findViewById(R.id.tv_choose);
        pickRow = findViewById(R.id.rl_chose);
        pickRow.setOnClickListener(clickListener);
        View addPhotos = findViewById(R.id.rl_photo);
        bindPicker(addPhotos, inputEdit, 106);
        place = getIntent().getStringExtra("place");
        coordinate = getIntent().getStringExtra("coordinate");
        poi = getIntent().getStringExtra("poi");
        mapServiceVendor = getIntent().getStringExtra("mapServiceVendor");
        placeText.setText(place);
    }

    protected final void uploadPictures() {
        // The photo list is read from listView at submit time and replaces filePaths.
        filePaths = (ArrayList<String>) listView.getPathList();
        removeStaleMentions(inputEdit.getText().toString());
        // With no photos the sign is submitted at once, with uploadedFileIds set to null.
        if (filePaths.isEmpty()) {
            uploadedFileIds = null;
            submitSignOutside();
        } else {
            String[] pathArray = new String[filePaths.size()];
            filePaths.toArray(pathArray);
            // Empty slots, one per path, passed along with the upload starting at index 0.
            uploadedFileIds = new String[filePaths.size()];
            uploadFile(pathArray, 0, uploadedFileIds);
        }
    }

    /**
     * Contact ids from the last request 4000 result; empty until then, which makes checkInput
     * fail.
     */
    private ArrayList<String> contactIds = new ArrayList<>();
    protected final void submitSignOutside() {
        showDefaultLoading();
        String comment = inputEdit.getText().toString();
        // The customer id as text, or null when no customer is selected; selectedCustomer,
        // chooseFileList and orgIds are inherited.
        String customerId = selectedCustomer != null ? selectedCustomer.getId() + "" : null;

        // Both receiver lists go in, this class's userIds from request 2000 and the base class's
        // super.userIds; contactIds comes from request 4000, and false is passed as a fixed flag.
        CreateSiginOutsideApi api = new CreateSiginOutsideApi(
                comment,
                coordinate,
                place,
                poi,
                mapServiceVendor,
                userIds,
                groupIds,
                uploadedFileIds,
                descriptionText.getText().toString(),
                contactIds,
                chooseFileList,
                super.userIds,
                orgIds,
                false,
                customerId);

        new PelvaraHttpResponseHandler(this, api, new SubmitSignOutsideCallback(this));
        PelvaraRestClient.execute(api);
    }

    protected final void clearDraft() {
        // Stores the receiver selection (userIds, groupIds and selectedContacts) under the class's
        // simple name, with null in the other two slots.
        DraftStore.saveReceivers(this, this.getClass().getSimpleName(), null, userIds, groupIds, null, selectedContacts);
    }

    protected final void uploadFile(final String[] pathArray, final int fileIndex, final String[] uploadedFileIds) {
        // A second call while flag is set only shows a toast. This method never clears the
        // flag.
        if (!flag) {
            flag = true;
            // The progress text gets a one-based index and the total; the second of three photos
            // gives 2 and 3.
            showLoading(String.format(getString(R.string.loading_message), (fileIndex + 1), pathArray.length));
            String thumb = "0";
            if (originalPhotoPaths.contains(pathArray[fileIndex])) {
                thumb = "1";
            }

            UploadFileApi api = new UploadFileApi(pathArray[fileIndex], true, thumb);
            // The callback receives the whole path array, this index and the shared id slots.
            new PelvaraHttpResponseHandler(this, api, new SignOutsideUploadFileCallback(this, uploadedFileIds, fileIndex, pathArray));
            PelvaraRestClient.execute(api);
        } else {
            Toast.makeText(this, R.string.request_repeat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selections are not handled here. The photo list is read from listView when uploading or
     * saving a draft.
     */
    @Override
    final void onImagePicked(String path) {
    }

    @Override
    final void onImagesPicked(List<String> pathList) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the base class sees every result before the request codes below are
        // checked.
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4000 carries picked contacts; the result code is not checked, only that data and
        // its extras exist.
        if (requestCode == 4000 && data != null) {
            if (data.getExtras() != null) {
                pickedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                ArrayList<String> contacts = new ArrayList<String>();
                for (ContactsModel contactsModel : pickedContacts) {
                    contacts.add(contactsModel.getContactId());
                }
                // The earlier contact ids are replaced, not merged.
                contactIds = contacts;
                pickedNamesText.setText(joinNames(pickedContacts));

            }
        } else if (requestCode == 2000 && data != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            // Clearing first makes each receiver result replace the whole selection.
            users.clear();
            organizations.clear();
            chats.clear();
            for (int i = 0; i < selectedContacts.size(); i++) {
                // Contacts of any other type stay in selectedContacts and in the shown names but
                // add no id.
                if (selectedContacts.get(i).getType() == 0 || selectedContacts.get(i).getType() == 1) {
                    users.add(UserModel.getInstance(this).convertToUser(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 4 || selectedContacts.get(i).getType() == 2) {
                    organizations.add(OrganizationModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                } else if (selectedContacts.get(i).getType() == 5 || selectedContacts.get(i).getType() == 11) {
                    chats.add(ChatModel.getInstance(this).revertContacts(selectedContacts.get(i)));
                }
            }
            userIds = userIdsOf(users);
            groupIds = collectGroupIds();
            selectedNamesText.setText(joinNames(selectedContacts));
        }
    }

    /**
     * Keeps list order; a user listed twice gives the id twice.
     */
    private static ArrayList<String> userIdsOf(ArrayList<User> list) {
        ArrayList<String> userIds = new ArrayList<String>();
        for (User user : list) {
            userIds.add(user.getUserId());
        }
        return userIds;
    }

    private ArrayList<String> collectGroupIds() {
        ArrayList<String> groupIds = new ArrayList<>();
        for (Organization organization : organizations) {
            groupIds.add(organization.getOrganizationId());
        }
        for (ChatData chat : chats) {
            groupIds.add(chat.targetId);
        }
        return groupIds;
    }

    private static String joinNames(ArrayList<ContactsModel> contactsModels) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < contactsModels.size(); i++) {
            // Four names give "A、B、C、D". Five or more give "A、B、C、D等" and drop the rest. One
            // name gives just that name, and an empty list gives "".
            if (i > 2 && contactsModels.size() > 4) {
                buffer.append(contactsModels.get(i).getFullname()).append("等");
                break;
            }
            // With three names the loop gives "A、B、C": the first two take a separator, and the
            // last, at index 2, falls to the else branch.
            if (i <= 2 && i != contactsModels.size() - 1) {
                buffer.append(contactsModels.get(i).getFullname()).append("、");

            } else if (i == contactsModels.size() - 1) {
                buffer.append(contactsModels.get(i).getFullname());
            }
        }
        return buffer.toString();
    }

    protected final boolean checkInput() {
        boolean inputValid = false;

        // Checked after trim, so a description of spaces alone fails.
        if (TextUtils.isEmpty(descriptionText.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.plz_input_sign_outside_address), Toast.LENGTH_SHORT).show();
        } else if (contactIds.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.plz_input_sign_outside_contact), Toast.LENGTH_SHORT).show();
        } else {
            inputValid = true;
        }

        return inputValid;
    }

    protected final void saveDraft() {
        DraftData draftData = new DraftData(this);
        draftData.content = inputEdit.getText().toString();
        // Photo paths come from listView, the same source uploadPictures reads.
        draftData.photoPaths = (ArrayList<String>) listView.getPathList();
        // Serialized with Gson and stored under the class's simple name, the same key clearDraft
        // uses for receivers.
        String serializedData = gson.toJson(draftData);
        DraftStore.saveContent(this, getClass().getSimpleName(), serializedData);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The draft text and photos are saved, then the receivers, then the activity finishes;
            // the key event is still passed to super afterwards.
            saveDraft();
            clearDraft();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
