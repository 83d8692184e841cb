/*
 * Defines a sub-task list screen. The Presenter loads a task by string id, saves a list of child
 * tasks and exposes child ids and counts. The View redraws the list, shows a create button and
 * gets two counts.
 */
package com.pelvara.app.oa.projects.polymer;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.TaskDetail;

import java.util.List;

public interface SubTasksContract {

    interface Presenter extends BasePresenter {
        void loadTask(String taskId);

        /**
         * Saves the order of the sub-tasks as listed.
         */
        void updateChildTasks(List<TaskDetail> detailList);

        int getChildCount();

        long getTaskId();

        Long[] getChildIds();

        String getSubTaskId(int position);
    }

    interface View extends BaseView<Presenter> {
        void refreshListView(List<TaskDetail> data);

        void showCreateTaskBtn();

        void setSubTask(int count, int subTaskCount);
    }
}
