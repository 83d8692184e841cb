/*
 * Holds one EditorModel, set at construction and returned by getModel.
 */
package com.pelvara.app.oa.editor.model;

public class EventUpdateInfo {
    EditorModel model;

    public EventUpdateInfo(EditorModel model) {
        this.model = model;
    }

    public EditorModel getModel() {
        return model;
    }
}
