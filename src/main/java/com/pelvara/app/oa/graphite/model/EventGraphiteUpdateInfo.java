/*
 * Carries a single GraphiteEditorModel, set in the constructor and read back through getModel().
 */
package com.pelvara.app.oa.graphite.model;

public class EventGraphiteUpdateInfo {
    GraphiteEditorModel model;

    public EventGraphiteUpdateInfo(GraphiteEditorModel model) {
        this.model = model;
    }

    public GraphiteEditorModel getModel() {
        return model;
    }
}
