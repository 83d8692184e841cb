/*
 * Holds report submission status: the counts of submitters and non-submitters, the people in each
 * group, and the submitted reports nested as ReportListEntity, which has a total and its items.
 */
package com.pelvara.app.oa.report.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 某模板某天的报告提交情况: 已提交和未提交的人数与名单, 以及已提交的报告
 */
@JsonSerializable
public class ReportManagerModel implements Serializable {
    public ReportListEntity reportList;
    /**
     * Submitters come as entries with a lateness flag, while non-submitters are plain UserMeta.
     */
    public List<CommittedUsersEntity> committedUsers;
    public ArrayList<UserMeta> uncommittedUsersInfo;
    public int uncommitted;
    public int committed;

    /**
     * 已提交的人, delayed 为是否迟交
     */
    @JsonSerializable
    public static class CommittedUsersEntity implements Serializable {
        public UserMeta userIdInfo;
        public boolean delayed;
    }

    @JsonSerializable
    public static class ReportListEntity implements Serializable {
        public int total;
        public List<ItemsEntity> items;

        @JsonSerializable
        public static class ItemsEntity implements Serializable {
            /**
             * Report ids are strings here, unlike ReportListItem's long id.
             */
            public String id;
            public int type;
            public String title;
            public long createdAt;
            public String content;
            public UserMeta createdByIdInfo;
        }
    }
}
