package com.pelvara.design.dialog;

// SHELL
public class DelayProgressDialog extends android.app.ProgressDialog {
    public DelayProgressDialog(android.content.Context c) { super(c); }
}
