/*
 * Groups the per-person histories of one parallel or race approval step under a single History
 * entry. processItemType tells which kind the group is, and the chained setters return this.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 多审批历史
 */

public class MultiHistory implements Serializable {

    /**
     * These constants are the two values documented for processItemType; the setter stores any int
     * without checking it against them.
     */
    public static final int PARALLEL_APPROVAL_HISTORY = 1;
    public static final int RACE_APPROVAL_HISTORY = 2;

    //1：并行审批；2：抢占审批
    @Expose private int processItemType;

    @Expose private List<History> multiHistory;


    public List<History> getMultiHistory() {
        return multiHistory;
    }

    public int getProcessItemType() {
        return processItemType;
    }

    public MultiHistory setMultiHistory(List<History> multiHistory) {
        this.multiHistory = multiHistory;
        return this;
    }

    public MultiHistory setProcessItemType(int processItemType) {
        this.processItemType = processItemType;
        return this;
    }
}
