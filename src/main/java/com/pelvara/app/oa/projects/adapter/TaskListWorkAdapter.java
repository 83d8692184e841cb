/*
 * Feeds TaskDetail rows to a ListView, reusing the task_report_item_layout row and letting
 * TaskListAdapterHelper.bindTask fill it. getView inflates a row only when no recycled view is
 * offered, keeping its TaskListAdapterHelper.ViewHolder in the view's tag, and forwards clicks
 * with the row's position to the optional OnItemClickListener.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class TaskListWorkAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The caller's list itself is held, not a copy, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private List<TaskDetail> mLists;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TaskListWorkAdapter(Context context, List<TaskDetail> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLists = list;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public TaskDetail getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskListAdapterHelper.ViewHolder holder = null;
        if ((convertView == null)) {
            convertView = mInflater.inflate(R.layout.task_report_item_layout, parent, false);
            holder = new TaskListAdapterHelper.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskListAdapterHelper.ViewHolder) convertView.getTag();
        }

        TaskDetail detail = getItem(position);
        if (holder != null) {
            // Task and project ids are kept as tags on the row layout, with the project id
            // converted to a String, so they can be read back from the clicked view.
            holder.layout.setTag(R.id.task_id, detail.id);
            holder.layout.setTag(R.id.project_id, String.valueOf(detail.projectId));
            TaskListAdapterHelper.bindTask(mContext, holder, detail);
            holder.taskLineView.setVisibility(View.VISIBLE);
            holder.layout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        // Reports the position captured when this row was last bound.
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
        return convertView;
    }
}
