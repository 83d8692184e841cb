/*
 * Gathers the time, customer, name, avatar and place views of a field check-in row into one holder
 * per row view.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Views of one row of OutsideListAdapter; create looks them up and tags the row.
 */
public class OutsideViewHolder {

    public TextView timeText;
    public TextView customerText;
    public TextView nameText;
    public ImageView avatarImage;
    public TextView placeText;

    /**
     * Call this once when a row view is inflated. Recycled rows can then get the holder with
     * getTag instead of repeating the lookups. An id missing from the layout leaves its field
     * null.
     */
    public static OutsideViewHolder create(View view) {
        OutsideViewHolder holder = new OutsideViewHolder();
        holder.timeText = (TextView) view.findViewById(R.id.outside_item_time);
        holder.customerText = (TextView) view.findViewById(R.id.outside_item_customer);
        holder.nameText = (TextView) view.findViewById(R.id.outside_item_name);
        holder.avatarImage = (ImageView) view.findViewById(R.id.outside_item_avatar);
        holder.placeText = (TextView) view.findViewById(R.id.outside_item_place);
        // The tag is what lets the adapter find this holder again when the same row view is
        // reused.
        view.setTag(holder);
        return holder;
    }
}
