/*
 * Holds an approval's title and brief; only the brief has a setter, so the title cannot be changed
 * through this class's methods.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;

/**
 * 审批的标题和摘要
 */
public class Meta implements Serializable {
    private String title;
    private String brief;

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
