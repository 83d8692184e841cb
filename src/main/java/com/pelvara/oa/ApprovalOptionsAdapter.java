/*
 * Adapter over a list of names. Each cell is built as a centred, padded TextView, and its click is
 * wired to an optional ItemListener. The activity may set itemListener after construction; until
 * then, taps do nothing.
 */
package com.pelvara.oa;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The grid of fixed form names on ApprovalListActivity (请假单, 报销单); a tapped cell is told to
 * itemListener with its position.
 */
class ApprovalOptionsAdapter extends BaseAdapter {

    interface ItemListener {
        void onItemClicked(int position);
    }

    private final ApprovalListActivity activity;
    private final List<String> names;
    /**
     * May be null. It is read at tap time, so a listener set after the cells exist still receives
     * taps.
     */
    ItemListener itemListener;

    ApprovalOptionsAdapter(ApprovalListActivity activity, List<String> names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the names carry no ids of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; any other view, or none, is replaced by a new TextView.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        cell.setGravity(Gravity.CENTER);
        // 16 dp is converted to pixels; for example, a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setText(getItem(position));
        // A new listener is set on every bind, so a reused cell reports its current position, not
        // the one it was first built for.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClicked(position);
                }
            }
        });
        return cell;
    }
}
