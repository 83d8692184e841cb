package com.pelvara.oa.model;

import java.io.Serializable;

/**
 * One review step of an approval ("reviews" of the detail), filled by Gson: who (owner), the
 * result code ("1" pending … "5" rejected, "7" redrafted …, as ApproveStatusView reads them), the
 * reason (cause), when it ended and the step type. color is set by the status view, not sent.
 */
public class History implements Serializable {

    private static final long serialVersionUID = 1L;

    private String owner;
    private String result;
    private String cause;
    private String endTime;
    private String type;
    private String source;
    private String target;
    private transient String color = "";

    public String getOwner() {
        return owner == null ? "" : owner;
    }

    public String getResult() {
        return result == null ? "0" : result;
    }

    public String getCause() {
        return cause;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getType() {
        return type;
    }

    /** "red", "black", "blue" or "gray"; never null. */
    public String getColor() {
        return color == null ? "" : color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
