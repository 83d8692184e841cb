package com.pelvara.design.widget.guide;

// SHELL
public class UserGuideDialog extends android.app.Dialog {
    public UserGuideDialog(android.content.Context c) { super(c); }
}
