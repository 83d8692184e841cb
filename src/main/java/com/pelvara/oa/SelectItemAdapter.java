/*
 * Adapter backed directly by the activity's items list and currentIndex, so the data and the mark
 * are state owned by the activity. A row tap writes currentIndex and redraws the whole list, which
 * moves the check icon. SelectBackClickListener later reads the same index.
 */
package com.pelvara.oa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.model.CrmModel.DictItem;

/**
 * The choices of CrmCustomerSelectActivity: name, description, and a mark on the current one; a
 * tap moves the mark (the choice goes back when the screen is left).
 */
class SelectItemAdapter extends BaseAdapter {
    private final CrmCustomerSelectActivity activity;

    SelectItemAdapter(CrmCustomerSelectActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return activity.items == null ? 0 : activity.items.size();
    }

    @Override
    public DictItem getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The dictionary item's id serves as the row id.
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Every view below is rebound each time, so a reused row never keeps an
        // old mark or listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_crm, parent, false);
        }
        DictItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.item_description)).setText(item.getDescription());
        ((ImageView) convertView.findViewById(R.id.item_checked))
                .setVisibility(position == activity.currentIndex ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured final position belongs to this bind, so a recycled row's listener
                // always refers to the item it currently shows.
                activity.currentIndex = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
