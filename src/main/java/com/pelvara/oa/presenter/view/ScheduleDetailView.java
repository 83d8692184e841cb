package com.pelvara.oa.presenter.view;

import com.pelvara.oa.model.CommonFileModel;

import org.json.JSONObject;

import java.util.List;

/**
 * The schedule detail screen as its presenter sees it.
 */
public interface ScheduleDetailView {

    /** The schedule's subject and place (isMeeting: there is a place to show). */
    void showSubjectAndPlace(String subject, String place, boolean isMeeting);

    /** The description and the attached files and image urls. */
    void showAttachments(String content, List<CommonFileModel> files, List<String> images);

    void showReminder(String content);

    void showNote(String content);

    void showRepeat(String content);

    /** The comments answer of GetCommentsApi (the whole JSON, with "data"). */
    void showComments(JSONObject response);

    /** "0" an invitation to answer, "1" my own schedule, "2" one I was invited to and answered. */
    void showStatus(String status);

    /** The schedule was deleted. */
    void showDeleted();

    /** Name, department, avatar and position of the creator. */
    void showName(String name);

    void showDepartment(String department);

    void showAvatar(String avatar);

    void showPosition(String position);

    /** A remark under the schedule (the time span). */
    void showRemark(String content);

    void refreshAttachments();

    /** The invitation was accepted. */
    void onEditApplied();

    /** The invitation was declined. */
    void onDeleteApplied();

    /** Everything is shown. */
    void onReady();

    void showLoading();

    void showLoading(String message);

    void showToast(String message);

    void dismissProgress();
}
