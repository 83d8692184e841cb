/*
 * Immutable value holding a report template's id, type code and name. Because it is Serializable,
 * it can travel whole in an Intent or Bundle extra.
 */
package com.pelvara.app.oa.report.templates.model;

import java.io.Serializable;

/**
 * 报告模板的 id, 类型(1 日报, 2 周报, 3 月报) 和名称
 */
public class TemplateSimpleInfo implements Serializable {
    private final String id;
    private final int type;
    private final String name;

    public TemplateSimpleInfo(String id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
