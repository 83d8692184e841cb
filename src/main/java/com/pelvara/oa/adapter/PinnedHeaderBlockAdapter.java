/*
 * Renders a sectioned contact list. Header rows (view type 1) hold a string, and contact rows
 * (view type 0) hold a ContactsModel shown with its name, avatar, a status label and a switch.
 * Next to the live list the adapter keeps mReferItems, a snapshot that copyData rebuilds whenever
 * a list arrives through the constructor or through setmListItems. mChangedContacts starts empty
 * and is only read or replaced through its accessors here. getView uses the base class's
 * getItemViewType, getCount and mImageDisplayOptions, plus the inflater set up in the constructor.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class PinnedHeaderBlockAdapter extends PinnedHeaderAdapter implements
        AbsListView.OnScrollListener, Filterable {
    /**
     * Snapshot kept next to mListItems; copyData clears and refills it.
     */
    ArrayList<Object> mReferItems = new ArrayList();

    @Override
    public ArrayList<Object> getmListItems() {
        return this.mListItems;
    }

    @Override
    public void setmListItems(ArrayList<Object> mListItems) {
        this.mListItems = mListItems;
        // Replacing the list also rebuilds the snapshot, so the two lists describe the same items.
        copyData(mListItems);
    }

    ArrayList<ContactsModel> mChangedContacts;

    public ArrayList<ContactsModel> getmChangedContacts() {
        return this.mChangedContacts;
    }

    public void setmChangedContacts(ArrayList<ContactsModel> mChangedContacts) {
        this.mChangedContacts = mChangedContacts;
    }

    public PinnedHeaderBlockAdapter(
            Context context,
            ArrayList<Object> mListItems,
            ArrayList<Integer> mSectionIndices,
            List<String> mSectionLetters) {
        super(context, mListItems, mSectionIndices, mSectionLetters);


        // The snapshot is taken after the base constructor has stored the list and before any row
        // is drawn.
        copyData(mListItems);
        this.mChangedContacts = new ArrayList();
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; this inflater builds
        // both row layouts in getView.
        this.mLayoutInflater = ((LayoutInflater) this.mContext
                .getSystemService("layout_inflater"));
    }

    // Keeps a copy of the contacts so changes can be compared against the original state
    private void copyData(ArrayList<Object> mListItems) {
        // Clearing first keeps repeated calls from piling up entries; an index whose view type is
        // neither 0 nor 1 adds nothing.
        this.mReferItems.clear();
        for (int i = 0; i < mListItems.size(); i++) {
            switch (getItemViewType(i)) {
                case 0:
                    // Contacts go in as the objects ContactsModel.copy returns, while header items
                    // (type 1) are added as the same objects.
                    ContactsModel model = ContactsModel.copy((ContactsModel) this.mListItems.get(i));
                    this.mReferItems.add(model);
                    break;
                case 1:
                    this.mReferItems.add(mListItems.get(i));
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String item = null;
        int viewType = getItemViewType(position);
        BlockViewHolder viewHolder;
        // Only a fresh row builds a holder; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new BlockViewHolder();
            switch (viewType) {
                default:
                    break;
                case 0:
                    ((ContactsModel) this.mListItems.get(position)).getType();
                    convertView = this.mLayoutInflater.inflate(
                            R.layout.item_block_list_each, null);

                    viewHolder.avatarView = ((ImageView) convertView
                            .findViewById(R.id.address_avatar_iv));

                    viewHolder.subtitleView = ((TextView) convertView
                            .findViewById(R.id.subtitle_view));
                    viewHolder.statusView = ((TextView) convertView
                            .findViewById(R.id.status_view));
                    viewHolder.dividerView = convertView
                            .findViewById(R.id.divider_view);
                    viewHolder.switchButton = ((SwitchButton) convertView
                            .findViewById(R.id.switch_block_block));
                    break;
                case 1:
                    convertView = this.mLayoutInflater.inflate(
                            R.layout.item_section_header, null);
            }

            // Both layouts contain title_view, so this field is set for headers and contacts
            // alike.
            viewHolder.titleView = ((TextView) convertView
                    .findViewById(R.id.title_view));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BlockViewHolder) convertView.getTag();
        }
        switch (viewType) {
            default:
                break;
            case 0:
                // If reading the name fails, the stack trace is printed and the title stays null.
                try {
                    item = ((ContactsModel) this.mListItems.get(position))
                            .getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.avatarView.setVisibility(View.VISIBLE);
                // Example: an avatar of "abc" gives "abc/small"; a null or empty avatar gives "",
                // which is passed to the loader as is.
                final String uri = (((ContactsModel) this.mListItems.get(position)).getAvatar() == null || TextUtils
                        .isEmpty(((ContactsModel) this.mListItems.get(position))
                                .getAvatar())) ? ""
                        : ((ContactsModel) this.mListItems.get(position))
                        .getAvatar() + "/small";
                ImageLoader.getInstance().displayImage(uri,
                        viewHolder.avatarView, this.mImageDisplayOptions);

                // The position is stored again on each bind because a recycled row shows a
                // different position each time.
                viewHolder.switchButton.setTag(Integer.valueOf(position));

                // The current user cannot block themselves
                if (((ContactsModel) this.mListItems.get(position)).getContactId().equals(YXUser.currentUser(this.mContext).getId()))
                    viewHolder.switchButton.setEnabled(false);
                else
                    viewHolder.switchButton.setEnabled(true);


                // Status 2 shows the switch off, 1 shows it on, and 0 hides the switch and shows
                // the waiting label instead. Any other value leaves both views visible, with the
                // checked state and text the recycled row last had.
                int status = ((ContactsModel) this.mListItems.get(position)).getStatus();
                viewHolder.switchButton.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
                if (status == 2) {
                    viewHolder.switchButton.setChecked(false);
                    viewHolder.statusView.setVisibility(View.GONE);
                } else if (status == 1) {
                    viewHolder.switchButton.setChecked(true);
                    viewHolder.statusView.setVisibility(View.GONE);
                } else if (status == 0) {
                    viewHolder.switchButton.setVisibility(View.GONE);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setText(R.string.waiting_verify);
                    viewHolder.statusView.setBackgroundResource(R.drawable.waiting_bk);
                }
                // Each bind installs a new listener bound to this adapter.
                viewHolder.switchButton
                        .setOnCheckedChangeListener(new BlockCheckChangeListener(
                                this));

                // The divider is hidden when the next item is a header or this row is the last
                // one. With getCount() of 10, position 9 hides it, and position 3 hides it if item
                // 4 is a header.
                if (((position < getCount() - 1)
                        && (getItemViewType(position + 1) == 1))
                        || (position == getCount() - 1)) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                item = (String) this.mListItems.get(position);
                break;
        }

        // Contacts show their full name and headers show their string; any other view type leaves
        // the text null.
        viewHolder.titleView.setText(item);
        return convertView;
    }
}
