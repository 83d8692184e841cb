/*
 * Shows a customer's contacts for picking, with a search box that narrows the list by name
 * substring or pinyin prefix. onCreate reads the title, the customer and its current contacts from
 * the Intent. It builds the adapter over the contacts list, then calls showLoading() and starts a
 * ContactLoader on a new thread. On confirm, the ids already linked to the customer are joined
 * with the ids ticked in the adapter and sent in one UpdateCustomerContactsApi request. The
 * SectionIndexer methods map list positions to and from the first character of each contact's sort
 * letters.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.oa.adapter.SelectContactAdapter;
import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.ContactDetailApi;
import com.pelvara.oa.net.CrmNet.UpdateCustomerContactsApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.crm.CharacterParser;
import com.pelvara.oa.views.crm.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人
 */
public class SelectContactActivity extends RootActivity implements View.OnClickListener, SectionIndexer {
    CharacterParser characterParser;
    LinearLayout sideBarLayout;
    TextView emptyView;
    SelectContactAdapter adapter;
    /**
     * Full, unfiltered list; the adapter is built on this instance and filterData reads it to find
     * matches.
     */
    List<ContactModel> contacts;
    private String title;
    private CustomerModel customer;
    Button confirmButton;
    /**
     * Ids of the contacts passed in as "contactsList"; they are always placed first in the update
     * request.
     */
    long[] initialIds;
    /**
     * Assigned only when confirm is pressed, to the merged id array sent to the server.
     */
    long[] selectedIds;

    /**
     * 按名称或拼音过滤联系人列表
     */
    static void filterData(SelectContactActivity activity, String filterStr) {
        List<ContactModel> filterList = new ArrayList<ContactModel>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty or null query hands the adapter the full contacts list itself, so nothing
            // is filtered out.
            filterList = activity.contacts;
            activity.emptyView.setVisibility(View.GONE);
        } else {
            filterList.clear();
            for (ContactModel contact : activity.contacts) {
                // getName() must not return null. When the lowercased name already contains the
                // query, the && stops before toPinyin runs.
                String name = contact.getName().toLowerCase();
                // The name is matched anywhere, ignoring case. Pinyin must start with the lowercased
                // query.
                if (!name.contains(filterStr.toLowerCase())
                        && !activity.characterParser.toPinyin(name).startsWith(filterStr.toLowerCase())) {
                    continue;
                }
                filterList.add(contact);
            }
        }
        activity.adapter.updatelistview(filterList);
        // The empty hint appears only when a non-empty query matched nothing; an empty contacts
        // list with an empty query keeps it hidden.
        if (filterList.isEmpty() && !TextUtils.isEmpty(filterStr)) {
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        contacts = new ArrayList<ContactModel>();
        // 获取传递过来的参数
        title = getIntent().getStringExtra("title");
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        // The "contactsList" extra must be present: toIdArray calls size() on it, so a missing
        // extra throws a NullPointerException here.
        List<ContactForOneCustomer> contactList = (List<ContactForOneCustomer>) getIntent().getSerializableExtra("contactsList");
        initialIds = toIdArray(contactList);
        
        confirmButton = findViewById(R.id.select_company_contact_confirm_btn);
        confirmButton.setOnClickListener(this);
        
        // title
        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText(title);
        View backView = findViewById(R.id.back_view);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        emptyView = findViewById(R.id.no_contact_tv);
        sideBarLayout = findViewById(R.id.contact_sidebar_ll);
        characterParser = CharacterParser.getInstance();
        // ListView
        ListView listView = findViewById(R.id.contact_lv);
        adapter = new SelectContactAdapter(contacts, this);
        adapter.setCallback(new ContactSelectCallback(this));
        listView.setAdapter(adapter);
        // 搜索框
        ClearEditText mClearEditText = findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new ContactSearchWatcher(this));
        // 加载数据
        showLoading();
        // Loading runs on a plain background Thread started after the loading indicator is shown,
        // with this activity handed to ContactLoader.
        new Thread(new ContactLoader(this)).start();
    }
    
    /**
     * Copies ids in list order, e.g. contacts with ids 5 and 7 give {5, 7}; an empty list gives an
     * empty array.
     */
    private static long[] toIdArray(List<ContactForOneCustomer> contactList) {
        long[] idArray = new long[contactList.size()];
        for(int i = 0; i < contactList.size(); i++)
            idArray[i] = contactList.get(i).getId();
        return idArray;
    }
    
    @Override
    public Object[] getSections() {
        return null;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        // The section is the numeric code of the first sort letter, e.g. "B..." gives 66; an empty
        // sort string throws.
        return contacts.get(position).getSortLetters().charAt(0);
    }
    
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first position whose upper-cased first sort letter equals
        // sectionIndex as a char code, e.g. 66 finds the first entry starting with "b" or "B"; -1
        // when none match.
        for(int i = 0; i < contacts.size(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if(firstChar == sectionIndex)
                return i;
        }
        return -1;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_view:
            finish();
            break;
        
        case R.id.select_company_contact_confirm_btn:
            long[] tempIds = adapter.getSelectedContacts();
            // Sized for both arrays: initial ids are copied first, then the adapter's picks, and
            // duplicates are kept. Example: initialIds {5, 7} and picks {9} give {5, 7, 9}.
            long[] lastSelectedIds = new long[initialIds.length + tempIds.length];
            int temp = 0;
            for(int i = 0; i < initialIds.length; i++) {
                lastSelectedIds[temp++] = initialIds[i];
            }
            // temp equals initialIds.length here, so j - temp walks tempIds from index 0.
            for(int j = temp; j < lastSelectedIds.length; j++) {
                lastSelectedIds[j] = tempIds[j - temp];
            }
            selectedIds = lastSelectedIds;
            UpdateCustomerContactsApi api = new UpdateCustomerContactsApi(customer.getId(), selectedIds);
            PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(this, api, new UpdateContactsCallback(this));
            PelvaraRestClient.execute(api);
            break;
        
        default:
            break;
        }
    }
    
    public final void loadContactDetails(long[] contactsList) {
        for(int i = 0; i < contactsList.length; i++) {
            // Each id is sent as its decimal string in its own request, and each response goes to
            // a new ContactDetailCallback; an empty array sends nothing.
            ContactDetailApi api = new ContactDetailApi(String.valueOf(contactsList[i]));
            PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(this, api,
                    new ContactDetailCallback(this));
            PelvaraRestClient.execute(api);
        }
    }
    
}
