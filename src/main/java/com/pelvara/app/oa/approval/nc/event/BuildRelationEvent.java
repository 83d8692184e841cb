/*
 * Carries, once the form is built, a map from each control's label to the main-table fields
 * related to it.
 */
package com.pelvara.app.oa.approval.nc.event;

import java.util.List;
import java.util.Map;

/**
 * 表单创建完成, relations 为各控件(按标签)关联的主表字段
 */
public class BuildRelationEvent {
    private Map<String, List<String>> relations;

    public BuildRelationEvent(Map<String, List<String>> relations) {
        this.relations = relations;
    }

    public Map<String, List<String>> getRelations() {
        return relations;
    }
}
