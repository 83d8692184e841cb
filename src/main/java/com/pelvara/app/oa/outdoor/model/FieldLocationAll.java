/*
 * Read-only serializable day trace: a list of stay points and the total distance kept as a string,
 * which callers must parse before doing arithmetic.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一天的外勤轨迹: 停留点和总里程(公里)
 */
public class FieldLocationAll implements Serializable {
    private List<FieldStay> stayPoints;
    private String totalDistance;

    public List<FieldStay> getStayPoints() {
        return stayPoints;
    }

    public String getTotalDistance() {
        return totalDistance;
    }
}
