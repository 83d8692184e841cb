/*
 * A read-only list of the people, departments, groups or whole company to be notified, given as
 * ids in the "_intent_data" extra. Each id is checked in turn against users, organizations, groups
 * and finally the current user's organization id, and ids that match none are dropped. The
 * resolved contacts feed an adapter that shows circular avatars with a default icon.
 */
package com.pelvara.oa.approval.element.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.BaseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class NotifyDetailActivity extends BaseActivity {

    private ListView listView;
    private TextView titleView;
    private TextView confirmView;
    private List<String> ids;
    LayoutInflater inflater;
    List<ContactsModel> contacts;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);

        if (getIntent().hasExtra("_intent_data")) {
            ids = (ArrayList<String>) getIntent().getSerializableExtra("_intent_data");
        }
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no ids, no views are looked up and no listener is attached here.
        if (ids != null && !ids.isEmpty()) {
            contacts = new ArrayList<ContactsModel>();
            UserModel userModel = UserModel.getInstance(this);
            OrganizationModel orgModel = OrganizationModel.getInstance(this);
            GroupModel groupModel = GroupModel.getInstance(this);
            // The lookup order decides the type when an id matches more than one table: a user
            // wins over an organization, which wins over a group.
            for (String id : ids) {
                ContactsModel contact = null;
                User user = userModel.queryUserByUserId(id);
                if (user == null) {
                    Organization organization = orgModel.queryOrganization(id);
                    if (organization == null) {
                        Groups groups = groupModel.queryById(id);
                        if (groups == null) {
                            // Requires a current user. An id equal to its organization id becomes
                            // the whole-company entry of type 2.
                            if (YXUser.currentUser(this).getOrganizationId().equals(id)) {
                                contact = new ContactsModel();
                                contact.setContactId(id);
                                contact.setFullname("全公司");
                                contact.setKey("quangongsi");
                                contact.setType(2);
                            }
                        } else {
                            contact = groupModel.convertGroupsToCantact(groups);
                        }
                    } else {
                        contact = orgModel.convertOrgToCantact(organization);
                    }
                } else {
                    contact = userModel.converToContact(user);
                }
                if (contact != null) {
                    contacts.add(contact);
                }
            }
            BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(
                    DisplayShape.CIRCLE, DisplayAnim.NONE);
            // displayOptions is set before the adapter is created. Images load as circles without
            // animation, show the default icon while loading or for an empty URI, are cached in
            // memory and on disk, and are decoded as RGB_565.
            displayOptions = new DisplayImageOptions.Builder().displayer(bitmapDisplayer)
                    .showStubImage(R.drawable.default_user_icon)
                    .showImageForEmptyUri(R.drawable.default_user_icon).cacheInMemory()
                    .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

            listView = findViewById(R.id.list);
            titleView = findViewById(R.id.title_text);
            titleView.setText("通知对象");
            confirmView = findViewById(R.id.button_back);
            confirmView.setOnClickListener(new NotifyBackListener(this));
            // If no id resolved, the list gets no adapter, but the title and back listener are
            // still set.
            if (contacts != null && !contacts.isEmpty()) {
                adapter = new NotifyDataAdapter(this);
                listView.setAdapter(adapter);
            }

        }
    }

}
