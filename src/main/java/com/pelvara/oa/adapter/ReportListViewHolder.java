/*
 * Groups a report row's type, date, title, author name and avatar, content preview and attachment
 * marker into one holder per row view.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Views of one row of ReportListAdapter; init looks them up and tags the row.
 */
public class ReportListViewHolder {

    public TextView type;
    public TextView date;
    public TextView title;
    public TextView name;
    public ImageView avatar;
    public TextView content;
    public View attachmentIcon;

    /**
     * Call this once per newly inflated row. Later bindings get the holder back with getTag rather
     * than searching the view tree again.
     */
    public static ReportListViewHolder init(View view) {
        ReportListViewHolder holder = new ReportListViewHolder();
        holder.type = (TextView) view.findViewById(R.id.report_list_item_type);
        holder.date = (TextView) view.findViewById(R.id.report_list_item_date);
        holder.title = (TextView) view.findViewById(R.id.report_list_item_title);
        holder.name = (TextView) view.findViewById(R.id.report_list_item_name);
        holder.avatar = (ImageView) view.findViewById(R.id.report_list_item_avatar);
        holder.content = (TextView) view.findViewById(R.id.report_list_item_content);
        // Kept as a plain View, so the layout may use any view type for the attachment marker.
        holder.attachmentIcon = view.findViewById(R.id.report_list_item_attachment);
        view.setTag(holder);
        return holder;
    }
}
