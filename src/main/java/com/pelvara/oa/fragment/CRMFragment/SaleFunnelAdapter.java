/*
 * Reads the fragment's counts on every call, so after a listener replaces counts a
 * notifyDataSetChanged is enough to redraw. Rows are built in code and reused when the list passes
 * them back.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The six sales stages of SaleFunnelFragment, one row each: the stage and its number of
 * opportunities, with a bar as wide as its share of the largest stage.
 */
class SaleFunnelAdapter extends BaseAdapter {
    static final int STAGES = 6;
    private final SaleFunnelFragment fragment;

    SaleFunnelAdapter(SaleFunnelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return STAGES;
    }

    @Override
    public Integer getItem(int position) {
        // Stages are keyed 1 to 6 in counts, hence position + 1. A missing stage or null counts
        // reads as 0.
        return fragment.counts == null ? 0 : fragment.counts.get(position + 1, 0);
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row;
        TextView label;
        View bar;
        // A recycled row keeps the label at child 0 and the bar at child 1, the order in which the
        // else branch adds them.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            label = (TextView) row.getChildAt(0);
            bar = row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            label = new TextView(context);
            label.setTextColor(0xFF333333);
            row.addView(label, new LinearLayout.LayoutParams((int) (110 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            bar = new View(context);
            bar.setBackgroundColor(Color.rgb(0x28, 0x88, 0xE5));
            row.addView(bar, new LinearLayout.LayoutParams(0, (int) (20 * density)));
        }
        int count = getItem(position);
        // The largest stage is found anew for each row, so every bar scales against the same
        // maximum.
        int max = 0;
        for (int i = 0; i < STAGES; i++) {
            max = Math.max(max, getItem(i));
        }
        label.setText(String.format(Locale.getDefault(), "%d  (%d)", position + 1, count));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
        params.width = 0;
        // Example: counts 10 and 5 give weights 1 and 0.5. A stage with 0, or all stages at 0,
        // gets 0.001, so its bar stays a sliver.
        params.weight = max == 0 ? 0.001f : Math.max(0.001f, (float) count / max);
        bar.setLayoutParams(params);
        // The weight sum is 1 plus the label's share of the list width, so even the largest bar
        // fills less than all the remaining space. Math.max keeps the divisor at least 1 while the
        // list is unmeasured.
        row.setWeightSum(1.0f + 110 * density / Math.max(1, parent.getWidth()));
        return row;
    }
}
