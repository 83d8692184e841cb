/*
 * Carries the parameters of a suggested-time request (referenced users and groups, a start and end
 * date as strings, and a step) and serializes itself to a JSON body.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 建议时间请求
 */
public class SuggestRequestModel implements Serializable {

    private static final long serialVersionUID = -2888162555646416692L;
    private List<String> refUsers;
    private List<String> refGroups;
    private String startDate;
    private String endDate;
    /**
     * Stays 5 unless setStep is called.
     */
    private int step = 5;

    /**
     * A fresh default Gson maps the private fields by reflection under their field names, and it
     * leaves out fields that are null, such as unset dates or lists.
     */
    public static String buildPostString(SuggestRequestModel model) {
        Gson gson = new Gson();
        return gson.toJson(model);
    }

    public String getEndDate() {
        return endDate;
    }

    public List<String> getRefGroups() {
        return refGroups;
    }

    public List<String> getRefUsers() {
        return refUsers;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStep() {
        return step;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setRefGroups(List<String> refGroups) {
        this.refGroups = refGroups;
    }

    public void setRefUsers(List<String> refUsers) {
        this.refUsers = refUsers;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
