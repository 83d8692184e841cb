/*
 * Holds filter and creation state for a project calendar: the selected boards and principals, kept
 * both as selection rows and as id lists, plus project details and participants. The select
 * methods open pickers through ProjectSingleHelper and pass in the live selection lists.
 * buildBoard and buildPrincipalStr later rebuild the id lists from those rows and return display
 * titles. The id-string getters join the ids with commas. createTask packs the project into a
 * Bundle and opens TaskActivity.
 */
package com.pelvara.app.oa.projects.model;

import android.app.Activity;
import android.os.Bundle;

import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectCalendarParams implements Serializable {
    /**
     * Candidate members; buildPrincipal turns each one into a selection row for the member picker.
     */
    public ArrayList<UserMeta> users;
    public Long[] allParticipators;
    /**
     * These lists start empty rather than null, and reset clears them in place, so references
     * already handed to pickers remain the same objects.
     */
    public List<Long> boardIds = new ArrayList<Long>();
    public List<Long> principalIds = new ArrayList<Long>();
    public List<MutiSelectModel> boardList = new ArrayList<MutiSelectModel>();
    public List<MutiSelectModel> principalList = new ArrayList<MutiSelectModel>();


    public String bgSmallUrl;
    public String title;
    public boolean hasTaskBoard;
    public long projectId;
    public long userPermission;

    public String getBoardIdStr() {
        return buildIdString(boardIds);

    }

    public String getPricinalIdStr() {
        return buildIdString(principalIds);
    }

    private String buildIdString(List<Long> list) {
        // For example, [3, 7, 12] gives "3,7,12", while an empty or null list gives "".
        String result = "";
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            // A comma goes before every id except the first, which is detected by the result still
            // being empty.
            if (result.length() > 0) {
                result = result + ",";
            }
            result = result + String.valueOf(list.get(i));
        }
        return result;
    }

    public void reset() {
        // Contents are cleared rather than the lists replaced, so lists passed earlier to picker
        // helpers see the reset.
        boardIds.clear();
        principalIds.clear();
        boardList.clear();
        principalList.clear();
    }


    public ArrayList<MutiSelectModel> buildPrincipal() {
        ArrayList<MutiSelectModel> list = new ArrayList<MutiSelectModel>();
        if (users != null) {
            for (UserMeta user : users) {
                MutiSelectModel item = new MutiSelectModel();
                // Each user maps to its id, full name and avatar, and each call returns a new
                // list.
                item.setId(user.id);
                item.setTitle(user.fullname);
                item.setUrl(user.avatar);
                list.add(item);
            }
        }
        return list;
    }

    public String buildBoard(){
        String boardTitle = "";
        if (boardIds != null) {
            // boardIds is rebuilt from boardList on every call so that it mirrors the current
            // rows. For example, rows titled "Design" and "QA" give "Design、QA", and each row id
            // is parsed with StringUtils.toLong.
            boardIds.clear();
            for (int i = 0, size = boardList.size(); i < size; i++) {
                boardIds.add(Long.valueOf(StringUtils.toLong(boardList.get(i).getId())));
                boardTitle += boardList.get(i).getTitle();
                // The separator goes between titles only, never after the last one.
                if (i != size - 1) {
                    boardTitle += "、";
                }
            }
        }
        return boardTitle;
    }



    public String buildPrincipalStr(){
        String principalTitle = "";
        if (principalIds != null) {
            // Rebuilds principalIds from principalList in the same way that buildBoard rebuilds
            // boardIds.
            principalIds.clear();
            for (int i = 0, size = principalList.size(); i < size; i++) {
                principalIds.add(Long.valueOf(StringUtils.toLong(principalList.get(i).getId())));
                principalTitle += principalList.get(i).getTitle();
                if (i != size - 1) {
                    principalTitle += "、";
                }
            }
        }
       return principalTitle;
    }

    public void startSelectBoard(Activity context){
        // Passes the live boardList, the same list that buildBoard later reads.
        ProjectSingleHelper.getInstance().showTaskGroupSelect(context, boardList, projectId);
    }

    public void startSelectPricinal(Activity activity){
        // Builds a fresh candidate list from users on each call, with principalList as the
        // selection list.
        ProjectSingleHelper.getInstance().showMemberSelect(activity, buildPrincipal(), principalList);
    }

    public void createTask(Activity activity, long endTime){
        // The project id, title and background are sent as a SelectProjectModel, and a flag marks
        // that the launch comes from the project calendar.
        Bundle bundle = new Bundle();
        SelectProjectModel selectProjectModel = new SelectProjectModel();
        selectProjectModel.id = projectId;
        selectProjectModel.title = title;
        selectProjectModel.bgSmallUrl = bgSmallUrl;

        bundle.putSerializable("selectProjectModel", selectProjectModel);
        bundle.putBoolean("fromProjectcalendar" , true);
        // endTime is passed as its decimal string under "dueTime".
        bundle.putString("dueTime", String.valueOf(endTime));
        TaskActivity.runActivity(activity, bundle, allParticipators);
        // The statistics event is recorded after the runActivity call returns.
        PelvaraAgent.trackEvent("M10548");
    }


}
