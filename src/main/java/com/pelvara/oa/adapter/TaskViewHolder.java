/*
 * Looks up the six views of a task row once and stores the holder as the row's tag, so a recycled
 * row can reuse it.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Views of one row of TaskListAdapter; initHolder looks them up and tags the row.
 */
public class TaskViewHolder {

    public TextView title;
    public TextView time;
    public ImageView avatar;
    public ImageView status;
    public View button;
    public View attachment;

    public static TaskViewHolder initHolder(View view) {
        TaskViewHolder holder = new TaskViewHolder();
        holder.title = (TextView) view.findViewById(R.id.task_item_title);
        holder.time = (TextView) view.findViewById(R.id.task_item_time);
        holder.avatar = (ImageView) view.findViewById(R.id.task_item_avatar);
        holder.status = (ImageView) view.findViewById(R.id.task_item_status);
        holder.button = view.findViewById(R.id.task_item_button);
        holder.attachment = view.findViewById(R.id.task_item_attachment);
        // The plain tag slot holds the holder, so later passes fetch it with getTag instead of
        // repeating every findViewById; it is separate from the R.id.yx_app_item_id keyed tag that
        // TaskButtonClickListener reads.
        view.setTag(holder);
        return holder;
    }
}
