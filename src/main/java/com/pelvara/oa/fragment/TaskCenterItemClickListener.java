/*
 * Opens TaskDetailActivity for a tapped task centre row, passing the taskCenterId column read from
 * the row's AdapterCursor through CenterListAdapter.column.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.TaskDetailActivity;
import com.pelvara.oa.sdk.adapter.AdapterCursor;

/**
 * A tap on a row of the task centre opens the task.
 */
public class TaskCenterItemClickListener implements AdapterView.OnItemClickListener {

    private final TaskCenterListFragment fragment;

    public TaskCenterItemClickListener(TaskCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are not an AdapterCursor, null included, fail this check and the tap is
        // ignored.
        if (item instanceof AdapterCursor) {
            TaskDetailActivity.launch(fragment.getActivity(), CenterListAdapter.column((AdapterCursor) item, "taskCenterId"));
        }
    }
}
