package com.pelvara.oa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The question of SuggestScheduleTimeApi: the span to search (start and end in ms, as text) and
 * the users and chat groups who must be free. Null lists are kept empty.
 */
public class ScheduleSuggestRequestModel {

    private final String startDate;
    private final String endDate;
    private final List<Integer> refUsers;
    private final List<Integer> refGroups;

    public ScheduleSuggestRequestModel(String startDate, String endDate, List<Integer> refUsers, List<Integer> refGroups) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.refUsers = refUsers == null ? new ArrayList<Integer>() : refUsers;
        this.refGroups = refGroups == null ? new ArrayList<Integer>() : refGroups;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<Integer> getRefUsers() {
        return refUsers;
    }

    public List<Integer> getRefGroups() {
        return refGroups;
    }
}
