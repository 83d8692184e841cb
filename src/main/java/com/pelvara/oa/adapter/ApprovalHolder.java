/*
 * Keeps the eight views of one approval list row, found once and stored on the row. The unread dot
 * and the attachment view are typed as plain View with no cast, so any widget type in the layout
 * works for them.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Views of one row of ApprovalListAdapter; initViews looks them up and tags the row.
 */
public class ApprovalHolder {

    public TextView timeView;
    public View unreadDot;
    public TextView statusView;
    public TextView titleView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView departmentView;
    public View attachmentView;

    /**
     * Follows ApprovalCompleteHolder.initViews and shares its ids for title, avatar, name, status
     * and attachment; a missing id leaves that field null.
     */
    public static ApprovalHolder initViews(View view) {
        ApprovalHolder holder = new ApprovalHolder();
        holder.timeView = (TextView) view.findViewById(R.id.approval_item_time);
        holder.unreadDot = view.findViewById(R.id.approval_item_unread);
        holder.statusView = (TextView) view.findViewById(R.id.approval_item_status);
        holder.titleView = (TextView) view.findViewById(R.id.approval_item_title);
        holder.avatarView = (ImageView) view.findViewById(R.id.approval_item_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.approval_item_name);
        holder.departmentView = (TextView) view.findViewById(R.id.approval_item_department);
        holder.attachmentView = view.findViewById(R.id.approval_item_attachment);
        // Stored as the row's tag so a caller can get the holder back from getTag rather than call
        // initViews again.
        view.setTag(holder);
        return holder;
    }
}
