/*
 * Serializable holder for one leave request, with every field a String: dates, half values, day
 * count, counters, status and reviewers. It can be passed whole through Java serialization.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class LeaveDetail implements Serializable{
    public String id;
    public String content;
    public String type;
    public String startDate;
    public String endDate;
    public String createdBy;
    public String createdById;
    public String days;
    public String startHalf;
    public String endHalf;
    public String createdAt;
    public String likeCount;
    public String currentStep;
    public String commentCount;
    public String status;
    public String reviews;
    public String title;
    public String notified;
}
