package com.pelvara.app.oa.projects.model;

/**
 * One option of the task list's bottom dialogs: its icon, its text and the state code it selects.
 */
public class BottomDialogModel {

    public int imgId;
    public String title;
    public int state;

    public static BottomDialogModel newInstance(int imgId, String title, int state) {
        BottomDialogModel model = new BottomDialogModel();
        model.imgId = imgId;
        model.title = title;
        model.state = state;
        return model;
    }
}
