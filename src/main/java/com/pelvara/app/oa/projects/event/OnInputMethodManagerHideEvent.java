package com.pelvara.app.oa.projects.event;

import android.widget.EditText;

/**
 * Posted when the keyboard is hidden by a tap outside the focused field; preFocusedView is the
 * field that had the focus.
 */
public class OnInputMethodManagerHideEvent {

    public EditText preFocusedView;

    public OnInputMethodManagerHideEvent(EditText preFocusedView) {
        this.preFocusedView = preFocusedView;
    }
}
