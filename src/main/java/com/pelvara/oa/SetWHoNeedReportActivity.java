/*
 * Manages which people must submit reports. onCreate shows progress and asks for the current list
 * with GetWhoToSubmit, and SubmitListCallback handles the reply. The add button opens
 * ContactBookScopeActivity with request 2002. onActivityResult sorts the picked contacts by type
 * into users, organizations and chats, posts their merged ids with SetWhoToRepoertApi, then
 * rebuilds subordinateIds and selectedContacts locally and refreshes the list without waiting for
 * the server.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.adapter.SubCommitAdapter;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.ReportSubModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.GetWhoToSubmit;
import com.pelvara.oa.net.SetWhoToRepoertApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetWHoNeedReportActivity extends Activity implements View.OnClickListener {

    private TextView titleText;
    private TextView backButton;
    ListView subordinateList;
    TextView addButton;
    LinearLayout emptyLayout;
    SubCommitAdapter adapter;
    /**
     * Rebuilt by resolveContacts and handed to the picker so it opens with the current choices.
     */
    private List<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
    private ArrayList<ContactsModel> pickedContacts = new ArrayList<ContactsModel>();
    /**
     * Ids sent to the server: user ids first, then organization ids, then chat target ids.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Reused buffer that convertToStringIds clears and returns; each call overwrites the previous
     * result.
     */
    private List<String> stringIds = new ArrayList<String>();
    private ArrayList<ChatData> chatDataList = new ArrayList<ChatData>();
    private ArrayList<String> extraIds = new ArrayList<String>();
    /**
     * Integer ids shown by SubCommitAdapter. onActivityResult clears and refills this same list in
     * place, which is why notifyDataSetChanged is enough once an adapter exists.
     */
    List<Integer> subordinateIds = new ArrayList<Integer>();
    List<Integer> pendingIds = new ArrayList<Integer>();
    private ArrayList<Organization> organizations = new ArrayList<Organization>();
    private ArrayList<User> users = new ArrayList<User>();
    ReportSubModel reportSub;
    ProgressBar progressBar;
    /**
     * UiHandler is built with this activity.
     */
    Handler handler = new UiHandler(this);

    /**
     * Shows the subordinate list, or the empty layout when there are none.
     */
    void showSubordinates() {
        // Null or empty falls to the empty layout.
        if (subordinateIds != null && subordinateIds.size() > 0) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText("更改");
            emptyLayout.setVisibility(View.GONE);
            subordinateList.setVisibility(View.VISIBLE);
            // A new adapter is made on every call over the current subordinateIds.
            adapter = new SubCommitAdapter(this, subordinateIds);
            subordinateList.setAdapter(adapter);
        } else {
            // Visibility is left as set in onCreate; only the label changes.
            addButton.setText("添加");
            emptyLayout.setVisibility(View.VISIBLE);
            subordinateList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_submit_settings);
        emptyLayout = findViewById(R.id.empty_layout);
        subordinateList = findViewById(R.id.subordinate_list);
        titleText = findViewById(R.id.titleText);
        titleText.setText("汇报下属");
        addButton = findViewById(R.id.add_button);
        backButton = findViewById(R.id.backButton);
        backButton.setText("汇报管理");
        progressBar = findViewById(R.id.progress_bar);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        progressBar.setVisibility(View.VISIBLE);
        // Uses the same leading argument, 1, that SetWhoToRepoertApi gets in onActivityResult.
        GetWhoToSubmit api = new GetWhoToSubmit(1);
        new PelvaraHttpResponseHandler(api, new SubmitListCallback(this));
        PelvaraRestClient.execute(api);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                Intent intent = new Intent(this, ContactBookScopeActivity.class);
                intent.putExtra("type", 4);
                // The cast is needed because the field is typed as List; the object is an
                // ArrayList, which is Serializable.
                intent.putExtra("selectedContacts", (Serializable) selectedContacts);
                // This request code must match the check in onActivityResult.
                startActivityForResult(intent, 2002);
                break;
            case R.id.backButton:
                finish();
                break;
            default:
                break;
        }
    }


    public final List<String> convertToStringIds(List<Integer> ids) {
        stringIds.clear();
        for (Integer id : ids) {
            String idToString = String.valueOf(id);
            stringIds.add(idToString);
        }
        return stringIds;
    }

    /**
     * For each id it tries a user, then an organization, then a group. Last, it compares the id
     * with the current user's organization id to build a "全公司" entry of type 2. Ids matching none
     * of these are skipped, and null conversions are dropped. The results replace the contents of
     * selectedContacts.
     */
    protected final void resolveContacts(List<String> ids) {
        selectedContacts.clear();
        // An alias of selectedContacts, so the addAll below fills the field.
        List<ContactsModel> contacts = selectedContacts;
        List<ContactsModel> userContacts = new ArrayList<ContactsModel>();
        OrganizationModel organizationModel = OrganizationModel.getInstance(this);
        GroupModel groupsModel = GroupModel.getInstance(this);
        UserModel userModel = UserModel.getInstance(this);
        ContactsModel contactsModel;
        for (String id : ids) {
            User user = userModel.queryUserByUserId(id);
            if (user == null) {
                Organization o = organizationModel.queryOrganization(id);
                if (o == null) {
                    Groups g = groupsModel.queryById(id);
                    if (g == null) {
                        YXUser yxUser = YXUser.currentUser(this);
                        if (yxUser.getOrganizationId().equals(id)) {
                            contactsModel = new ContactsModel();
                            contactsModel.setContactId(id);
                            contactsModel.setFullname("全公司");
                            contactsModel.setKey("quangongsi");
                            contactsModel.setType(2);
                        } else {
                            continue;
                        }
                    } else {
                        contactsModel = groupsModel.convertGroupsToCantact(g);
                    }
                } else {
                    contactsModel = organizationModel.convertOrgToCantact(o);
                }
            } else {
                contactsModel = userModel.converToContact(user);
            }
            if (contactsModel != null) {
                userContacts.add(contactsModel);
            }
        }
        contacts.addAll(userContacts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result that carries data is applied.
        if (requestCode == 2002 && data != null) {
            pickedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            users.clear();
            organizations.clear();
            chatDataList.clear();
            for (int i = 0; i < pickedContacts.size(); i++) {
                // Types 0 and 1 become users, 4 and 2 organizations, 5 and 11 chats, and any other
                // type is dropped. For example, picks of types 0, 2 and 5 give one entry in each
                // list.
                if (pickedContacts.get(i).getType() == 0 || pickedContacts.get(i).getType() == 1) {
                    users.add(UserModel.getInstance(this).convertToUser(pickedContacts.get(i)));
                } else if (pickedContacts.get(i).getType() == 4 || pickedContacts.get(i).getType() == 2) {
                    organizations.add(OrganizationModel.getInstance(this).revertContacts(pickedContacts.get(i)));

                } else if (pickedContacts.get(i).getType() == 5 || pickedContacts.get(i).getType() == 11) {
                    chatDataList.add(ChatModel.getInstance(this).revertContacts(pickedContacts.get(i)));
                }
            }
            selectedIds = collectUserIds(users);
            extraIds = collectSelectedIds();
            // Order matters only for display: user ids come before organization and chat ids.
            selectedIds.addAll(extraIds);
            int num = selectedIds.size();
            SetWhoToRepoertApi api = new SetWhoToRepoertApi(1, selectedIds);
            // The request is sent before the local list is rebuilt, so the screen shows the new
            // choice whatever the server answers.
            new PelvaraHttpResponseHandler(api, new SetReportCallback(SetWHoNeedReportActivity.this));
            PelvaraRestClient.execute(api);
            subordinateIds.clear();
            for (String id : selectedIds) {
                // Every id, including organization and chat target ids, must be a decimal integer
                // string, or Integer.valueOf throws NumberFormatException.
                Integer ids = Integer.valueOf(id);
                subordinateIds.add(ids);
            }
            // Rebuilds selectedContacts so the next picker launch preselects the new set.
            resolveContacts(convertToStringIds(subordinateIds));
            if (subordinateIds.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                subordinateList.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                subordinateList.setVisibility(View.VISIBLE);
                // The adapter is still null when showSubordinates never reached its non-empty
                // branch.
                if (adapter == null) {
                    adapter = new SubCommitAdapter(this, subordinateIds);
                    subordinateList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private ArrayList<String> collectUserIds(ArrayList<User> users) {
        ArrayList<String> userIds = new ArrayList<String>();
        for (User user : users) {
            userIds.add(user.getUserId());
        }
        return userIds;
    }

    /**
     * Organization ids come first, then chat target ids.
     */
    private ArrayList<String> collectSelectedIds() {
        ArrayList<String> groupIds = new ArrayList<String>();
        for (Organization organization : organizations) {
            groupIds.add(organization.getOrganizationId());
        }
        for (ChatData chatData : chatDataList) {
            groupIds.add(chatData.targetId);
        }
        return groupIds;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
