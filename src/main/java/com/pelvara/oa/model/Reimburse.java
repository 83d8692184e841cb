package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An approval or expense claim as the approval APIs send it ("data"), filled by Gson: id, type
 * ("reimburse", "vacate", …), title and custom name, number, owner and current approver (user
 * ids), status ("0" draft, "1" in review, "2" approved, "3" rejected, …), the flow (processId and
 * process, the approver ids in order), the review history (reviews), the categories with their
 * fields, the users/departments notified (scopeList), the start time and the total amount, and
 * meta (the category's title and subtitle).
 */
public class Reimburse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Title and subtitle of the approval's category. */
    public static class Meta implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
        public String subtitle;

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getSubtitle() {
            return subtitle == null ? "" : subtitle;
        }
    }

    private String id;
    private String type;
    private String title;
    private String name;
    private String number;
    private String owner;
    private String approver;
    private String status;
    private String processId;
    private ArrayList<String> process;
    private ArrayList<History> reviews;
    private ArrayList<ReimburseCategory> categories = new ArrayList<ReimburseCategory>();
    private ArrayList<String> scopeList;
    private String startTime;
    private String amount;
    private Meta meta;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getOwner() {
        return owner;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    /** "0" (draft) when the server sent none. */
    public String getStatus() {
        return status == null ? "0" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    /** Never null. */
    public ArrayList<String> getProcess() {
        if (process == null) {
            process = new ArrayList<String>();
        }
        return process;
    }

    public void setProcess(ArrayList<String> process) {
        this.process = process;
    }

    /** Never null. */
    public ArrayList<History> getReviews() {
        if (reviews == null) {
            reviews = new ArrayList<History>();
        }
        return reviews;
    }

    public void setReviews(ArrayList<History> reviews) {
        this.reviews = reviews;
    }

    /** Never null. */
    public ArrayList<ReimburseCategory> getCategories() {
        if (categories == null) {
            categories = new ArrayList<ReimburseCategory>();
        }
        return categories;
    }

    /** Never null. */
    public ArrayList<String> getScopeList() {
        if (scopeList == null) {
            scopeList = new ArrayList<String>();
        }
        return scopeList;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getAmount() {
        return amount;
    }

    /** Never null. */
    public Meta getMeta() {
        if (meta == null) {
            meta = new Meta();
        }
        return meta;
    }
}
