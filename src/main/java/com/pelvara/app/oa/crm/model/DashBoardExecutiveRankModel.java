package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.util.List;

/**
 * Execution ranking of the dashboard: total is the number of ranked people as text, items the top
 * ranks in order.
 */
public class DashBoardExecutiveRankModel {
    public String total;
    private List<Items> items;

    public List<Items> getItems() {
        return items;
    }

    public static class Items {
        public Rating rating;
    }

    /**
     * Record counts of one ranked person.
     */
    public static class Rating {
        public int principalId;
        public UserMeta principalInfo;
        public int totalCount;
        public int normalCount;
        public int outdoorCount;
        public int reportCount;
        public int taskCount;
        public int scheduleCount;
        public int projectCount;
        public int approvalCount;
    }
}
