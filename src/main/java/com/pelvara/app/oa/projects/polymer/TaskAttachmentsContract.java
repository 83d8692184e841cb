/*
 * Defines a task attachments screen. The Presenter loads a task, adds single files, and saves new
 * file models or image paths for it. The View shows a file list, image paths or an empty state,
 * and an add button that gets a maximum file count.
 */
package com.pelvara.app.oa.projects.polymer;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public interface TaskAttachmentsContract {

    interface View extends BaseView<Presenter> {
        void showAddFileBtn(int maxFiles);

        void showEmpty(int taskId);

        void setFiles(List<CommonFileModel> items);

        void setImages(String[] paths);
    }

    interface Presenter extends BasePresenter {
        /**
         * Every presenter call takes the task id as a string. showEmpty takes the count as an int.
         */
        void loadTask(@NonNull String taskId);

        void addAttachment(@NonNull String taskId, CommonFileModel file);

        List<CommonFileModel> getNewAttachments();

        String[] getAttachments();

        int getTaskCount();

        void saveNewAttachments(@NonNull String taskId, List<CommonFileModel> files);

        void saveAttachments(@NonNull String taskId, String[] imagePaths);
    }
}
