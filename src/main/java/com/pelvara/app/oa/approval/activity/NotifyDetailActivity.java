/*
 * Lists the contacts named by an intent extra of id strings, one row each. onCreate collects the
 * ids, loadContacts turns them into Contact objects and drops invalid ones, and initView attaches
 * the adapter only when at least one contact remains. Department contacts get a fixed image with a
 * one-character badge, and people get their own avatar image.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class NotifyDetailActivity extends BaseActivity {

    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_DATA  = "_intent_data";
    private LayoutInflater inflater;
    private List<String>   ids      = new ArrayList<String>();
    private List<Contact> contacts;

    /**
     * Keeps the order of the ids but skips any id whose contact fails isValidContact, so row
     * positions need not match positions in the id list.
     */
    private void loadContacts() {
        contacts = new ArrayList<Contact>();
        for (String id : ids) {
            Contact contact = Contact.fromId(id);
            if (Contact.isValidContact(contact)) {
                contacts.add(contact);
            }
        }
    }

    private void initView() {
        ListView listView = findViewById(R.id.list);
        setTitle(getIntent().getStringExtra(INTENT_TITLE));
        // When no contact is valid, only the title is set and the list gets no adapter.
        if (contacts != null && !contacts.isEmpty()) {
            NotifyItemAdapter adapter = new NotifyItemAdapter();
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifydetail_layout);
        initToolbar();
        // Non-string elements are ignored, and a missing or non-list extra leaves ids empty.
        if (getIntent().hasExtra(INTENT_DATA) && getIntent().getSerializableExtra(INTENT_DATA) instanceof List<?>) {
            for (Object obj : (List<?>) getIntent().getSerializableExtra(INTENT_DATA)) {
                if (obj instanceof String) {
                    ids.add((String) obj);
                }
            }
        }
        // Must be set before any row is drawn, because the adapter inflates rows with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without ids, neither the contacts nor the list are built, and contacts stays null.
        if (ids != null && !ids.isEmpty()) {
            loadContacts();
            initView();
        }
    }


    class NotifyItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Relies on contacts being non-null, which holds because this adapter is only created
            // after loadContacts has filled it.
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the contact.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notifydetail_item_layout, null);
                holder = new ViewHolder();
                holder.avatarView = convertView.findViewById(R.id.avatar_icon);
                holder.avatarText = convertView.findViewById(R.id.avatar_text);
                holder.nameText = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first row gets the rounded background and every other row a plain white one;
            // both branches set it, so a recycled view never keeps the wrong background.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.approval_round_bg);
            } else {
                convertView.setBackgroundResource(R.color.color_white);
            }
            Contact contact = contacts.get(position);
            String name = contact.getFullName();
            // Departments show a fixed bundled image with the first character of the name drawn
            // over it, so "Sales" gives "S"; an empty name falls back to a fixed one-character
            // label.
            if (contact.isDepart()) {
                holder.avatarText.setVisibility(View.VISIBLE);
                holder.avatarView.setImageURI(Uri.parse("res:///2131231331"));
                if (name.length() > 0) {
                    String shorName = String.valueOf(name.charAt(0));
                    holder.avatarText.setText(shorName);
                } else {
                    holder.avatarText.setText("部");
                }

            } else {
                holder.avatarText.setVisibility(View.GONE);
                // People hide the badge and load their avatar through ImageUtil at the small size.
                holder.avatarView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }

            holder.nameText.setText(name);
            return convertView;
        }
    }


    class ViewHolder {
        SimpleDraweeView avatarView;
        TextView avatarText;
        TextView nameText;
    }
}
