/*
 * Opens TaskDetailActivity for a tapped row of TaskMyRespCompleteListFragment, taking the task id
 * from the row view's tag; a row without that tag does nothing.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.R;
import com.pelvara.oa.TaskDetailActivity;

/**
 * A tap on a row of TaskMyRespCompleteListFragment opens the task's detail.
 */
public class TaskMyRespCompleteItemClickListener implements AdapterView.OnItemClickListener {

    private final TaskMyRespCompleteListFragment fragment;

    public TaskMyRespCompleteItemClickListener(TaskMyRespCompleteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is read from the tag under yx_app_item_id, so the position and id arguments play
        // no part.
        Object taskId = view.getTag(R.id.yx_app_item_id);
        if (taskId != null) {
            TaskDetailActivity.launch(fragment.getActivity(), taskId.toString());
        }
    }
}
