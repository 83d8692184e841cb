/*
 * Shows one recipient tab of a mail compose contact picker: a sorted, sectioned list of
 * address-book contacts with checkboxes, under a strip (CustomScrollView) of chosen recipients.
 * The arguments carry the tab position, which picks TO, CC or BCC, and an optional starting list
 * of chosen contacts. topContacts holds the choices for both views. Row check states are worked
 * out from it, and row clicks, checkbox changes, strip callbacks and typing in the strip change it
 * and then refresh the list. initContacts needs mAdapter to exist, so it is first called from
 * onCreateView once the adapter is attached.
 */
package com.pelvara.oa.mail.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.AddressAdapter;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.store.LocalAddressStore;
import com.pelvara.oa.mail.utils.ThemeModeManage;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.mail.view.ContactsListView;
import com.pelvara.oa.mail.view.CustomScrollView;
import com.pelvara.oa.mail.view.IFAutoCompleteContactItemSelectCallback;
import com.pelvara.oa.mail.view.ImageCheckbox;
import com.pelvara.oa.mail.view.QiduoListAdapter;
import com.pelvara.oa.mail.view.QiduoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SuperAwesomeCardFragment extends Fragment implements AdapterView.OnItemClickListener, IFAutoCompleteContactItemSelectCallback {

    /**
     * Holders rebuilt by every initContacts call, kept in the same order as the adapter's items,
     * so an index into one is also an index into the other.
     */
    List<ContactInfoHolder> list = new ArrayList<ContactInfoHolder>();
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Argument key for the optional parcelable list of contacts that start out chosen.
     */
    private static final String ARG_CONTACTS = "contacts";

    /**
     * Tab index from the arguments; onCreateView maps 0, 1 and 2 to TO, CC and BCC.
     */
    private int position;

    private ContactsListView<ContactInfoHolder> listView;
    private ContactAdapter mAdapter;
    // top blank to display top contacts
    private ArrayList<ContactInfo> topContacts = new ArrayList<ContactInfo>();

    CustomScrollView contactsView;
    LayoutInflater layoutInflater;

    /**
     * Filter text from the strip's edit box; the empty string means every contact is listed.
     */
    private String mQuery = "";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SuperAwesomeCardFragment newInstance(int position) {
        SuperAwesomeCardFragment fragment = new SuperAwesomeCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory, and also stores the preselected contacts that onCreate
     * reads back into topContacts.
     */
    public static SuperAwesomeCardFragment newInstance(int position, ArrayList<ContactInfo> topContacts) {
        SuperAwesomeCardFragment fragment = new SuperAwesomeCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putParcelableArrayList(ARG_CONTACTS, topContacts);
        fragment.setArguments(args);
        return fragment;
    }

    public SuperAwesomeCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getArguments().getInt(ARG_POSITION);
        // The one-argument factory stores no list, so this yields null; the empty list put in its
        // place lets later contains, add and remove calls work without null checks.
        topContacts = getArguments().getParcelableArrayList(ARG_CONTACTS);
        if (topContacts == null) {
            topContacts = new ArrayList<ContactInfo>();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the same argument onCreate already read, so the value does not change.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    @SuppressWarnings("unchecked") // the list view is inflated from the layout
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.contacts_card, container, false);
        rootView.findViewById(R.id.contacts_card)
                .setBackgroundResource(GlobalField.themeMode.getId(R.drawable.common_bg));

        listView = (ContactsListView<ContactInfoHolder>) rootView.findViewById(R.id.listview_contact);
        contactsView = rootView.findViewById(R.id.top_contacts);
        contactsView.setCallback(this);

        // Any position other than 0, 1 or 2 leaves the strip's recipient type at whatever
        // CustomScrollView sets by default.
        switch (position) {
            case 0:
                contactsView.setComposeRecipientType(CustomScrollView.ComposeRecipientType.TO);
                break;
            case 1:
                contactsView.setComposeRecipientType(CustomScrollView.ComposeRecipientType.CC);
                break;
            case 2:
                contactsView.setComposeRecipientType(CustomScrollView.ComposeRecipientType.BCC);
                break;
        }

        mAdapter = new ContactAdapter(PelvaraOAApplication.getAppContext());
        listView.setAdapter(mAdapter);

        // Filling the list here needs mAdapter, which was just attached, and the topContacts read
        // in onCreate for the checked states.
        initContacts();

        listView.setOnItemClickListener(this);

        // Seeds the strip with both the label and the ContactInfo of each preselected contact, so
        // the strip starts out matching the checked rows.
        Iterator<ContactInfo> it = topContacts.iterator();
        while (it.hasNext()) {
            ContactInfo ci = it.next();
            contactsView.addItem(ci.getDisplayName());
            contactsView.addContactInfo(ci);
        }

        return rootView;
    }

    /**
     * Re-reads every address from the store, marks each one checked when topContacts contains it,
     * keeps those matching mQuery, sorts them and replaces the adapter's contents. Because checked
     * state is derived again each time, this is how changes to topContacts reach the rows.
     */
    private void initContacts() {
        list.clear();

        Cursor cursor = LocalAddressStore.getInstance().getAddressCursor();
        AddressAdapter addressAdapter = new AddressAdapter(PelvaraOAApplication.getAppContext(), cursor);
        for (int i = 0, len = addressAdapter.getCount(); i < len; i++) {
            ContactInfoHolder cih = new ContactInfoHolder();
            cih.contactInfo = addressAdapter.getAddressByPosition(i);
            cih.selected = topContacts.contains(cih.contactInfo);

            // The match is a case-insensitive substring test on email or display name; for
            // example, the query "ANN" matches the display name "Joanne" because both are
            // lowercased before contains is called.
            if (StringUtils.isNullOrEmpty(mQuery) ||
                    cih.contactInfo.getEmail().toLowerCase(Locale.US).contains
                            (mQuery.toLowerCase(Locale.US)) ||
                    cih.contactInfo.getDisplayName().toLowerCase(Locale.US).contains
                            (mQuery.toLowerCase(Locale.US))) {
                list.add(cih);
            }
        }
        // The cursor is closed only after every row has been copied into a holder, since the
        // adapter reads through it by position.
        if (cursor != null) {
            cursor.close();
        }
        // Ordering comes from ContactInfo.compareTo. The header logic in ContactAdapter relies on
        // rows with the same first header sitting next to each other.
        Collections.sort(list);
        mAdapter.clear();
        for (ContactInfoHolder cih : list) {
            mAdapter.add(new QiduoListView.QiduoListItem<ContactInfoHolder>(cih));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetTheme();
        // Any scroll that is not idle hides the keyboard and the strip's single edit field and
        // clears the strip's status, so typing does not go on while the list moves.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    ViewUtils.hideIME(PelvaraOAApplication.getAppContext(), contactsView.getEditTextView());
                    contactsView.hideSingleEditText();
                    contactsView.clearStatus();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        listView.setDivider(getResources().getDrawable(R.drawable.common_forbid));
        listView.setSelector(GlobalField.themeMode.getId(R.drawable.list_selector));
    }

    /**
     * Sectioned adapter over the holders. Rows are drawn from each holder's current flags, and
     * headers are grouped by the contact's first header.
     */
    class ContactAdapter extends QiduoListAdapter<ContactInfoHolder> {

        ContactAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ContactInfoHolder holder = getItem(position).item;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.addressbook_item, parent, false);
            }
            // A recycled view already carries its ContactViewHolder in its tag, so findViewById
            // runs only once per inflated row.
            ContactViewHolder viewholder = (ContactViewHolder) convertView.getTag();
            if (viewholder == null) {
                viewholder = new ContactViewHolder();
                viewholder.name = (TextView) convertView.findViewById(R.id.name);
                viewholder.email = (TextView) convertView.findViewById(R.id.email);
                viewholder.checkbox = (ImageCheckbox) convertView.findViewById(R.id.checkbox);
                viewholder.divide = convertView.findViewById(R.id.divide);
                convertView.setTag(viewholder);
            }
            // The listener is set again on every bind. This replaces the one from the row this
            // view showed before, so the captured position is always the row now shown.
            viewholder.checkbox.setOnCheckedChangeListener(new ImageCheckbox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(ImageCheckbox v, boolean isChecked) {
                    // Indexing list with the adapter position is valid because initContacts fills
                    // both in the same order.
                    ContactInfoHolder h = list.get(position);
                    setSelected(Collections.singletonList(h), isChecked);
                }
            });
            viewholder.divide.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.common_divider));
            bindView(convertView, viewholder, holder);
            return convertView;
        }

        private void bindView(View view, ContactViewHolder viewholder, ContactInfoHolder holder) {
            viewholder.name.setTextColor(PelvaraOAApplication.getAppContext().getResources().getColor(GlobalField.themeMode.getId(R.color.common_primary_text)));
            viewholder.email.setTextColor(PelvaraOAApplication.getAppContext().getResources().getColor(GlobalField.themeMode.getId(R.color.common_secondary_text)));
            viewholder.checkbox.setCheckedSource(GlobalField.themeMode.getId(R.drawable.list_show_sent_checked));
            viewholder.checkbox.setUnCheckedSource(GlobalField.themeMode.getId(R.drawable.list_show_sent_unchecked));
            viewholder.checkbox.checkSource();
            // Night mode draws the checkbox at 150 of 255 alpha, so it is dimmer.
            if (GlobalField.themeMode == ThemeModeManage.ThemeMode.NIGHT) {
                viewholder.checkbox.setAlpha(150);
            } else {
                viewholder.checkbox.setAlpha(255);
            }
            String contactName = holder.contactInfo.getDisplayName();
            viewholder.name.setText(contactName);
            viewholder.email.setText(holder.contactInfo.getEmail());
            // If setChecked fires the listener, setSelected makes no change, because the holder's
            // flag already equals the value passed.
            viewholder.checkbox.setChecked(holder.selected);
        }

        @Override
        public long getHeaderId(int position) {
            // Rows whose first header has the same string value share an id, so the list shows one
            // header per group; the sort in initContacts keeps each group together.
            return String.valueOf(getItem(position).item.contactInfo.getFirstHeader()).hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater li = LayoutInflater.from(getContext());
            if (convertView == null) {
                convertView = li.inflate(R.layout.annotation_header, parent, false);
            }
            convertView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.bright_divider)));
            View bar = convertView.findViewById(R.id.annotation_bar);
            TextView headerText = convertView.findViewById(R.id.annotation_text);

            headerText.setText(getItem(position).item.contactInfo.getFirstHeader());
            bar.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.bg_listitem_annotation));
            headerText.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.common_third_text)));
            return convertView;
        }
    }

    /**
     * Equality uses only the email, so list.indexOf in onContactRemoved can find a row using a
     * probe holder built from a different ContactInfo object. Ordering is delegated to
     * ContactInfo.
     */
    static class ContactInfoHolder implements Comparable<ContactInfoHolder> {
        public ContactInfo contactInfo;
        public boolean selected;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ContactInfoHolder) {
                ContactInfoHolder that = (ContactInfoHolder) o;
                return contactInfo.getEmail().equals(that.contactInfo.getEmail());
            }
            return false;
        }

        @Override
        public int compareTo(ContactInfoHolder another) {
            return contactInfo.compareTo(another.contactInfo);
        }
    }

    static class ContactViewHolder {
        public TextView name;
        public TextView email;
        public ImageCheckbox checkbox;
        public View divide;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap flips the row's current state by the same route as a checkbox change.
        ContactInfoHolder holder = mAdapter.getItem(position).item;
        setSelected(Collections.singletonList(holder), !holder.selected);
    }

    /**
     * Acts only on holders whose flag differs from the target, so repeated calls with the same
     * value change nothing.
     */
    final void setSelected(List<ContactInfoHolder> targetHolders, boolean selected) {
        Iterator<ContactInfoHolder> it = targetHolders.iterator();
        while (it.hasNext()) {
            ContactInfoHolder ch = it.next();
            if (ch.selected != selected) {
                ch.selected = selected;
                if (ch.selected) {
                    contactsView.addItem(ch.contactInfo.getDisplayName());
                    contactsView.addContactInfo(ch.contactInfo);
                    topContacts.add(ch.contactInfo);
                    // Selecting rebuilds the whole list, so every row's check state is worked out
                    // again from topContacts.
                    initContacts();
                } else {
                    contactsView.removeItem(ch.contactInfo);
                    topContacts.remove(ch.contactInfo);
                    // Deselecting changes the holder in place and only redraws, with no reload
                    // from the store.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only rows in the current filtered list are scanned, so while a query is set this can return
     * fewer contacts than getTopContacts.
     */
    public ArrayList<ContactInfo> getSelectionFromCheckboxes() {
        ArrayList<ContactInfo> selection = new ArrayList<ContactInfo>();
        synchronized (list) {
            for (ContactInfoHolder c : list) {
                if (c.selected) {
                    selection.add(c.contactInfo);
                }
            }
        }
        return selection;
    }

    public ArrayList<ContactInfo> getTopContacts() {
        // Returns the fragment's own list, not a copy.
        return topContacts;
    }

    public String getInputEmail() {
        // Null until onCreateView has run.
        return contactsView != null ?
                contactsView.getEditTextContent() : null;
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo) {
        // Contacts already chosen are skipped by email match. A new one is added to topContacts
        // and its label to the strip, but the list rows are not rebuilt here, so the matching row
        // shows as checked on the next initContacts.
        Iterator<ContactInfo> it = topContacts.iterator();
        while (it.hasNext()) {
            if (it.next().getEmail().equals(contactInfo.getEmail())) {
                return;
            }
        }

        topContacts.add(contactInfo);
        contactsView.addItem(contactInfo.getDisplayName());
    }

    @Override
    public void onContactRemoved(int position) {
        // Probe holder used to find the row by email through ContactInfoHolder.equals.
        ContactInfoHolder holder = new ContactInfoHolder();
        holder.contactInfo = topContacts.get(position);
        int i = list.indexOf(holder);

        // indexOf gives -1 when the contact is hidden by the filter or is not in the address
        // store, so only topContacts is updated.
        if (i == -1) {
            topContacts.remove(holder.contactInfo);
        } else {
            holder = mAdapter.getItem(i).item;
            holder.selected = false;
            topContacts.remove(holder.contactInfo);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(String query) {
        // Each change to the strip's text refilters and reloads the list.
        this.mQuery = query;
        initContacts();
    }

    private void resetTheme() {
    }

}
