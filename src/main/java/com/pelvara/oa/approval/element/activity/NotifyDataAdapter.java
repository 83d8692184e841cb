/*
 * Rows are built in code: a LinearLayout with the avatar ImageView at child 0 and the name
 * TextView at child 1. getView relies on that order when it reuses a recycled row. Item ids are
 * the positions.
 */
package com.pelvara.oa.approval.element.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

/**
 * The people and departments an approval notifies, each with avatar and name.
 */
public class NotifyDataAdapter extends BaseAdapter {

    private final NotifyDetailActivity activity;

    public NotifyDataAdapter(NotifyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // Sizes are in dp and are scaled to pixels. At density 2, the 10 dp padding becomes 20 px
        // and the 40 dp avatar becomes 80 px.
        float density = activity.getResources().getDisplayMetrics().density;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (10 * density);
            row.setPadding(padding, padding, padding, padding);
            ImageView avatar = new ImageView(activity);
            row.addView(avatar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            TextView name = new TextView(activity);
            name.setTextSize(16);
            name.setTextColor(Color.parseColor("#1d1d1d"));
            name.setPadding(padding, 0, 0, 0);
            row.addView(name);
        }
        // Every row, new or reused, has its avatar and name set again, so a recycled row never
        // keeps another contact's data.
        ContactsModel contact = activity.contacts.get(position);
        ImageView avatar = (ImageView) row.getChildAt(0);
        // With no avatar, the default icon is used. Otherwise the image loads from the avatar URL
        // with "/small" appended, using the activity's display options.
        if (TextUtils.isEmpty(contact.getAvatar())) {
            avatar.setImageResource(R.drawable.default_user_icon);
        } else {
            ImageLoader.getInstance().displayImage(contact.getAvatar() + "/small", avatar, activity.displayOptions);
        }
        ((TextView) row.getChildAt(1)).setText(contact.getFullname());
        return row;
    }
}
