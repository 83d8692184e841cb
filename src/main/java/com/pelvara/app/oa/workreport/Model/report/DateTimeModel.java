package com.pelvara.app.oa.workreport.Model.report;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Value of the workReportSelect option: the chosen report dates as epoch millis, in ascending order.
 */
public class DateTimeModel implements Serializable {

    @Expose
    private String type;

    @Expose
    private List<Long> dates;

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getDates() {
        return dates;
    }

    public void setDates(List<Long> dates) {
        this.dates = dates;
    }
}
