/*
 * Supplies the rows of OneLinkagePopupWindow's list as plain TextViews built in code. It reads the
 * window's data and selected position on every call, so after the window changes them,
 * invalidating the list is enough to show the new state.
 */
package com.pelvara.oa.crm.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.sdk.utils.DensityUtils;

class TextAdapter extends BaseAdapter {
    private final OneLinkagePopupWindow window;

    TextAdapter(OneLinkagePopupWindow oneLinkagePopupWindow) {
        window = oneLinkagePopupWindow;
    }

    @Override
    public int getCount() {
        return window.mData.size();
    }

    @Override
    public String getItem(int position) {
        return window.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are styled once here; recycled rows keep their size, padding, gravity and
        // single-line setting.
        if (convertView == null) {
            TextView text = new TextView(window.mContext);
            convertView = text;
            text.setTextSize(14);
            text.setPadding(DensityUtils.dpToPx(window.mContext, 18), DensityUtils.dpToPx(window.mContext, 9), DensityUtils.dpToPx(window.mContext, 18), DensityUtils.dpToPx(window.mContext, 9));
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setSingleLine();
        }
        TextView text = (TextView) convertView;
        text.setText(getItem(position));
        // Both branches set the background and text colour, because a recycled row may still carry
        // the highlight from another position.
        if (position == window.mCurrentSelectPosition) {
            text.setBackgroundColor(Color.parseColor("#f2f4f8"));
            text.setTextColor(window.mContext.getResources().getColor(R.color.main_color));
        } else {
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.parseColor("#3A414A"));
        }
        return convertView;
    }
}
