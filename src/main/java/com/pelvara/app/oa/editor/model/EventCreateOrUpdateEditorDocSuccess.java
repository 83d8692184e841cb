/*
 * Carries the created or changed document in a public field set by the constructor.
 */
package com.pelvara.app.oa.editor.model;

/**
 * 新建或修改文档成功后发出
 */
public class EventCreateOrUpdateEditorDocSuccess {
    public EditorModel model;

    public EventCreateOrUpdateEditorDocSuccess(EditorModel model) {
        this.model = model;
    }
}
