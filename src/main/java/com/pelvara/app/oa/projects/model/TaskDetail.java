/*
 * Holds one task as received, with its status, principals, counts, project, board, relations and
 * links to parent and child tasks.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class TaskDetail extends BasicDetailModel {

    /**
     * Status codes are strings, like the status field, so compare them with equals and not with
     * ==.
     */
    public static final String STATUS_IN_PROGRESS = "0";
    public static final String STATUS_OVERDUE = "1";
    public static final String STATUS_COMPLETE = "2";
    public static final String STATUS_CONFIRM_COMPLETE = "3";
    public static final String STATUS_REOPEN = "4";
    public static final String STATUS_FILE = "8";

    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it false.
     */
    public boolean isEmpty = false;

    public int userPermission;

    public int getUserPermission() {
        return userPermission;
    }

    /**
     * 任务状态
     */
    public String status;
    public String receiptRequired;

    public ArrayList<UserMeta> principalIdsInfo;
    public ArrayList<UserMeta> completedPrincipalIdsInfo;
    public ArrayList<UserMeta> uncompletedPrincipalIdsInfo;

    /**
     * The project and board are nested objects, kept apart from the plain projectId field.
     */
    public ProjectModel project;
    public int taskRemindCount;

    public List<RelatedTaskModel> taskRelations;
    /**
     * 优先级
     */
    public int priority;
    /**
     * 附件数
     */
    public int fileAmount;
    /**
     * 子任务数
     */
    public int childTask;
    /**
     * 已完成子任务数
     */
    public int completedChildTask;
    /**
     * 任务负责人ids
     */
    public Long[] principalIds;
    /**
     * 任务已完成负责人ids
     */
    public Long[] completedPrincipalIds;
    /**
     * 任务所在项目id
     */
    public long projectId;
    /**
     * 任务所在任务桌
     * */
    public TaskBoardModel taskBoard;
    /**
     * 子任务list
     */
    public List<TaskDetail> children;

    /**
     * 上级任务
     */
    public TaskDetail parent;
    /**
     * 开始时间
     */
    public String startDate;
    /**
     * Estimated work in hours, as the server sends it.
     */
    public String predictWorkload;
    /**
     * 截止时间
     */
    public String dueDate;

    public TaskDetail(){


    }
    /**
     * Builds a task that carries only a title, which comes from the base class, and the isEmpty
     * flag; all other fields keep their defaults.
     */
    public TaskDetail(String title, boolean isEmpty){
        this.title = title;
        this.isEmpty = isEmpty;
    }
}
