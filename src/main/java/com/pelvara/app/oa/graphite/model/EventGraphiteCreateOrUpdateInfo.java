/*
 * Carries the created or changed document in a public field set by the constructor.
 */
package com.pelvara.app.oa.graphite.model;

/**
 * 新建或修改文档成功后发出
 */
public class EventGraphiteCreateOrUpdateInfo {
    public GraphiteEditorModel model;

    public EventGraphiteCreateOrUpdateInfo(GraphiteEditorModel model) {
        this.model = model;
    }
}
