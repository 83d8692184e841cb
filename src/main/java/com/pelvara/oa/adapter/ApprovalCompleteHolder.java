/*
 * Keeps the six views of one approval row. initViews looks them up once on an inflated row and
 * stores the holder as the row's tag, so the row can be reused without further lookups.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Views of one row of ApprovalCompleteListAdapter; initViews looks them up and tags the row.
 */
public class ApprovalCompleteHolder {

    public TextView titleView;
    public TextView positionView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView statusView;
    public View attachmentView;

    /**
     * Expects a row whose layout has these ids; a missing id leaves its field null instead of
     * failing here.
     */
    public static ApprovalCompleteHolder initViews(View view) {
        ApprovalCompleteHolder holder = new ApprovalCompleteHolder();
        holder.titleView = (TextView) view.findViewById(R.id.approval_item_title);
        holder.positionView = (TextView) view.findViewById(R.id.approval_item_position);
        holder.avatarView = (ImageView) view.findViewById(R.id.approval_item_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.approval_item_name);
        holder.statusView = (TextView) view.findViewById(R.id.approval_item_status);
        holder.attachmentView = view.findViewById(R.id.approval_item_attachment);
        // Tagging the row lets a caller get this holder back from getTag on a recycled view.
        view.setTag(holder);
        return holder;
    }
}
