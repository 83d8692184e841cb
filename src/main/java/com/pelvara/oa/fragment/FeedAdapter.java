/*
 * Adapts ContactFeedListFragment's feedList to list rows, reading the list live on every call, so
 * the fragment only has to call notifyDataSetChanged after changing it. Each row reuses a recycled
 * view when one is given. It fills the type label, time, title and content, and toggles the
 * attachment and image markers.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactFeedListModel;

/**
 * Rows of ContactFeedListFragment: type label, time, title and content of each feed item.
 */
class FeedAdapter extends BaseAdapter {
    private final ContactFeedListFragment fragment;

    FeedAdapter(ContactFeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.feedList.size();
    }

    @Override
    public ContactFeedListModel getItem(int position) {
        return fragment.feedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing convertView is inflated; a recycled row has each of its shown fields
        // overwritten below.
        if (convertView == null) {
            convertView = fragment.inflater.inflate(R.layout.contactfeedlist_item_layout, parent, false);
        }
        ContactFeedListModel model = getItem(position);
        TextView typeView = convertView.findViewById(R.id.item_top_left);
        TextView timeView = convertView.findViewById(R.id.item_top_right);
        TextView titleView = convertView.findViewById(R.id.item_title);
        TextView contentView = convertView.findViewById(R.id.item_content);
        // An object type that is null or not a number falls back to 0 before the label lookup.
        int type = 0;
        try {
            type = Integer.parseInt(model.getObjectType());
        } catch (Exception ignored) {
        }
        typeView.setText(fragment.getTypeLabel(type));
        timeView.setText(model.getCreatedAt());
        titleView.setText(model.getTitle());
        contentView.setText(model.getContent());
        View attachments = convertView.findViewById(R.id.item_attachments);
        String count = model.getAttachments();
        // The attachments value is a count held as text: null or "0" hides the marker, and any
        // other text, such as "3", shows it.
        attachments.setVisibility(count != null && !"0".equals(count) ? View.VISIBLE : View.GONE);
        View images = convertView.findViewById(R.id.item_images);
        // The image marker shows only when the images array is non-null and has at least one
        // entry.
        images.setVisibility(model.getImages() != null && model.getImages().length > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
